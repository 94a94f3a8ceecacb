package com.mellafen.android.uitl;

import android.app.NotificationManager;
import android.content.Context;

import com.mellafen.android.app.App;

/** Chat notification helper: reset() clears the app's notifications. */
public class PushUtil {

    private static final PushUtil INSTANCE = new PushUtil();

    private PushUtil() {
    }

    public static PushUtil getInstance() {
        return INSTANCE;
    }

    /** Removes the notifications the app has shown. */
    public void reset() {
        NotificationManager nm = (NotificationManager) App.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }
}
