/*
 * Read-only record of a blocked party: server_id identifies them, and nickname and headportrait
 * are for display. Nothing here sets the fields.
 */
package com.mellafen.android.entity;

/**
 * One blocked user or provider.
 */
public class BlackListEntity {

    private String server_id;
    private String nickname;
    private String headportrait;

    public String getServer_id() {
        return server_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadportrait() {
        return headportrait;
    }
}
