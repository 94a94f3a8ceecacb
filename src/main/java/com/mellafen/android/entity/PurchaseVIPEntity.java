package com.mellafen.android.entity;

/**
 * One VIP price level. real_price is the price charged, sham_price the struck-out list price;
 * both are text.
 */
public class PurchaseVIPEntity {

    private String id;
    private String real_price;
    private String sham_price;

    public String getId() {
        return id;
    }

    public String getReal_price() {
        return real_price;
    }

    public String getSham_price() {
        return sham_price;
    }
}
