package com.mellafen.android.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One video of a provider: cover, video url and review status. bitmap is a locally made
 * thumbnail and is not serialized.
 */
public class VideoEntity implements Serializable {

    private String video_url;
    private String photo_url;
    private String status;
    private transient Bitmap bitmap;

    public String getVideo_url() {
        return video_url;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public String getStatus() {
        return status;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
