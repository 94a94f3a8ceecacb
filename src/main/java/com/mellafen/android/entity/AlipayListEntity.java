package com.mellafen.android.entity;

/**
 * One saved Alipay withdrawal account.
 */
public class AlipayListEntity {

    private String id;
    private String account;
    /**
     * The account holder's name.
     */
    private String owner;

    public String getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getOwner() {
        return owner;
    }
}
