package com.mellafen.android.entity;

/**
 * One online provider's avatar. When show is true, headportrait holds a drawable id as text.
 */
public class HeadImageEntity {

    private String account_id;
    private String nickname;
    private String headportrait;
    private boolean show;

    public String getAccount_id() {
        return account_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadportrait() {
        return headportrait;
    }

    public boolean isShow() {
        return show;
    }
}
