/*
 * Holds one nearby entry as a plain bean: account id, gps as a single string, city, nickname, head
 * image url, an integer distance, collect and browse counts as strings, a collect status flag and
 * a last login time. Each field has a getter and setter that do no checks. Unlike InviteEntity,
 * gps here is one string, so a caller has to split any coordinates out of it.
 */
package com.mellafen.android.entity;

public class NearbyServiceEntity {
    private String account_id;
    private String gps;
    private String city;

    private String nickname;
    private String head_image_url;
    /**
     * Primitive int, so it reads as 0 when never set; a zero can therefore mean either no value or
     * a zero distance.
     */
    private int distance;
    /**
     * Counts are strings; add or compare them only after parsing, since text comparison would put
     * "10" before "9".
     */
    private String collect_num;

    private String browse_num;

    /**
     * Primitive int, so a never-set status reads as 0.
     */
    private int collect_status; //收藏状态 0-未收藏 1-已收藏

    //最后登录时间
    private String login_time;

    public String getCollect_num() {
        return collect_num;
    }

    public void setCollect_num(String collect_num) {
        this.collect_num = collect_num;
    }

    public String getBrowse_num() {
        return browse_num;
    }

    public void setBrowse_num(String browse_num) {
        this.browse_num = browse_num;
    }

    public int getCollect_status() {
        return collect_status;
    }

    public void setCollect_status(int collect_status) {
        this.collect_status = collect_status;
    }

    public String getLogin_time() {
        return login_time;
    }

    public void setLogin_time(String login_time) {
        this.login_time = login_time;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHead_image_url() {
        return head_image_url;
    }

    public void setHead_image_url(String head_image_url) {
        this.head_image_url = head_image_url;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
