/*
 * Drives the login UI the way a player would, under Robolectric. Each test opens EoeLoginActivity
 * through an EoeActModel entry point: the floating icon, startLoginUI or startLogInUI. It then
 * types into and taps its views, and checks the fragment on show, the toast, the pair held by
 * YiMarketSoftwareParameter and the eoeLogin preferences. Both callbacks append to yCalls, so the
 * calls the game received and their order are asserted exactly.
 */
package com.oblarix.loginui;

import static com.oblarix.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;

import com.oblarix.loginlib.network.ServerUrlConst;
import com.oblarix.loginlib.utils.YiMarketSoftwareParameter;
import com.oblarix.loginui.Models.EoeActModel;
import com.oblarix.mylibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The login screens, run as a user would against the stand-in login server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * Callback calls in arrival order. Tests compare its toString, so one logout with an empty
     * message must read exactly [logout true ].
     */
    private final List<String> yCalls = new ArrayList<String>();
    /**
     * Each login becomes "login openId accessToken". A null pair prints as "login null null",
     * which is what closing the UI without logging in produces in
     * methodEntryAnswersWithTheStoredPair.
     */
    private final EoeLoginFunctions.EoeLoginCallback yLoginCb = new EoeLoginFunctions.EoeLoginCallback() {
        @Override
        public void loginSucceed(String openId, String accessToken) {
            yCalls.add("login " + openId + " " + accessToken);
        }
    };
    /**
     * Each logout becomes "logout succeed msg", and an empty msg leaves the trailing space seen in
     * the expected strings.
     */
    private final EoeLoginFunctions.EoeLogOutCallback yLogoutCb = new EoeLoginFunctions.EoeLogOutCallback() {
        @Override
        public void logoutCallback(boolean succeed, String msg) {
            yCalls.add("logout " + succeed + " " + msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        freshState();
    }

    /**
     * The file the login keeps its state in. The tests read the token, openId and mobile under
     * keys II, III and IV, and expect the file to be empty once a stored token is rejected.
     */
    private static SharedPreferences saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("eoeLogin", Context.MODE_PRIVATE);
    }

    /**
     * The game restarts: the in-memory login is gone, the saved state stays.
     */
    private static void restart() throws Exception {
        setStatic(EoeActModel.class, "gInstance", null);
        forgetLogin();
    }

    @Test
    public void floatingIconOpensTheUiAndHidesWhileLoggedIn() throws Exception {
        seedUser("13800000001", "pw1");
        Activity host = hostActivity();
        EoeActModel.instance().showLoginIcon(host, yLoginCb, yLogoutCb);
        assertEquals(View.VISIBLE, icon(host).getVisibility());

        // With nobody logged in, the icon opens the password login screen.
        icon(host).performClick();
        EoeLoginActivity ui = openStarted(host);
        assertTrue(screen(ui) instanceof FgmtLogin);
        logIn(ui, "13800000001", "pw1");
        // Logging in hides the icon itself (GONE), not only the login screen.
        assertEquals(View.GONE, icon(host).getVisibility());

        // Once logged in, the same UI opens the personal center, which the test waits for rather
        // than asserting at once.
        EoeActModel.instance().startLogInUI();
        EoeLoginActivity center = openStarted(host);
        waitFor(() -> screen(center) instanceof FgmtPersonalCenter);
        // Logging out finishes the activity and brings the icon back. yCalls holds only the
        // logout, so the login made through the icon added no loginSucceed line.
        tap(center, R.id.btn_psn_logout);
        assertTrue(center.isFinishing());
        assertEquals(View.VISIBLE, icon(host).getVisibility());
        assertEquals("[logout true ]", yCalls.toString());

        EoeActModel.instance().removeLogIcon();
        assertFalse(icon(host).isShown());
        EoeActModel.instance().showLoginIcon(host, yLoginCb, yLogoutCb);
        assertTrue(icon(host).isShown());
    }

    @Test
    public void methodEntryAnswersWithTheStoredPair() throws Exception {
        seedUser("13800000002", "pw2");
        Activity host = hostActivity();
        EoeActModel.instance().startLoginUI(host, yLoginCb);
        EoeLoginActivity ui = openStarted(host);
        // Closing the screen without logging in still answers the callback, with null for both
        // values.
        tap(ui, R.id.btn_close_expend);
        idle();
        assertEquals("[login null null]", yCalls.toString());

        EoeActModel.instance().startLoginUI(host, yLoginCb);
        ui = openStarted(host);
        logIn(ui, "13800000002", "pw2");
        idle();
        // The second call carries the pair YiMarketSoftwareParameter holds after the password
        // login. The assertNotNull stops two nulls from passing as a match.
        assertEquals("login " + YiMarketSoftwareParameter.openId() + " " + YiMarketSoftwareParameter.accessToken(),
                yCalls.get(1));
        assertNotNull(YiMarketSoftwareParameter.accessToken());
    }

    @Test
    public void passwordLoginChecksInputThenStoresAndSaves() throws Exception {
        seedUser("13800000003", "pw3");
        Activity host = hostActivity();
        EoeActModel.instance().startLoginUI(host, yLoginCb);
        EoeLoginActivity ui = openStarted(host);
        assertTrue(shown(ui, R.id.mp_submit_btn_login_normal));
        assertFalse(shown(ui, R.id.mp_submit_btn));

        // Ten digits instead of eleven gets the wrong-number toast.
        type(ui, R.id.lgn_phnnum_textview, "1380000000");
        tap(ui, R.id.mp_submit_btn_login_normal);
        assertEquals("电话号码不正确", toast());
        type(ui, R.id.lgn_phnnum_textview, "13800000003");
        tap(ui, R.id.mp_submit_btn_login_normal);
        assertEquals("请输入验证码", toast());

        type(ui, R.id.lgn_psw_textview, "wrong");
        tap(ui, R.id.mp_submit_btn_login_normal);
        // The server refuses the wrong password, its message shows as a toast, and the screen
        // stays open for another try.
        waitFor(() -> "密码错误".equals(toast()));
        assertFalse(ui.isFinishing());

        logIn(ui, "13800000003", "pw3");
        // A successful login sets userName and the pair in memory. It also saves the token under
        // II, the openId under III and the mobile under IV.
        assertEquals("13800000003", YiMarketSoftwareParameter.userName());
        assertEquals(YiMarketSoftwareParameter.accessToken(), saved().getString("II", null));
        assertEquals(YiMarketSoftwareParameter.openId(), saved().getString("III", null));
        assertEquals("13800000003", saved().getString("IV", null));
    }

    @Test
    public void guestLoginStoresTheAutoPairAndReusesIt() throws Exception {
        Activity host = hostActivity();
        EoeActModel.instance().startLoginUI(host, yLoginCb);
        EoeLoginActivity ui = openStarted(host);
        // Guest login fills only the auto pair: autoAccessToken is set, accessToken stays null,
        // and the callback receives the auto pair.
        tap(ui, R.id.mp_submit_btn_login_auto);
        waitFor(ui::isFinishing);
        idle();
        String openId = YiMarketSoftwareParameter.autoOpenID();
        String token = YiMarketSoftwareParameter.autoAccessToken();
        assertNotNull(token);
        assertNull(YiMarketSoftwareParameter.accessToken());
        assertEquals("[login " + openId + " " + token + "]", yCalls.toString());

        // After logout the UI opens FgmtLogin again, and a second guest login yields the same
        // openId and token as the first.
        EoeActModel.instance().logout(RuntimeEnvironment.getApplication(), yLogoutCb);
        EoeActModel.instance().startLoginUI(host, yLoginCb);
        ui = openStarted(host);
        assertTrue(screen(ui) instanceof FgmtLogin);
        tap(ui, R.id.mp_submit_btn_login_auto);
        waitFor(ui::isFinishing);
        assertEquals(openId, YiMarketSoftwareParameter.autoOpenID());
        assertEquals(token, YiMarketSoftwareParameter.autoAccessToken());
    }

    @Test
    public void smsLoginWithTheCodeTheServerSent() throws Exception {
        Activity host = hostActivity();
        EoeActModel.instance().startLoginUI(host, yLoginCb);
        EoeLoginActivity ui = openStarted(host);
        tap(ui, R.id.lgn_to_sms_lgn);
        assertTrue(screen(ui) instanceof FgmtSMSLogin);
        assertEquals("验证码登陆", text(ui, R.id.logintile_text));

        type(ui, R.id.lgn_phnnum_textview, "13800000005");
        tap(ui, R.id.lgn_obt_vcd_btn);
        // Requesting a code swaps the button for the countdown view once the send succeeds, hence
        // the wait.
        waitFor(() -> shown(ui, R.id.lgn_countdown_textview));
        assertEquals("验证码已发送", toast());
        assertFalse(shown(ui, R.id.lgn_obt_vcd_btn));

        // server().smsCode returns the code the server recorded for this number, so the test can
        // type it.
        type(ui, R.id.lgn_psw_textview, server().smsCode("13800000005"));
        tap(ui, R.id.mp_submit_btn);
        waitFor(ui::isFinishing);
        assertEquals("13800000005", YiMarketSoftwareParameter.userName());
        assertEquals(YiMarketSoftwareParameter.TLoginType.ELOGINTYPE_UsrSMS, YiMarketSoftwareParameter.loginType());
    }

    @Test
    public void registerWithPrivacyPageThenToken() throws Exception {
        Activity host = hostActivity();
        EoeActModel.instance().startLoginUI(host, yLoginCb);
        EoeLoginActivity ui = openStarted(host);
        tap(ui, R.id.lgn_registnow_btn);
        assertTrue(screen(ui) instanceof FgmtRegist);

        // lgn_voice_vc_text on the register screen opens FgmtWebView with
        // ServerUrlConst.KURL_README loaded.
        tap(ui, R.id.lgn_voice_vc_text);
        assertTrue(screen(ui) instanceof FgmtWebView);
        WebView page = ui.findViewById(R.id.wbv_webview);
        assertEquals(ServerUrlConst.KURL_README, shadowOf(page).getLastLoadedUrl());
        // dispatchBack reports true while the page is up. The page is then closed with wbv_cls,
        // and FgmtRegist must be back.
        assertTrue(EoeActModel.instance().dispatchBack());
        tap(ui, R.id.wbv_cls);
        assertTrue(screen(ui) instanceof FgmtRegist);

        type(ui, R.id.lgn_phnnum_textview, "13800000006");
        tap(ui, R.id.lgn_obt_vcd_btn);
        waitFor(() -> shown(ui, R.id.lgn_countdown_textview));
        type(ui, R.id.lgn_psw_textview, server().smsCode("13800000006"));
        tap(ui, R.id.mp_submit_btn);
        waitFor(ui::isFinishing);
        assertEquals("13800000006", YiMarketSoftwareParameter.userName());
        assertNotNull(YiMarketSoftwareParameter.accessToken());

        // the registered user is kept: a restart checks the stored tokens instead of asking a login
        restart();
        EoeActModel.instance().startLoginUI(host, yLoginCb);
        EoeLoginActivity again = openStarted(host);
        // After the stored tokens are checked, a freshly registered account lands on FgmtRealName
        // rather than the personal center.
        waitFor(() -> screen(again) instanceof FgmtRealName);
    }

    @Test
    public void returningUserIsCheckedAndRejectedTokensWipeTheState() throws Exception {
        seedUser("13800000007", "pw7");
        Activity host = hostActivity();
        EoeActModel.instance().showLoginIcon(host, yLoginCb, yLogoutCb);
        icon(host).performClick();
        logIn(openStarted(host), "13800000007", "pw7");
        String token = YiMarketSoftwareParameter.accessToken();
        String openId = YiMarketSoftwareParameter.openId();

        restart();
        EoeActModel.instance().showLoginIcon(host, yLoginCb, yLogoutCb);
        EoeActModel.instance().startLogInUI();
        EoeLoginActivity ui = openStarted(host);
        waitFor(() -> screen(ui) instanceof FgmtPersonalCenter);
        assertEquals(token, YiMarketSoftwareParameter.accessToken());
        // The title hides the middle of the mobile: 13800000007 is shown as 138 - XXXX - 007.
        assertEquals("Hi,138 - XXXX - 007", text(ui, R.id.txtview_psn_title));
        ui.finish();

        // Ends the session on the server directly, outside the UI, so the next check of the stored
        // tokens is refused.
        post("logout", "{\"access_token\":\"" + token + "\",\"open_id\":\"" + openId + "\"}");
        restart();
        EoeActModel.instance().showLoginIcon(host, yLoginCb, yLogoutCb);
        EoeActModel.instance().startLogInUI();
        EoeLoginActivity rejected = openStarted(host);
        // A refused check finishes the UI with the expired-session toast and clears the token in
        // memory and every saved key. It also reports logout true through the callback given to
        // showLoginIcon.
        waitFor(rejected::isFinishing);
        assertEquals("登录已失效，请重新登录", toast());
        assertNull(YiMarketSoftwareParameter.accessToken());
        assertTrue(saved().getAll().isEmpty());
        assertEquals("[logout true ]", yCalls.toString());
    }

    @Test
    public void guestBindsAPhone() throws Exception {
        Activity host = hostActivity();
        EoeActModel.instance().startLoginUI(host, yLoginCb);
        EoeLoginActivity ui = openStarted(host);
        tap(ui, R.id.mp_submit_btn_login_auto);
        waitFor(ui::isFinishing);

        EoeActModel.instance().startLoginUI(host, yLoginCb);
        EoeLoginActivity bind = openStarted(host);
        // A logged-in guest reopening the UI is sent to the bind-phone screen.
        waitFor(() -> screen(bind) instanceof FgmtBandPhone);
        type(bind, R.id.lgn_phnnum_textview, "13800000008");
        tap(bind, R.id.lgn_obt_vcd_btn);
        waitFor(() -> shown(bind, R.id.lgn_countdown_textview));
        type(bind, R.id.lgn_psw_textview, server().smsCode("13800000008"));
        tap(bind, R.id.mp_submit_btn);
        waitFor(bind::isFinishing);
        assertEquals(YiMarketSoftwareParameter.TLoginType.ELOGINTYPE_UsrSMS, YiMarketSoftwareParameter.loginType());
        // The token request for the guest's auto pair now answers with the bound mobile, so the
        // phone went onto the guest's existing account.
        assertTrue(post("token", "{\"access_token\":\"" + YiMarketSoftwareParameter.autoAccessToken()
                + "\",\"open_id\":\"" + YiMarketSoftwareParameter.autoOpenID() + "\"}").contains("13800000008"));
        idle();
        // loginSucceed fired twice with the same guest pair: once for the guest login and once
        // after binding.
        String guestPair = "login " + YiMarketSoftwareParameter.autoOpenID() + " " + YiMarketSoftwareParameter.autoAccessToken();
        assertEquals("[" + guestPair + ", " + guestPair + "]", yCalls.toString());
    }

    @Test
    public void iconShowsAgainAfterAFormerGuestLogsOut() throws Exception {
        seedUser("13800000010", "pw10");
        Activity host = hostActivity();
        EoeActModel.instance().showLoginIcon(host, yLoginCb, yLogoutCb);
        icon(host).performClick();
        EoeLoginActivity ui = openStarted(host);
        tap(ui, R.id.mp_submit_btn_login_auto);
        waitFor(ui::isFinishing);

        EoeActModel.instance().startLogInUI();
        EoeLoginActivity bind = openStarted(host);
        waitFor(() -> screen(bind) instanceof FgmtBandPhone);
        tap(bind, R.id.lgn_registnow_btn);
        logIn(bind, "13800000010", "pw10");

        EoeActModel.instance().startLogInUI();
        EoeLoginActivity center = openStarted(host);
        waitFor(() -> screen(center) instanceof FgmtPersonalCenter);
        tap(center, R.id.btn_psn_logout);
        // The icon must come back after logout even though this session began as a guest.
        assertEquals(View.VISIBLE, icon(host).getVisibility());
    }
}
