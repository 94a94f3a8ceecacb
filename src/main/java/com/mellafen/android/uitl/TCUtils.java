package com.mellafen.android.uitl;

import java.util.Locale;

/** Time formatting for the video editor. */
public class TCUtils {

    /** Formats milliseconds as mm:ss. */
    public static String duration(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
