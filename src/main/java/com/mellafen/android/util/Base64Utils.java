package com.mellafen.android.util;

import android.util.Base64;

/**
 * Base64 text of binary data, on one line so that it can be sent as an HTTP header value.
 */
public class Base64Utils {

    private Base64Utils() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
