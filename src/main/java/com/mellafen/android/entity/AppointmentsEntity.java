/*
 * Plain data holder for three lists of tag beans, one list per level.
 */
package com.mellafen.android.entity;

import io.rong.callkit.newface.TagsBean;

import java.util.List;

public class AppointmentsEntity {
    private List<TagsBean> lv_1;
    private List<TagsBean> lv_2;
    private List<TagsBean> lv_3;


    /**
     * Stores the three given lists by reference without checking them, so a null argument leaves
     * that level null.
     */
    public AppointmentsEntity(List<TagsBean> lv_1, List<TagsBean> lv_2, List<TagsBean> lv_3) {
        this.lv_1 = lv_1;
        this.lv_2 = lv_2;
        this.lv_3 = lv_3;
    }

    /**
     * Leaves all three levels null until their setters are called.
     */
    public AppointmentsEntity() {

    }

    public List<TagsBean> getLv_1() {
        return lv_1;
    }

    public void setLv_1(List<TagsBean> lv_1) {
        this.lv_1 = lv_1;
    }

    public List<TagsBean> getLv_2() {
        return lv_2;
    }

    public void setLv_2(List<TagsBean> lv_2) {
        this.lv_2 = lv_2;
    }

    public List<TagsBean> getLv_3() {
        return lv_3;
    }

    public void setLv_3(List<TagsBean> lv_3) {
        this.lv_3 = lv_3;
    }
}
