/*
 * Builds HostActivity through setup() so its onCreate adds the icon, taps the icon and prints the
 * opened screen's class and title, then finishes it. It then calls the game's login() and closes
 * the second screen with the close button. Nothing is asserted; the output only shows the flow.
 */
package example;

import static com.oblarix.TestSupport.*;

import android.widget.TextView;

import com.oblarix.loginui.EoeLoginActivity;
import com.oblarix.mylibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the README's example under Robolectric against the stand-in login server: taps the icon
 * once and prints the screen that opens, then closes it from the game's login button.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginExample {

    @Test
    public void run() throws Exception {
        freshState();
        System.out.println("stand-in login server: " + server().host());
        HostActivity game = Robolectric.buildActivity(HostActivity.class).setup().get();

        icon(game).performClick();
        EoeLoginActivity ui = openStarted(game);
        System.out.println("icon tapped, screen: " + screen(ui).getClass().getSimpleName()
                + " \"" + ((TextView) ui.findViewById(R.id.logintile_text)).getText() + "\"");
        ui.finish();

        game.login();
        ui = openStarted(game);
        System.out.println("login button, screen: " + screen(ui).getClass().getSimpleName() + ", closed by the user");
        tap(ui, R.id.btn_close_expend);
        // Drains the main looper so the login callback from the close prints before the test ends.
        idle();
    }
}
