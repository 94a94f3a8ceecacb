/*
 * Bundles seven strings into one object. All of them are set once in the constructor and only
 * getters follow, so changing any value means building a new instance.
 */
package com.mellafen.android.entity;

public class MessageEntity {
    private String phone;
    private String openId;
    private String nickname;
    private String sex;
    private String path;
    private String vCode;
    private String tranId;
    //传递短信验证码的消息类

    public MessageEntity(String phone, String openId, String nickname, String sex, String path, String vCode, String tranId) {
        // Every parameter is a String, so passing two of them in swapped order still compiles and
        // silently stores each in the wrong field.
        this.phone = phone;
        this.openId = openId;
        this.nickname = nickname;
        this.sex = sex;
        this.path = path;
        this.vCode = vCode;
        this.tranId = tranId;
    }

    public String getPhone() {
        return phone;
    }

    public String getOpenId() {
        return openId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSex() {
        return sex;
    }

    public String getPath() {
        return path;
    }

    public String getvCode() {
        return vCode;
    }

    public String getTranId() {
        return tranId;
    }

}
