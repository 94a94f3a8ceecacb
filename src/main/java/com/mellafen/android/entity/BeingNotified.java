/*
 * Serializable profile of a service worker: identity and avatar, gender, age, height and weight,
 * serving city, check results, level, signature, price, videos, coordinates and whether the
 * current user has collected them. Most coded values are Strings such as "0" or "1", while gender
 * and my_collect are ints. Two booleans start false and change only through their setters. Getters
 * return stored references, so lists like server_videos and gps are shared with whoever set them.
 */
package com.mellafen.android.entity;

import java.io.Serializable;
import java.util.List;

public class BeingNotified implements Serializable {

    private String company;
    private String finish_time;
    private String is_vip;
    public String getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(String is_vip) {
        this.is_vip = is_vip;
    }

    public String getFinish_time() {
        return finish_time;
    }

    public void setFinish_time(String finish_time) {
        this.finish_time = finish_time;
    }


    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * Starts false; the getter follows the JavaBeans boolean pattern, which gives the name
     * isIs_click.
     */
    private boolean is_click = false;

    public boolean isIs_click() {
        return is_click;
    }

    public void setIs_click(boolean is_click) {
        this.is_click = is_click;
    }

    /**
     * Read and written only through setIsCheck and getIsCheck, under those names; a new object
     * reports false.
     */
    private boolean isCheak = false;

    public void setIsCheck(boolean isCheck) {
        this.isCheak = isCheck;
    }

    public boolean getIsCheck() {
        return isCheak;
    }

    /**
     * 0-否 1-是
     */
    private String is_broker;

    public String getIs_broker() {
        return is_broker;
    }

    public void setIs_broker(String is_broker) {
        this.is_broker = is_broker;
    }

    private String im_account;

    public String getIm_account() {
        return im_account;
    }

    public void setIm_account(String im_account) {
        this.im_account = im_account;
    }
    /**
     * 服务人员上传的个人服务视频
     */
    private List<VideoEntity> server_videos;

    /**
     * Returns the stored list itself, or null if no videos were set.
     */
    public List<VideoEntity> getServer_videos() {
        return server_videos;
    }

    public void setServer_videos(List<VideoEntity> server_videos) {
        this.server_videos = server_videos;
    }

    private String unit_price;

    public String getUnit_price() {
        return unit_price;
    }

    public void setUnit_price(String unit_price) {
        this.unit_price = unit_price;
    }

    //收藏id
    private String record_id;
    //服务人员id
    private String server_id;
    //昵称
    private String nickname;
    //服务人员头像
    private String headportrait;
    //0-未知 1-男 2-女
    private int gender;
    //身高
    private String height;
    //体重
    private String weight;
    //城市id
    private String serve_city_id;
    //城市名称
    private String serve_city_name;
    //芝麻信用认证结果 0-认证未通过 1-通过
    private String realname_idented;
    //技能认证结果 0-认证未通过 1-通过
    private String support_idented;
    //服务签名
    private String server_sign;
    //服务人员等级
    private String server_level;
    private String choose_status;
    //年龄
    private String age;
    //是否收藏  1-收藏
    private int my_collect;
    //坐标
    private List<Double> gps;

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadportrait() {
        return headportrait;
    }

    public void setHeadportrait(String headportrait) {
        this.headportrait = headportrait;
    }

    /**
     * Returns the int code 0, 1 or 2; an unset field also holds 0, so missing data reads as
     * unknown.
     */
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getServe_city_id() {
        return serve_city_id;
    }

    public void setServe_city_id(String serve_city_id) {
        this.serve_city_id = serve_city_id;
    }

    public String getServe_city_name() {
        return serve_city_name;
    }

    public void setServe_city_name(String serve_city_name) {
        this.serve_city_name = serve_city_name;
    }

    /**
     * A String, so a passed check is tested as text, e.g. "1".equals(getRealname_idented()), which
     * is also null-safe.
     */
    public String getRealname_idented() {
        return realname_idented;
    }

    public void setRealname_idented(String realname_idented) {
        this.realname_idented = realname_idented;
    }

    public String getSupport_idented() {
        return support_idented;
    }

    public void setSupport_idented(String support_idented) {
        this.support_idented = support_idented;
    }

    public String getServer_sign() {
        return server_sign;
    }

    public void setServer_sign(String server_sign) {
        this.server_sign = server_sign;
    }

    public String getServer_level() {
        return server_level;
    }

    public void setServer_level(String server_level) {
        this.server_level = server_level;
    }

    public String getChoose_status() {
        return choose_status;
    }

    public void setChoose_status(String choose_status) {
        this.choose_status = choose_status;
    }

    /**
     * Only 1 is documented, meaning collected; an unset field reads 0.
     */
    public int getMy_collect() {
        return my_collect;
    }

    public void setMy_collect(int my_collect) {
        this.my_collect = my_collect;
    }

    /**
     * Returns the coordinate list as stored, or null; this class does not fix which index holds
     * which axis.
     */
    public List<Double> getGps() {
        return gps;
    }

    public void setGps(List<Double> gps) {
        this.gps = gps;
    }
}
