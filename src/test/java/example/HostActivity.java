/*
 * Shows how a game hooks in. onCreate puts the floating login icon up with both callbacks, and
 * login() opens the login UI with the same login callback. The callbacks only print what they
 * receive.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.oblarix.loginui.EoeLoginFunctions;
import com.oblarix.loginui.Models.EoeActModel;

/**
 * The README's example: a game's Activity doing its part only.
 */
public class HostActivity extends Activity {

    final EoeLoginFunctions.EoeLoginCallback loginCb = new EoeLoginFunctions.EoeLoginCallback() {
        @Override
        public void loginSucceed(String openId, String accessToken) {
            System.out.println("game: loginSucceed(" + openId + ", " + accessToken + ")");
        }
    };

    final EoeLoginFunctions.EoeLogOutCallback logoutCb = new EoeLoginFunctions.EoeLogOutCallback() {
        @Override
        public void logoutCallback(boolean succeed, String msg) {
            System.out.println("game: logoutCallback(" + succeed + ", " + msg + ")");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LoginExample taps the icon right after setup(), which relies on the icon being added
        // here.
        EoeActModel.instance().showLoginIcon(this, loginCb, logoutCb);
    }

    /**
     * The game's own login button.
     */
    void login() {
        EoeActModel.instance().startLoginUI(this, loginCb);
    }
}
