package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.mellafen.android.ui.MainActivity;
import com.mellafen.android.ui.login.LoginActivity;
import com.mellafen.android.ui.login.WelcomeActivity;

import io.rong.callkit.newface.utils.AppSPUtils;

import java.time.Duration;

import org.junit.Test;

/** Logging in from the home screen as a guest: SMS code, password, WeChat, and the agreement pages. */
public class LoginTest extends AppTestCase {

    @Test
    public void smsCodeLogsInAndStoresTheProfile() {
        Activity login = openLogin();
        type(login, R.id.etPhoneNumber, "13800000003");
        tap(login, R.id.tvGetVcode);
        String code = awaitSmsCode("13800000003");
        type(login, R.id.etVcodePwd, code);
        tap(login, R.id.nextBtn);

        assertTrue("userinit stored the profile",
            device.until(() -> "10003".equals(AppSPUtils.getUserId(login)), Duration.ofSeconds(15)));
        synchronized (server.state()) {
            assertTrue(server.state().sessions.containsKey(AppSPUtils.getUserToken(login)));
        }
        assertEquals("阿杰", AppSPUtils.getNickName(login));
        assertEquals("13800000003", AppSPUtils.getUserPhone(login));
        assertTrue(login.isFinishing());
    }

    /** The launcher, the advert skipped, and the home screen's settings entry tapped as a guest. */
    private Activity openLogin() {
        WelcomeActivity welcome = device.launch(WelcomeActivity.class);
        assertTrue(device.until(() -> welcome.findViewById(R.id.tvTime).isShown()
            && ((android.widget.TextView) welcome.findViewById(R.id.tvTime)).length() > 0, Duration.ofSeconds(15)));
        tap(welcome, R.id.tvTime);
        Activity home = device.follow();
        assertEquals(MainActivity.class, home.getClass());
        tap(home, R.id.main_service_setting);
        Activity login = device.follow();
        assertNotNull(login);
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    private String awaitSmsCode(String phone) {
        String[] code = new String[1];
        assertTrue("basesms reached the server", device.until(() -> {
            synchronized (server.state()) {
                code[0] = server.state().smsCodeFor(phone);
            }
            return code[0] != null;
        }, Duration.ofSeconds(15)));
        device.pass(Duration.ofSeconds(1));
        return code[0];
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A tap as a user makes it: apart from the last one (the app ignores taps within 500 ms). */
    void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        assertTrue(view.performClick());
        device.pass(Duration.ofMillis(200));
    }
}
