/*
 * Holds three strings for a customer entry: an id, an IM value and a nickname. With only the
 * default constructor, each stays null until its setter is called.
 */
package com.mellafen.android.entity;

public class VipCustomerEntity {

    private String customer_id;
    private String customer_im;
    private String nickname;

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getCustomer_im() {
        return customer_im;
    }

    public void setCustomer_im(String customer_im) {
        this.customer_im = customer_im;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
