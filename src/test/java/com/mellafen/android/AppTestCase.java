package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mellafen.android.ui.personalcenter.AccountInfoActivity;
import com.mellafen.android.ui.personalcenter.OrderDetailedActivity;

import host.Device;

import io.rong.callkit.newface.utils.AppSPUtils;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.Server;
import server.State;
import server.WalletOps;

/** A job's test: the server stand-in up, the device ready, the app as the manifest starts it, the user's taps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {

    protected Server server;
    protected Device device;

    @Before
    public void startServer() throws IOException {
        server = Server.start(80, 443);
        device = new Device();
    }

    @After
    public void stopServer() {
        try {
            device.closeAll();
        } finally {
            server.stop();
        }
    }

    /** The user logged in on this phone earlier: a session on the server, the app's store as after login. */
    protected void logIn(String userId) {
        Application app = RuntimeEnvironment.getApplication();
        synchronized (server.state()) {
            State.User u = server.state().users.get(userId);
            State.Session s = server.state().login(u, "device-of-" + userId);
            AppSPUtils.put(app, "USER_TOKEN", s.token);
            AppSPUtils.put(app, "USER_ID", userId);
            AppSPUtils.put(app, "VIP_STATUS", u.isVip());
            AppSPUtils.put(app, "BROKER_STATUS", u.is_broker);
            AppSPUtils.put(app, "IS_SERVICE", u.server != null);
            AppSPUtils.put(app, "USER_TYPE", u.server != null ? u.server.server_status : "");
        }
    }

    /** The order's detail as the order list, the chat and the order channels open it. */
    protected OrderDetailedActivity detail(String appointmentId) {
        return device.launch(OrderDetailedActivity.class, new Intent(RuntimeEnvironment.getApplication(),
            OrderDetailedActivity.class).putExtra("appointmentId", appointmentId));
    }

    /** The user's wallet on the server (tests: lock the state while using it). */
    protected WalletOps.Wallet wallet(String userId) {
        return WalletOps.of(server.state()).wallet(userId);
    }

    /** The user's wallet screen as the worktable's "account" entry opens it, once usercredit answered. */
    protected AccountInfoActivity openWallet(String userId) {
        logIn(userId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountInfoActivity.class);
        intent.putExtra("isExpenditure", false);
        intent.putExtra("isRecharge", false);
        AccountInfoActivity wallet = device.launch(AccountInfoActivity.class, intent);
        assertTrue("usercredit answered", device.until(() -> !text(wallet, R.id.accountBalance).isEmpty()
            && !text(wallet, R.id.accountBalance).startsWith("Account"), Duration.ofSeconds(15)));
        return wallet;
    }

    protected void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A tap as a user makes it, apart from the one before (the app ignores taps within 500 ms). */
    protected void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    protected void tap(View view) {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        assertTrue(view.performClick());
        device.pass(Duration.ofMillis(200));
    }

    /** Taps the row at this position of the list. */
    protected void tapRow(RecyclerView rv, int position) {
        tap(rv.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Taps the right button of the dialog that is showing, after checking its text. */
    protected void confirm(String button) {
        TextView right = onDialog(R.id.tvRightBtn);
        assertEquals(button, right.getText().toString());
        tap(right);
    }

    /** The view with this id on the dialog that is showing, once one shows. */
    protected <T extends View> T onDialog(int id) {
        assertTrue("a dialog shows", device.until(() -> ShadowDialog.getLatestDialog() != null
            && ShadowDialog.getLatestDialog().isShowing(), Duration.ofSeconds(10)));
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    protected boolean waitFor(BooleanSupplier condition) {
        return device.until(condition, Duration.ofSeconds(15));
    }

    /** Waits until the condition holds, reading the server's state under its lock. */
    protected boolean serverHas(BooleanSupplier condition) {
        return waitFor(() -> {
            synchronized (server.state()) {
                return condition.getAsBoolean();
            }
        });
    }

    protected static int rows(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The row's holder, the list scrolled to it when it is off screen; null when there is no such row. */
    protected static RecyclerView.ViewHolder holder(RecyclerView rv, int position) {
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        if (h == null && position < rows(rv)) {
            rv.scrollToPosition(position);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            h = rv.findViewHolderForAdapterPosition(position);
        }
        return h;
    }

    /** The row at this position, the list scrolled to it; null when there is no such row. */
    protected static View row(RecyclerView rv, int position) {
        RecyclerView.ViewHolder h = holder(rv, position);
        return h == null ? null : h.itemView;
    }

    /** The text of a view of a row, scrolled into sight. */
    protected static String cell(RecyclerView rv, int position, int id) {
        return text(row(rv, position), id);
    }

    protected static String text(View root, int id) {
        return root == null ? null : ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, view -> true);
    }

    /** The TextView under root that shows this text, or null. */
    protected static TextView findText(View root, String text) {
        return find(root, TextView.class, view -> text.equals(view.getText().toString()));
    }

    /** The first view of this type under root (root included, depth first) that passes the test, or null. */
    protected static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The system returns to an activity that was covered by another (onRestart, onStart, onResume). */
    protected void returnTo(Activity activity) {
        device.returnTo(activity);
        device.pass(Duration.ofMillis(200));
    }

    /** The system hands what a finished screen set as its result to the screen that started it, and goes back to it. */
    protected void returnResult(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        returnTo(to);
    }
}
