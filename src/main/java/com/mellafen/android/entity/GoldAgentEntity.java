/*
 * Read-only row of the agent tab. account_id identifies the agent, and nickname and head_image_url
 * draw the row. The three count strings must be parsed before comparing or summing them.
 */
package com.mellafen.android.entity;

import java.io.Serializable;

/**
 * One gold agent on the agent tab. The order and evaluation counts are text.
 */
public class GoldAgentEntity implements Serializable {

    private String account_id;
    private String nickname;
    private String head_image_url;
    private String apply_order;
    private String finish_order;
    private String good_evaluate;

    public String getAccount_id() {
        return account_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHead_image_url() {
        return head_image_url;
    }

    public String getApply_order() {
        return apply_order;
    }

    public String getFinish_order() {
        return finish_order;
    }

    public String getGood_evaluate() {
        return good_evaluate;
    }
}
