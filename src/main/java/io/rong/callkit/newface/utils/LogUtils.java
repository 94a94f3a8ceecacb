package io.rong.callkit.newface.utils;

import android.util.Log;

/**
 * Info-level logging for the app, under one tag unless the caller names its own.
 */
public class LogUtils {

    private static final String TAG = "NewFace";
    /** Set to false to silence the app's logging. */
    private static final boolean DEBUG = true;

    private LogUtils() {
    }

    /** Logs any value (strings, numbers, layout params ...) by its toString(). */
    public static void i(Object msg) {
        i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
