package com.mellafen.android.entity;

/**
 * One price choice in the booking dialog; show marks the chosen one.
 */
public class SelectMoneyEntity {

    private String money;
    private boolean show;

    public SelectMoneyEntity(String money, boolean show) {
        this.money = money;
        this.show = show;
    }

    public String getMoney() {
        return money;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
