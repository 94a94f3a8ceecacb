/*
 * Pairs a File with a boolean flag, both given to the constructor; the file can later be replaced
 * through setmFile, while isAddImg keeps its constructor value.
 */
package com.mellafen.android.entity;

import java.io.File;
import java.io.Serializable;

public class FeedbackEntity implements Serializable {
    private File mFile;
    private boolean isAddImg = false;

    public FeedbackEntity(File file, boolean isAddImg) {
        this.mFile = file;
        this.isAddImg = isAddImg;
    }

    public File getmFile() {
        return mFile;
    }

    public void setmFile(File mFile) {
        this.mFile = mFile;
    }

    public boolean isAddImg() {
        return isAddImg;
    }

    // The flag is only set through the constructor
    public void setAddImg(boolean isAddImg) {
    }
}
