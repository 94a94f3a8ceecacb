package com.mellafen.android.entity;

import android.graphics.Bitmap;

/**
 * One video of the own video set. is_def is "1" for the default video; addVideo marks the
 * placeholder "add" cell; bitmap is a locally made thumbnail.
 */
public class VideoSetEntity {

    private String video_id;
    private String video_url;
    private String photo_url;
    private String status;
    private String is_def;
    private boolean addVideo;
    private transient Bitmap bitmap;

    public VideoSetEntity() {
    }

    public VideoSetEntity(boolean addVideo) {
        this.addVideo = addVideo;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public String getStatus() {
        return status;
    }

    public String getIs_def() {
        return is_def;
    }

    public boolean isAddVideo() {
        return addVideo;
    }

    public void setAddVideo(boolean addVideo) {
        this.addVideo = addVideo;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
