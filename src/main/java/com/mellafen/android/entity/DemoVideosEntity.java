package com.mellafen.android.entity;

/**
 * One demo video for the "become a model" intro: cover image and video url.
 */
public class DemoVideosEntity {

    private String cover;
    private String url;

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }
}
