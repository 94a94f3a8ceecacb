/*
 * Plain data holder for three lists of strings, one per level, exposed through getters and
 * setters; it does no validation, so a list left unset stays null.
 */
package com.mellafen.android.entity;

import java.util.List;

public class AppointmentEntity {
    private List<String> lv_1;
    private List<String> lv_2;
    private List<String> lv_3;

    public List<String> getLv_1() {
        return lv_1;
    }

    public void setLv_1(List<String> lv_1) {
        this.lv_1 = lv_1;
    }

    public List<String> getLv_2() {
        return lv_2;
    }

    public void setLv_2(List<String> lv_2) {
        this.lv_2 = lv_2;
    }

    public List<String> getLv_3() {
        return lv_3;
    }

    public void setLv_3(List<String> lv_3) {
        this.lv_3 = lv_3;
    }
}
