/*
 * Links a talk id to two sides, each given by an id and an IM account, stored as five strings with
 * plain getters and setters. Nothing checks that an id and its account belong together, so callers
 * must set each pair consistently.
 */
package com.mellafen.android.entity;

public class RongPrivateTalkEntity {

    /**
     * All five values are independent strings that stay null until set.
     */
    private String talk_id;
    private String user_id;
    private String user_im_account;
    private String server_id;
    private String server_im_account;

    public String getTalk_id() {
        return talk_id;
    }

    public void setTalk_id(String talk_id) {
        this.talk_id = talk_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_im_account() {
        return user_im_account;
    }

    public void setUser_im_account(String user_im_account) {
        this.user_im_account = user_im_account;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_im_account() {
        return server_im_account;
    }

    public void setServer_im_account(String server_im_account) {
        this.server_im_account = server_im_account;
    }

}
