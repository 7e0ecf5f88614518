package com.oblarix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.oblarix.loginlib.utils.AsynchronousHandler;
import com.oblarix.loginlib.utils.GlobalEnvirment;
import com.oblarix.loginlib.utils.YiMarketSoftwareParameter;
import com.oblarix.loginserver.StandInLoginServer;
import com.oblarix.loginui.EoeLogIconView;
import com.oblarix.loginui.EoeLoginActivity;
import com.oblarix.loginui.Models.EoeActModel;
import com.oblarix.mylibrary.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What the login tests share: the stand-in login server the SDK is pointed at, a fresh SDK state
 * per test, and a user's taps and reads.
 */
public class TestSupport {

    private static StandInLoginServer gServer;

    /**
     * Starts the stand-in once per sandbox, before ServerUrlConst reads the host setting.
     */
    public static StandInLoginServer server() {
        if (gServer == null) {
            gServer = StandInLoginServer.start(0);
            System.setProperty("loginlib.host", gServer.host());
        }
        return gServer;
    }

    /**
     * A new game session: no stored login, no singleton left from another test.
     */
    public static void freshState() throws Exception {
        server();
        setStatic(EoeActModel.class, "gInstance", null);
        setStatic(AsynchronousHandler.class, "yMainLooperCallerList", null);
        setStatic(AsynchronousHandler.class, "yGHandlerMainThread", null);
        GlobalEnvirment.gAppContext = RuntimeEnvironment.getApplication();
        forgetLogin();
    }

    /**
     * Clears the login held in memory, as a restart of the game does.
     */
    public static void forgetLogin() {
        YiMarketSoftwareParameter.setAccessToken(null);
        YiMarketSoftwareParameter.setOpenId(null);
        YiMarketSoftwareParameter.setUserName(null);
        YiMarketSoftwareParameter.setAutoAccessToken(null);
        YiMarketSoftwareParameter.setAutoOpenID(null);
        YiMarketSoftwareParameter.setLoginAuthorCode(null);
        YiMarketSoftwareParameter.setRealNamed(false);
        YiMarketSoftwareParameter.setLoginType(YiMarketSoftwareParameter.TLoginType.ELOGINTYPE_UNKONWN);
    }

    /**
     * An account made earlier, outside the game: registered by SMS, then given a password.
     */
    public static void seedUser(String mobile, String password) throws Exception {
        post("send", "{\"mobile\":\"" + mobile + "\"}");
        post("reg", "{\"mobile\":\"" + mobile + "\",\"sms_code\":\"" + gServer.smsCode(mobile) + "\"}");
        post("send", "{\"mobile\":\"" + mobile + "\"}");
        post("password", "{\"mobile\":\"" + mobile + "\",\"password\":\"" + password
                + "\",\"sms_code\":\"" + gServer.smsCode(mobile) + "\"}");
    }

    public static String post(String path, String json) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server().host() + "/oauth/" + path).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("data=" + json).getBytes(StandardCharsets.UTF_8));
        }
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Types the phone and password on the login screen and taps the login button.
     */
    public static void logIn(EoeLoginActivity ui, String mobile, String password) throws Exception {
        type(ui, R.id.lgn_phnnum_textview, mobile);
        type(ui, R.id.lgn_psw_textview, password);
        tap(ui, R.id.mp_submit_btn_login_normal);
        waitFor(ui::isFinishing);
    }

    public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock on, as the screens' delays and the protocols' retries wait on it.
     */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds; the SDK's replies arrive from its threads.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            advance(50);
            Thread.sleep(10);
        }
        idle();
    }

    /**
     * The game's window.
     */
    public static Activity hostActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Opens the login UI the host asked for, as the system would.
     */
    public static EoeLoginActivity openStarted(Activity host) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName().equals(EoeLoginActivity.class.getName()));
        EoeLoginActivity activity = Robolectric.buildActivity(EoeLoginActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The floating login icon showLoginIcon put over the game's window.
     */
    public static View icon(Activity host) {
        ViewGroup content = host.findViewById(android.R.id.content);
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        return ((EoeLogIconView) overlay.getChildAt(0)).getChildAt(0);
    }

    public static Fragment screen(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.root_vg);
    }

    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The text of the last EoeToast shown, or null.
     */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_tv)).getText().toString();
    }
}
