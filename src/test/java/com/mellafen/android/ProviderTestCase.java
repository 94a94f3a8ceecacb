package com.mellafen.android;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.rong.callkit.newface.utils.AppSPUtils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ProviderOps;
import server.State;

/** A test of a provider's pages: the home screen as the launcher reaches it, a logged-in user, the user's taps. */
public abstract class ProviderTestCase extends AccountTestCase {

    /** The user logged in on this phone earlier: a session on the server, its token in the app's store. */
    protected void logIn(String userId) {
        synchronized (server.state()) {
            State.Session s = server.state().login(server.state().users.get(userId), "device-of-" + userId);
            AppSPUtils.put(RuntimeEnvironment.getApplication(), "USER_TOKEN", s.token);
            AppSPUtils.put(RuntimeEnvironment.getApplication(), "USER_ID", userId);
        }
    }

    protected ProviderOps ops() {
        return ProviderOps.of(server.state());
    }

    protected boolean waitFor(BooleanSupplier condition) {
        return device.until(condition, Duration.ofSeconds(15));
    }

    protected static int rows(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Taps the row at this position of the list. */
    protected void tapRow(RecyclerView rv, int position) {
        tap(rv.findViewHolderForAdapterPosition(position).itemView);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Whether a toast with this text was shown (other screens' toasts may come after it). */
    protected boolean toasted(String text) {
        return waitFor(() -> ShadowToast.showedToast(text));
    }

    /** The alert (AlertDialog) showing, once it shows. */
    protected android.support.v7.app.AlertDialog alert() {
        android.support.v7.app.AlertDialog[] found = new android.support.v7.app.AlertDialog[1];
        assertTrue("an alert shows", waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof android.support.v7.app.AlertDialog && d.isShowing()) {
                    found[0] = (android.support.v7.app.AlertDialog) d;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** The message of the alert showing. */
    protected String alertMessage() {
        return text(alert().getWindow().getDecorView(), android.R.id.message);
    }

    /** The view with this id on the dialog that is showing. */
    protected <T extends View> T onDialog(int id) {
        assertTrue("a dialog shows", device.until(() -> ShadowDialog.getLatestDialog() != null
            && ShadowDialog.getLatestDialog().isShowing(), Duration.ofSeconds(10)));
        return ShadowDialog.getLatestDialog().findViewById(id);
    }
}
