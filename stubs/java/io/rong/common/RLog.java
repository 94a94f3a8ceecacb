// Stand-in for Rong's RLog (io.rong.common), written from the app's calls.
package io.rong.common;

import android.util.Log;

/** The SDK's logger; writes to android.util.Log. */
public class RLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
