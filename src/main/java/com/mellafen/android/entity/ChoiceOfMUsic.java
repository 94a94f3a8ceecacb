package com.mellafen.android.entity;

/**
 * One background-music track. seconds is the length as text; show is UI state (playing row).
 */
public class ChoiceOfMUsic {

    private String name;
    private String singer;
    private String cover;
    private String url;
    private String seconds;
    private boolean show;

    public String getName() {
        return name;
    }

    public String getSinger() {
        return singer;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }

    public String getSeconds() {
        return seconds;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
