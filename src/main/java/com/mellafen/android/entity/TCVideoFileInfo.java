package com.mellafen.android.entity;

import java.io.Serializable;

/**
 * A local video file handed between the recorder, editor and cover screens.
 */
public class TCVideoFileInfo implements Serializable {

    private String filePath;
    private String thumbPath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}
