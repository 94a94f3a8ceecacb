package com.mellafen.android.entity;

import java.io.Serializable;

/**
 * One account record (transaction, recharge or withdrawal). All values are text; money and
 * amount must be parsed before arithmetic.
 */
public class DetailedEntity implements Serializable {

    private String create_time;
    private String money;
    private String amount;
    private String real_withdraw;
    private String expend;
    private String trans_type;
    private String recharge_type;
    private String status;

    public String getCreate_time() {
        return create_time;
    }

    public String getMoney() {
        return money;
    }

    public String getAmount() {
        return amount;
    }

    public String getReal_withdraw() {
        return real_withdraw;
    }

    public String getExpend() {
        return expend;
    }

    public String getTrans_type() {
        return trans_type;
    }

    public String getRecharge_type() {
        return recharge_type;
    }

    public String getStatus() {
        return status;
    }
}
