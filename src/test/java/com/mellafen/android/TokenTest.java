/*
 * Stores a login for user 10003 whose token the test server has marked as replaced, then runs the
 * app's user-init request from the home screen. The test waits until the app has cleared its
 * stored token. It then checks that the latest toast matches the text ErrorCodeHandle gives for
 * code 110.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellafen.android.ui.MainActivity;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.widget.ErrorCodeHandle;

import io.rong.callkit.newface.utils.AppSPUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The server refuses a login token it no longer accepts, and the app drops the stored login. */
public class TokenTest extends AppTestCase {

    @Test
    public void aTokenReplacedByALoginElsewhereIsRefusedAndTheLoginDropped() {
        MainActivity home = device.launch(MainActivity.class);
        AppSPUtils.put(home, "USER_ID", "10003");
        AppSPUtils.put(home, "USER_TOKEN", "token-of-an-earlier-login");
        // Locked on the state object, as every access to server state in these tests is.
        synchronized (server.state()) {
            server.state().replacedTokens.add("token-of-an-earlier-login");
        }

        CommonNetworkUtils.getInstance().userInit(home);

        assertTrue(device.until(() -> AppSPUtils.getUserToken(home).isEmpty(), Duration.ofSeconds(15)));
        assertEquals(ErrorCodeHandle.getInstance().init(110), ShadowToast.getTextOfLatestToast());
    }
}
