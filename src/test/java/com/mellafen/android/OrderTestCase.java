package com.mellafen.android;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.rong.callkit.newface.utils.AppSPUtils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.OrderOps;
import server.State;
import server.WalletOps;

/** A pay or order job's test: a user logged in on this phone, the server's order and wallet records. */
public abstract class OrderTestCase extends AccountTestCase {

    /** The user logged in on this phone earlier: a session on the server, the app's store as after login. */
    protected void logIn(String userId) {
        synchronized (server.state()) {
            State.User u = server.state().users.get(userId);
            State.Session s = server.state().login(u, "device-of-" + userId);
            AppSPUtils.put(RuntimeEnvironment.getApplication(), "USER_TOKEN", s.token);
            AppSPUtils.put(RuntimeEnvironment.getApplication(), "USER_ID", userId);
            AppSPUtils.put(RuntimeEnvironment.getApplication(), "VIP_STATUS", u.isVip());
        }
    }

    protected OrderOps orders() {
        return OrderOps.of(server.state());
    }

    protected WalletOps.Wallet wallet(String userId) {
        return WalletOps.of(server.state()).wallet(userId);
    }

    /** Waits until the condition holds, reading the server's state under its lock. */
    protected boolean serverHas(BooleanSupplier condition) {
        return device.until(() -> {
            synchronized (server.state()) {
                return condition.getAsBoolean();
            }
        }, Duration.ofSeconds(15));
    }

    /** Waits for a toast with this text. */
    protected void assertToast(String text) {
        assertTrue("toast " + text + ", last: " + ShadowToast.getTextOfLatestToast(),
            device.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(15)));
    }

    protected boolean until(BooleanSupplier condition) {
        return device.until(condition, Duration.ofSeconds(15));
    }

    static int rows(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    static View row(RecyclerView rv, int position) {
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    /** The row at position once the list is scrolled to it. */
    protected View rowAt(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        device.pass(Duration.ofMillis(200));
        return row(rv, position);
    }

    static String text(View parent, int id) {
        return parent == null ? null : ((TextView) parent.findViewById(id)).getText().toString();
    }
}
