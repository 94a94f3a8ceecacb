package com.mellafen.android.entity;

import android.graphics.Bitmap;

import java.io.File;

/**
 * A video that still needs a cover: the video id, the cover frame and, after upload, the cover's
 * media id. Built by hand, not parsed.
 */
public class NoVideoCoverEntity {

    private String video_id;
    private String cover_media_id;
    private File file;
    private Bitmap bitmap;

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getCover_media_id() {
        return cover_media_id;
    }

    public void setCover_media_id(String cover_media_id) {
        this.cover_media_id = cover_media_id;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
