// The program's start under Robolectric (the host): the launcher activity with the server stand-in up.
package host;

import android.app.Activity;

import com.mellafen.android.ui.login.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.Server;

/**
 * Starts the app from its launcher as a device would and saves a PNG of each screen it reaches
 * under target/screens/. Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Server server = Server.start(80, 443);
        try {
            Device device = new Device();
            Activity screen = device.launch(WelcomeActivity.class);
            for (int n = 1; screen != null && n <= 10; n++) {
                device.pass(Duration.ofSeconds(6));
                device.screenshot(screen, String.format("%02d_%s", n, screen.getClass().getSimpleName()));
                System.out.println("screen " + n + ": " + screen.getClass().getName());
                screen = device.follow();
            }
        } finally {
            server.stop();
        }
    }
}
