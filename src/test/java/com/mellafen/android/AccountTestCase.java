package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mellafen.android.ui.MainActivity;
import com.mellafen.android.ui.login.LoginActivity;
import com.mellafen.android.ui.login.WelcomeActivity;

import java.time.Duration;

/** An account job's test: the app from its launcher to the login screen a guest reaches, and the user's taps. */
public abstract class AccountTestCase extends AppTestCase {

    /** The home screen: the launcher, its advert skipped. */
    protected Activity openHome() {
        WelcomeActivity welcome = device.launch(WelcomeActivity.class);
        assertTrue("the advert shows with its skip button",
            device.until(() -> welcome.findViewById(R.id.tvTime).hasOnClickListeners(), Duration.ofSeconds(15)));
        tap(welcome, R.id.tvTime);
        Activity home = device.follow();
        assertEquals(MainActivity.class, home.getClass());
        return home;
    }

    /** The login screen, as the home screen's settings entry opens it for a guest. */
    protected Activity openLogin() {
        Activity home = openHome();
        tap(home, R.id.main_service_setting);
        Activity login = device.follow();
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    /** Waits for the SMS code the server sent to the phone (what the user reads there). */
    protected String smsCode(String phone) {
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

}
