package com.mellafen.android;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ProviderOps;

/** A test of a provider's pages: the home screen as the launcher reaches it, a logged-in user, the user's taps. */
public abstract class ProviderTestCase extends AccountTestCase {

    protected ProviderOps ops() {
        return ProviderOps.of(server.state());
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

}
