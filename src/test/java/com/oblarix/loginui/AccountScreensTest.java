/*
 * Runs the login UI's account screens inside a host activity against a local login server.
 * personalCenter seeds a user, logs in through the floating icon's login screen, then reopens the
 * UI, which now shows the personal center. From there the tests tap buttons, type into fields and
 * check screens, toasts and the values stored in YiMarketSoftwareParameter. They also cover logout
 * started by the game, the back key, and the captcha login and register screens.
 */
package com.oblarix.loginui;

import static com.oblarix.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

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

/**
 * The personal center and the screens it opens, logout from the game, the back key
 * and the captcha screens, against the stand-in login server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Each logout callback is recorded as "succeed msg", so a null message prints as "null" and an
     * empty one as nothing.
     */
    private final List<String> yCalls = new ArrayList<String>();
    private final EoeLoginFunctions.EoeLogOutCallback yLogoutCb = new EoeLoginFunctions.EoeLogOutCallback() {
        @Override
        public void logoutCallback(boolean succeed, String msg) {
            yCalls.add(succeed + " " + msg);
        }
    };
    private Activity yHost;

    @Before
    public void setUp() throws Exception {
        freshState();
        yHost = hostActivity();
    }

    /**
     * Logs the user in through the floating icon's UI, then opens it again on the personal center.
     */
    private EoeLoginActivity personalCenter(String mobile) throws Exception {
        seedUser(mobile, "pw");
        // Registers yLogoutCb here, so the personal center's logout later reaches yCalls.
        EoeActModel.instance().showLoginIcon(yHost, null, yLogoutCb);
        EoeActModel.instance().startLogInUI();
        logIn(openStarted(yHost), mobile, "pw");
        // Opened a second time after the login, so the UI now starts on the personal center.
        EoeActModel.instance().startLogInUI();
        EoeLoginActivity ui = openStarted(yHost);
        waitFor(() -> screen(ui) instanceof FgmtPersonalCenter);
        return ui;
    }

    private void back(Activity ui) {
        // Sends both the down and up events of a back press, then idles so the work they post
        // runs.
        ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void personalCenterShowsTheMaskedPhoneAndLogsOut() throws Exception {
        EoeLoginActivity ui = personalCenter("13812345678");
        // The mobile is shown masked with its first and last three digits: 13812345678 becomes
        // "138 - XXXX - 678".
        assertEquals("Hi,138 - XXXX - 678", text(ui, R.id.txtview_psn_title));
        tap(ui, R.id.btn_psn_reset_psw);
        assertTrue(screen(ui) instanceof FgmtResetPassword);
        // Goes back to the personal center before the next button is tapped.
        tap(ui, R.id.rsp_back);
        tap(ui, R.id.btn_psn_reset_phone);
        assertTrue(screen(ui) instanceof FgmtResetPhone);
        tap(ui, R.id.mp_back);

        tap(ui, R.id.btn_psn_logout);
        // Logout finishes the activity, clears the token and calls back with true and an empty
        // message.
        assertTrue(ui.isFinishing());
        assertNull(YiMarketSoftwareParameter.accessToken());
        assertTrue(YiMarketSoftwareParameter.noLogin());
        assertEquals("[true ]", yCalls.toString());
    }

    @Test
    public void realNameChecksInputThenGoesBackUp() throws Exception {
        EoeLoginActivity ui = personalCenter("13812345670");
        tap(ui, R.id.btn_psn_idnt);
        assertTrue(screen(ui) instanceof FgmtRealName);
        tap(ui, R.id.mp_submit_btn);
        // Checks run in order: empty name, then empty ID, then ID format; a ten-digit ID is
        // rejected.
        assertEquals("姓名不能为空", toast());
        type(ui, R.id.rn_name_editTxt, "张三");
        tap(ui, R.id.mp_submit_btn);
        assertEquals("身份证号不能为空", toast());
        type(ui, R.id.rn_idc_editTxt, "1234567890");
        tap(ui, R.id.mp_submit_btn);
        assertEquals("身份证号码不正确", toast());

        // An eighteen-digit ID is accepted; the screen returns to the personal center and the
        // success is stored under "VII" in the "eoeLogin" preferences.
        type(ui, R.id.rn_idc_editTxt, "110101199001011234");
        tap(ui, R.id.mp_submit_btn);
        waitFor(() -> screen(ui) instanceof FgmtPersonalCenter);
        assertEquals("实名认证成功", toast());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("eoeLogin", Context.MODE_PRIVATE)
                .getBoolean("VII", false));
        // Once verified, the button only reports that verification is done.
        tap(ui, R.id.btn_psn_idnt);
        assertEquals("实名认证已完成", toast());
    }

    @Test
    public void methodEntryAsksARealNameAndCloses() throws Exception {
        personalCenter("13812345671").finish();
        // Starting the UI for a user who is logged in but not verified goes straight to the
        // real-name screen.
        EoeActModel.instance().startLoginUI(yHost, null);
        EoeLoginActivity ui = openStarted(yHost);
        waitFor(() -> screen(ui) instanceof FgmtRealName);
        // dispatchBack returns false here, so the back key is not handled on this entry.
        assertFalse(EoeActModel.instance().dispatchBack());
        type(ui, R.id.rn_name_editTxt, "李四");
        // A fifteen-digit ID is accepted on this path, after which the activity closes and
        // realNamed is true.
        type(ui, R.id.rn_idc_editTxt, "110101900101123");
        tap(ui, R.id.mp_submit_btn);
        waitFor(ui::isFinishing);
        assertTrue(YiMarketSoftwareParameter.realNamed());
    }

    @Test
    public void resetPasswordWithTheCodeSentToTheStoredPhone() throws Exception {
        EoeLoginActivity ui = personalCenter("13812345672");
        tap(ui, R.id.btn_psn_reset_psw);
        assertEquals("密保手机：138 - XXXX - 672", text(ui, R.id.rsp_phoneNb));
        EditText psw = ui.findViewById(R.id.rsp_npsw_editTxt);
        // The eye icon shows the password as plain text, and the other view masks it again.
        tap(ui, R.id.rsp_npsw_hideorshow_img);
        assertTrue(psw.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        tap(ui, R.id.rsp_view_exp_hide);
        assertTrue(psw.getTransformationMethod() instanceof PasswordTransformationMethod);

        tap(ui, R.id.rsp_vcd_btn);
        // After a code is sent, the countdown replaces the send button.
        waitFor(() -> shown(ui, R.id.rsp_textview_countdown));
        assertFalse(shown(ui, R.id.rsp_vcd_btn));
        type(ui, R.id.rsp_vcd_editTxt, server().smsCode("13812345672"));
        type(ui, R.id.rsp_npsw_editTxt, "newpw");
        tap(ui, R.id.rsp_reset_btn);
        waitFor(() -> "密码修改成功".equals(toast()));
        // Logging in with the new password returns 200, so the reset reached the server.
        assertTrue(post("login", "{\"mobile\":\"13812345672\",\"password\":\"newpw\",\"type\":\"password\"}")
                .contains("\"msg_code\":200"));
    }

    @Test
    public void resetPhoneMovesTheUserToTheNewNumber() throws Exception {
        EoeLoginActivity ui = personalCenter("13812345673");
        tap(ui, R.id.btn_psn_reset_phone);
        // The new number equals the current one, so submitting is refused before any code is
        // checked.
        type(ui, R.id.mp_npn_editTxt, "13812345673");
        type(ui, R.id.mp_vcd_editTxt, "1");
        type(ui, R.id.mp_nnpn_editTxt, "1");
        tap(ui, R.id.mp_submit_btn);
        assertEquals("新旧手机一致，无需更改", toast());

        tap(ui, R.id.mp_btn_vcd_old);
        // Waits for both the issued code and the toast that follows the send.
        waitFor(() -> server().smsCode("13812345673") != null && toast() != null);
        type(ui, R.id.mp_vcd_editTxt, server().smsCode("13812345673"));
        // "139123" is too short, so no code is sent and the send button stays shown.
        type(ui, R.id.mp_npn_editTxt, "139123");
        tap(ui, R.id.mp_btn_vcd_new);
        assertEquals("电话号码不正确", toast());
        assertTrue(shown(ui, R.id.mp_btn_vcd_new));
        type(ui, R.id.mp_npn_editTxt, "13912345999");
        tap(ui, R.id.mp_btn_vcd_new);
        waitFor(() -> server().smsCode("13912345999") != null);
        type(ui, R.id.mp_nnpn_editTxt, server().smsCode("13912345999"));
        tap(ui, R.id.mp_submit_btn);
        // Success updates the stored user name, which then appears masked on this screen and on
        // the personal center.
        waitFor(() -> "13912345999".equals(YiMarketSoftwareParameter.userName()));
        assertEquals("手机绑定成功", toast());
        assertEquals("密保手机：139 - XXXX - 999", text(ui, R.id.mp_phonenumber));

        tap(ui, R.id.mp_back);
        assertEquals("Hi,139 - XXXX - 999", text(ui, R.id.txtview_psn_title));
    }

    @Test
    public void contactOpensAndReturns() throws Exception {
        EoeLoginActivity ui = personalCenter("13812345674");
        tap(ui, R.id.btn_psn_contactus);
        assertTrue(screen(ui) instanceof FgmtAboutUs);
        assertEquals("联系我们", text(ui, R.id.about_title));
        tap(ui, R.id.about_back);
        assertTrue(screen(ui) instanceof FgmtPersonalCenter);
    }

    @Test
    public void gameLogoutClearsTheLoginAndAnswersOnce() throws Exception {
        // Sets up a logged-in state directly, without the UI.
        YiMarketSoftwareParameter.setAccessToken("t");
        YiMarketSoftwareParameter.setOpenId("o");
        YiMarketSoftwareParameter.setLoginType(YiMarketSoftwareParameter.TLoginType.ELOGINYPE_UsrNm);
        EoeActModel.instance().logout(RuntimeEnvironment.getApplication(), yLogoutCb);
        // Logout clears the token at once but holds the callback until judgeLogout runs.
        assertNull(YiMarketSoftwareParameter.accessToken());
        assertTrue(yCalls.isEmpty());
        idle();
        EoeActModel.instance().judgeLogout();
        // The game-side logout answers true with a null message, once.
        assertEquals("[true null]", yCalls.toString());
    }

    @Test
    public void backKeyWorksOnlyWhereTheScreenCanReturn() throws Exception {
        EoeActModel.instance().startLoginUI(yHost, null);
        EoeLoginActivity login = openStarted(yHost);
        // Back on the login screen does not close the UI.
        back(login);
        assertFalse(login.isFinishing());

        EoeActModel.instance().switchToResetPasswordFragment();
        // Sets the user name before idle lets the reset-password screen show, and back from that
        // screen closes the activity.
        YiMarketSoftwareParameter.setUserName("13812345675");
        idle();
        back(login);
        assertTrue(login.isFinishing());
    }

    @Test
    public void captchaScreensShowTheImageAndTheRegisterVariant() throws Exception {
        EoeActModel.instance().startLoginUI(yHost, null);
        EoeLoginActivity ui = openStarted(yHost);
        ui.showFragment(FgmtLoginByVerifyCode.newInstance("par", "par"));
        idle();
        ImageView captcha = ui.findViewById(R.id.vclgn_vc_imgview);
        waitFor(() -> captcha.getDrawable() instanceof BitmapDrawable);
        // The captcha fetched from the server is decoded into a bitmap 100 pixels wide.
        assertEquals(100, ((BitmapDrawable) captcha.getDrawable()).getBitmap().getWidth());
        type(ui, R.id.vclgn_phnnum_textview, "13812345676");
        type(ui, R.id.vclgn_psw_textview, "abcd");
        tap(ui, R.id.vclgn_submit_btn);
        // Submitting the phone number and captcha text stores a code readable through
        // loginAthorCold.
        waitFor(() -> YiMarketSoftwareParameter.loginAthorCold() != null);

        EoeActModel.instance().switchTORegistVCodeFregment();
        idle();
        assertTrue(screen(ui) instanceof FgmtRegistByVerifyCode);
        // The register variant uses the same image view id and loads its captcha the same way.
        ImageView registCaptcha = ui.findViewById(R.id.vclgn_vc_imgview);
        waitFor(() -> registCaptcha.getDrawable() instanceof BitmapDrawable);
        assertEquals(100, ((BitmapDrawable) registCaptcha.getDrawable()).getBitmap().getWidth());
    }
}
