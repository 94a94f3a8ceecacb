package com.mellafen.android.ui.applyservice;

/** Holder of the background-music row type that MusicListView and MusicListAdapter show. */
public class TCAudioControl {

    /** One piece of music: title, length text and state (1 = chosen). */
    public static class MediaEntity {
        public String title;
        public String durationStr;
        public int state;
    }
}
