package com.mellafen.android.entity;

/**
 * The background music chosen in the video editor: the local file path.
 */
public class TCBGMInfo {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
