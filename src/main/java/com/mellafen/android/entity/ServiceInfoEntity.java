/*
 * Holds one provider's profile as read from a server answer. No constructor fills it, and only the
 * follow flag and the follow count have setters, so those two fields are the only ones a screen
 * can change after the object is built. They can show a follow or unfollow at once without loading
 * the profile again. The video list ties this profile to VideoEntity, whose thumbnail bitmap is
 * never serialized.
 */
package com.mellafen.android.entity;

import java.util.List;

/**
 * A provider's public profile: identity, body data, counts of good/medium/bad accords and
 * evaluations, follow state and videos. Everything except account_status is text.
 */
public class ServiceInfoEntity {

    private String server_id;
    private String server_number;
    private String tim_account;
    /**
     * If the answer lacks this field it stays 0, the int default, because nothing here gives it
     * another value.
     */
    private int account_status;
    private String nickname;
    private String headportrait;
    private String gender;
    private String age;
    private String height;
    private String weight;
    private String constellation;
    private String distance;
    private String serve_city_name;
    private String server_sign;
    private String is_vip;
    private String is_broker;
    private String is_collect;
    private String collect_num;
    private String good_accord;
    private String medium_accord;
    private String bad_accord;
    private String good_evaluate;
    private String medium_evaluate;
    private String bad_evaluate;
    /**
     * This can be null when nothing set it, since no constructor or setter fills it here, so a
     * caller must check it before iterating.
     */
    private List<VideoEntity> videos;

    public String getServer_id() {
        return server_id;
    }

    public String getServer_number() {
        return server_number;
    }

    public String getTim_account() {
        return tim_account;
    }

    public int getAccount_status() {
        return account_status;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadportrait() {
        return headportrait;
    }

    public String getGender() {
        return gender;
    }

    public String getAge() {
        return age;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getDistance() {
        return distance;
    }

    public String getServe_city_name() {
        return serve_city_name;
    }

    public String getServer_sign() {
        return server_sign;
    }

    public String getIs_vip() {
        return is_vip;
    }

    public String getIs_broker() {
        return is_broker;
    }

    public String getIs_collect() {
        return is_collect;
    }

    /**
     * The follow flag and collect_num are separate fields. A caller that flips one must update the
     * other itself, or the follow button and the count will disagree.
     */
    public void setIs_collect(String is_collect) {
        this.is_collect = is_collect;
    }

    public String getCollect_num() {
        return collect_num;
    }

    public void setCollect_num(String collect_num) {
        this.collect_num = collect_num;
    }

    public String getGood_accord() {
        return good_accord;
    }

    public String getMedium_accord() {
        return medium_accord;
    }

    public String getBad_accord() {
        return bad_accord;
    }

    public String getGood_evaluate() {
        return good_evaluate;
    }

    public String getMedium_evaluate() {
        return medium_evaluate;
    }

    public String getBad_evaluate() {
        return bad_evaluate;
    }

    public List<VideoEntity> getVideos() {
        return videos;
    }
}
