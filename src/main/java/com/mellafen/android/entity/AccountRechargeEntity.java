package com.mellafen.android.entity;

/**
 * One recharge price level. checked is 1 for the level the server pre-selects.
 */
public class AccountRechargeEntity {

    private int level;
    private double price;
    /**
     * Diamonds (or balance) this level buys.
     */
    private double amount;
    private int checked;

    public int getLevel() {
        return level;
    }

    public double getPrice() {
        return price;
    }

    public double getAmount() {
        return amount;
    }

    public int getChecked() {
        return checked;
    }
}
