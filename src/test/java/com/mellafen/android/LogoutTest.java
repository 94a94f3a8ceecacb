/*
 * Drives a full password login and then a logout through the UI against the test server, and
 * checks each place the session was held. Login starts from the home screen's settings entry. The
 * test waits until both the stored user id and the IM client show the login, and it keeps the
 * token so the server's session table can be checked afterwards. After the settings screen's exit
 * dialog is confirmed, it checks that the server session, the stored token and id, and the IM user
 * are all cleared. The same home activity must come back as a guest, and its settings entry must
 * lead to login.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.mellafen.android.ui.login.LoginActivity;
import com.mellafen.android.ui.personalcenter.SettingActivity;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.imlib.RongIMClient;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Logging out from the settings screen. */
public class LogoutTest extends AccountTestCase {

    @Test
    public void logoutEndsTheSessionAndTheImLoginAndReturnsHomeAsGuest() {
        Activity home = openHome();
        // As a guest the settings entry leads to the login screen, which is the screen followed
        // next.
        tap(home, R.id.main_service_setting);
        Activity login = device.follow();
        type(login, R.id.etPhoneNumber, "13800000001");
        tap(login, R.id.switchPswLogin);
        type(login, R.id.etPsw, "123456");
        tap(login, R.id.nextBtn);
        // The wait covers both the stored id and the IM connection, so the later null check on the
        // IM user shows that logout cleared it rather than that it was never set.
        assertTrue("logged in and connected to IM", device.until(() -> "10001".equals(AppSPUtils.getUserId(home))
            && RongIMClient.getInstance().getCurrentUserId() != null, Duration.ofSeconds(15)));
        // Read while logged in, so that the server's session for exactly this token can be looked
        // up after logout.
        String token = AppSPUtils.getUserToken(home);

        tap(home, R.id.main_service_setting);
        Activity settings = device.follow();
        assertEquals(SettingActivity.class, settings.getClass());
        tap(settings, R.id.drop_out);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));

        assertTrue(device.until(settings::isFinishing, Duration.ofSeconds(15)));
        // Server state is read under a lock on that object, as elsewhere in these tests.
        synchronized (server.state()) {
            assertFalse(server.state().sessions.containsKey(token));
        }
        assertEquals("", AppSPUtils.getUserToken(home));
        assertEquals("", AppSPUtils.getUserId(home));
        assertNull("IM logged out", RongIMClient.getInstance().getCurrentUserId());
        Activity guestHome = device.follow();
        // The guest lands on the existing home instance, not a new one, and that instance must not
        // be finishing.
        assertSame("the one home screen takes the guest (singleTask)", home, guestHome);
        assertFalse(home.isFinishing());
        tap(guestHome, R.id.main_service_setting);
        Activity loginAgain = device.follow();
        assertNotNull(loginAgain);
        assertEquals("a guest is sent to log in", LoginActivity.class, loginAgain.getClass());
    }
}
