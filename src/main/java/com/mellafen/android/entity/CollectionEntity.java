/*
 * Read-only record of a followed provider for a list row: ids for the profile and IM, display
 * data, and counts. Only gender and relation are ints; every other value, counts included, is
 * text.
 */
package com.mellafen.android.entity;

import java.io.Serializable;

/**
 * One followed provider. gender is 1 for male; relation is 1 once the two have had an order.
 */
public class CollectionEntity implements Serializable {

    private String server_id;
    private String server_im_account;
    private String nickname;
    private String headportrait;
    private String age;
    private int gender;
    private String is_broker;
    private int relation;
    /**
     * Distance, login time and the browse and collect counts are text as sent, and must be parsed
     * before any numeric use.
     */
    private String collect_distance;
    private String login_time;
    private String browse_num;
    private String collect_num;

    public String getServer_id() {
        return server_id;
    }

    public String getServer_im_account() {
        return server_im_account;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadportrait() {
        return headportrait;
    }

    public String getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }

    public String getIs_broker() {
        return is_broker;
    }

    public int getRelation() {
        return relation;
    }

    public String getCollect_distance() {
        return collect_distance;
    }

    public String getLogin_time() {
        return login_time;
    }

    public String getBrowse_num() {
        return browse_num;
    }

    public String getCollect_num() {
        return collect_num;
    }
}
