package com.mellafen.android;

import io.rong.callkit.newface.utils.AppSPUtils;

import org.robolectric.RuntimeEnvironment;

import server.BookingOps;

/** A booking job's test: a logged-in user who has been located in Beijing, and the user's taps. */
public abstract class BookingTestCase extends AppTestCase {

    /** The user logged in on this phone earlier and the app has located them (Tiananmen, Beijing). */
    @Override
    protected void logIn(String userId) {
        super.logIn(userId);
        AppSPUtils.put(RuntimeEnvironment.getApplication(), "LOCATION", "116.397470||39.908823");
        AppSPUtils.put(RuntimeEnvironment.getApplication(), "CITY_NAME", "北京市");
    }

    protected BookingOps booking() {
        return BookingOps.of(server);
    }

}
