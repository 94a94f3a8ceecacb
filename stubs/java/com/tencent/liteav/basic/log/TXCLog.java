// Stand-in for Tencent LiteAV's TXCLog (com.tencent.liteav.basic.log), written from the app's calls.
package com.tencent.liteav.basic.log;

import android.util.Log;

/** LiteAV's logger; writes to the Android log. */
public class TXCLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
