package com.mellafen.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.rong.callkit.newface.utils.AppSPUtils;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BookingOps;
import server.State;

/** A booking job's test: a logged-in user who has been located in Beijing, and the user's taps. */
public abstract class BookingTestCase extends AppTestCase {

    /** The user logged in on this phone earlier and the app has located them (Tiananmen, Beijing). */
    protected void logIn(String userId) {
        synchronized (server.state()) {
            State.User user = server.state().users.get(userId);
            State.Session s = server.state().login(user, "device-of-" + userId);
            AppSPUtils.put(RuntimeEnvironment.getApplication(), "USER_TOKEN", s.token);
            AppSPUtils.put(RuntimeEnvironment.getApplication(), "USER_ID", userId);
            AppSPUtils.put(RuntimeEnvironment.getApplication(), "VIP_STATUS", user.isVip());
        }
        AppSPUtils.put(RuntimeEnvironment.getApplication(), "LOCATION", "116.397470||39.908823");
        AppSPUtils.put(RuntimeEnvironment.getApplication(), "CITY_NAME", "北京市");
    }

    protected BookingOps booking() {
        return BookingOps.of(server);
    }

    /** A tap as a user makes it, apart from the one before (the app ignores taps within 500 ms). */
    protected void tap(View view) {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        assertTrue(view.performClick());
        device.pass(Duration.ofMillis(200));
    }

    protected void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    /** Taps the row at this position of the list. */
    protected void tapRow(RecyclerView rv, int position) {
        tap(rv.findViewHolderForAdapterPosition(position).itemView);
    }

    /** The view with this id on the dialog that is showing. */
    protected <T extends View> T onDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog shows", dialog != null && dialog.isShowing());
        return dialog.findViewById(id);
    }

    protected boolean waitFor(java.util.function.BooleanSupplier condition) {
        return device.until(condition, Duration.ofSeconds(15));
    }

    /** The system hands what a finished screen set as its result to the screen that started it. */
    protected void returnResult(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        device.pass(Duration.ofMillis(200));
    }

    protected static int rows(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }
}
