/*
 * Carries an account id, a user token, a default nickname and a boolean flag through plain getters
 * and setters that do no checks.
 */
package com.mellafen.android.entity;

public class LoginEntity {
    private String account_id;
    private String user_token;
    private String def_nickname;
    /**
     * Primitive, so it is false when never set; its getter is named getIs_info_integrated instead
     * of the usual isX form.
     */
    private boolean is_info_integrated;

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getUser_token() {
        return user_token;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public boolean getIs_info_integrated() {
        return is_info_integrated;
    }

    public void setIs_info_integrated(boolean is_info_integrated) {
        this.is_info_integrated = is_info_integrated;
    }

    public String getDef_nickname() {
        return def_nickname;
    }

    public void setDef_nickname(String def_nickname) {
        this.def_nickname = def_nickname;
    }
}
