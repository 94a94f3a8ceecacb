/*
 * Checks the password paths of the login screen against the test server. A reset enters the SMS
 * code the server holds for that phone and sets a new password. The test then checks the stored
 * hash and logs in with the new password from the login screen that follows. A wrong password must
 * leave the login screen open, with no stored token and no server session.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mellafen.android.ui.login.ForgetPwdActivity;
import com.mellafen.android.ui.login.LoginActivity;

import io.rong.callkit.newface.utils.AppSPUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The password: resetting a forgotten one with an SMS code, and a wrong one at login. */
public class PasswordTest extends AccountTestCase {

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() {
        server.stopHttp();
        Activity login = openLogin();
        type(login, R.id.etPhoneNumber, "13800000004");
        tap(login, R.id.forgetPsw);
        Activity reset = device.follow();
        assertEquals(ForgetPwdActivity.class, reset.getClass());
        tap(reset, R.id.tvGetVcode);
        // smsCode reads the code the server issued for the get-code tap above, so that tap must
        // come first.
        type(reset, R.id.etVcodePwd, smsCode("13800000004"));
        type(reset, R.id.etPsw, "newpass1");
        tap(reset, R.id.nextBtn);

        // The reset screen finishing marks success; the toast is read only after that.
        assertTrue(device.until(reset::isFinishing, Duration.ofSeconds(15)));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        synchronized (server.state()) {
            assertEquals("fcbce94b2ec1b5e41383ce8d5cc5dadb", server.state().userByPhone("13800000004").password); // md5("newpass1")
        }
        // The reset returns to a login screen, where password mode is switched on before the new
        // password is typed.
        Activity again = device.follow();
        assertEquals(LoginActivity.class, again.getClass());
        type(again, R.id.etPhoneNumber, "13800000004");
        tap(again, R.id.switchPswLogin);
        type(again, R.id.etPsw, "newpass1");
        tap(again, R.id.nextBtn);
        assertTrue("logged in with the new password",
            device.until(() -> "10004".equals(AppSPUtils.getUserId(again)), Duration.ofSeconds(15)));
    }

    @Test
    public void wrongPasswordIsRefused() {
        Activity login = openLogin();
        type(login, R.id.etPhoneNumber, "13800000001");
        tap(login, R.id.switchPswLogin);
        type(login, R.id.etPsw, "654321");
        tap(login, R.id.nextBtn);

        assertTrue(device.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(15)));
        assertFalse("the login screen stays", login.isFinishing());
        assertEquals("", AppSPUtils.getUserToken(login));
        synchronized (server.state()) {
            // Nothing in this test logs in, so any session here would mean the wrong password was
            // accepted.
            assertTrue(server.state().sessions.isEmpty());
        }
    }
}
