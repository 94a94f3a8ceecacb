package com.mellafen.android.entity;

import java.io.Serializable;

/**
 * One banner: cover image, a type telling what a tap does, and the target url.
 */
public class BannerEntity implements Serializable {

    private String cover;
    private String type;
    private String url;

    public String getCover() {
        return cover;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
