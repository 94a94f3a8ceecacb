/*
 * Serializable holder for one service category: id, name, logo and description, online state,
 * staffing limit, dispatch mode, daily time limits in minutes, a map keyword and a list of
 * title/tip tags. Every numeric or flag value is kept as a String, so callers compare text such as
 * "1" and parse minutes themselves; the class converts and checks nothing. An int item type can
 * also be set on it. The section and home list entities in this package wrap it, which is how one
 * category reaches those lists.
 */
package com.mellafen.android.entity;

import java.io.Serializable;
import java.util.List;

public class AboutHairMain implements Serializable {

    /**
     * Same numbers as the head, category, title and service item types in HomeDataEntity (1, 2, 3,
     * 4); being private, they cannot be reached from outside this class.
     */
    private static final int TITLE = 3;
    private static final int HEAD = 1;
    private static final int CATEGORY = 2;
    private static final int SERVICE = 4;

    //分类id
    private String cate_id;

    //是否上下线  0-下线  1-在线
    private String is_online;
    //分类名称
    private String cate_name;
    //分类图标
    private String cate_logo;
    //分类介绍
    private String cate_comment;
    //最高发型师数量
    private String max_people;
    //订单接单模式设定    0-后台人工派单  1-系统自动派单
    private String online_type;
    //服务延后开始时间    单位分钟
    private String start_delay;
    //最小日服务时长 单位分钟
    private String min_timelen;
    //最大日服务时长 单位分钟
    private String max_timelen;
    //gaode poi_kw关键字
    private String gaode_kw;
    //标签集合
    private List<TagsBean> tags;

    private String cate_gif;

    private String appointment_icon;

    /**
     * Plain int that reads 0 until setItemType is called; this class does not implement
     * MultiItemEntity, so no adapter can read it through that interface.
     */
    private int itemType;

    private String cate_vip;
    private String cate_gentlemen;

    public String getCate_gentlemen() {
        return this.cate_gentlemen;
    }

    public void setCate_gentlemen(String cate_gentlemen) {
        this.cate_gentlemen = cate_gentlemen;
    }

    public String getCate_vip() {
        return this.cate_vip;
    }

    public void setCate_vip(String cate_vip) {
        this.cate_vip = cate_vip;
    }

    public int getItemType() {
        return this.itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getCate_gif() {
        return cate_gif;
    }

    public void setCate_gif(String cate_gif) {
        this.cate_gif = cate_gif;
    }

    public String getAppointment_icon() {
        return appointment_icon;
    }

    public void setAppointment_icon(String appointment_icon) {
        this.appointment_icon = appointment_icon;
    }

    public String getCate_id() {
        return cate_id;
    }

    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    public String getIs_online() {
        return is_online;
    }

    public void setIs_online(String is_online) {
        this.is_online = is_online;
    }

    public String getCate_name() {
        return cate_name;
    }

    public void setCate_name(String cate_name) {
        this.cate_name = cate_name;
    }

    public String getCate_logo() {
        return cate_logo;
    }

    public void setCate_logo(String cate_logo) {
        this.cate_logo = cate_logo;
    }

    public String getCate_comment() {
        return cate_comment;
    }

    public void setCate_comment(String cate_comment) {
        this.cate_comment = cate_comment;
    }

    public String getMax_people() {
        return max_people;
    }

    public void setMax_people(String max_people) {
        this.max_people = max_people;
    }

    public String getOnline_type() {
        return online_type;
    }

    public void setOnline_type(String online_type) {
        this.online_type = online_type;
    }

    public String getStart_delay() {
        return start_delay;
    }

    public void setStart_delay(String start_delay) {
        this.start_delay = start_delay;
    }

    /**
     * Returned as stored text; turning it into minutes, e.g. "90" into 90, is left to the caller,
     * and nothing here relates it to max_timelen.
     */
    public String getMin_timelen() {
        return min_timelen;
    }

    public void setMin_timelen(String min_timelen) {
        this.min_timelen = min_timelen;
    }

    public String getMax_timelen() {
        return max_timelen;
    }

    public void setMax_timelen(String max_timelen) {
        this.max_timelen = max_timelen;
    }

    public String getGaode_kw() {
        return gaode_kw;
    }

    public void setGaode_kw(String gaode_kw) {
        this.gaode_kw = gaode_kw;
    }

    /**
     * Returns the stored list itself, or null if no tags were set, so changes made through it
     * change this object.
     */
    public List<TagsBean> getTags() {
        return tags;
    }

    /**
     * Keeps the reference passed in without copying it; later changes to that list show up here.
     */
    public void setTags(List<TagsBean> tags) {
        this.tags = tags;
    }

    /**
     * A non-static inner class, so each tag holds a hidden reference to the AboutHairMain it was
     * created in, and Java serialization of a tag also writes that enclosing object.
     */
    public class TagsBean implements Serializable {
        /**
         * title : 茶味香浓
         * tip : 茶味香浓仅在试味期间提供对顾客有两个比较引申的含义
         */

        private String title;
        private String tip;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTip() {
            return tip;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }
    }
}
