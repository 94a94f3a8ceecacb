package com.mellafen.android.ui.imchat;

/**
 * A video file on the device, as listed for picking: its path, its length in milliseconds and
 * whether it is currently selected.
 */
public class Video {
    private final String path;
    private final long duration;
    private boolean select;

    public Video(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    /** Length in milliseconds. */
    public long getDuration() {
        return duration;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
