/*
 * Launches the app's first screen and follows it through to the home screen. Three things are
 * checked in order: the device registration reached the test server, the advert's skip control
 * became clickable, and after five more seconds the next started screen is the main activity with
 * its tabs.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;

import com.mellafen.android.ui.MainActivity;
import com.mellafen.android.ui.login.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;

/** The launcher registers the device, shows the server's advert and goes on to the home screen. */
public class StartTest extends AppTestCase {

    @Test
    public void launcherRegistersTheDeviceShowsTheAdvertAndOpensHome() {
        server.stopHttp();
        WelcomeActivity welcome = device.launch(WelcomeActivity.class);
        assertTrue("basedevice reached the server",
            device.until(() -> !server.state().devices.isEmpty(), Duration.ofSeconds(15)));
        assertTrue("the advert's skip button shows",
            device.until(() -> welcome.findViewById(R.id.tvTime).hasOnClickListeners(), Duration.ofSeconds(15)));

        // The five-second wait lets the advert run to its end, so that device.follow() picks up
        // the screen the advert opens.
        device.pass(Duration.ofSeconds(5));
        Activity home = device.follow();
        assertNotNull("the advert's end opens the next screen", home);
        assertEquals(MainActivity.class, home.getClass());
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
    }
}
