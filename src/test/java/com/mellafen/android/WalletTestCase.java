package com.mellafen.android;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.WalletOps;

/** A wallet or settings job's test: a user logged in on this phone, the server's wallet records, the system's part. */
public abstract class WalletTestCase extends AccountTestCase {

    protected WalletOps wallet() {
        return WalletOps.of(server.state());
    }

    /** The latest toast's text once one shows, or null. */
    protected String toast() {
        device.until(() -> ShadowToast.getTextOfLatestToast() != null, Duration.ofSeconds(15));
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a new message dialog showing (not a progress dialog), and returns it. */
    protected Dialog dialogAfter(Dialog before) {
        assertTrue("a dialog shows", device.until(() -> ShadowDialog.getLatestDialog() != null
            && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
            && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null,
            Duration.ofSeconds(15)));
        return ShadowDialog.getLatestDialog();
    }

    protected static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected void positive(Dialog dialog) {
        tap(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** The texts of the TextViews of a list row, in layout order. */
    protected static List<String> texts(RecyclerView rv, int position) {
        RecyclerView.ViewHolder h = holder(rv, position);
        List<String> out = new ArrayList<>();
        if (h != null) {
            collect(h.itemView, out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
