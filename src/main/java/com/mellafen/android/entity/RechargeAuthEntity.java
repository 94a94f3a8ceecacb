package com.mellafen.android.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Payment authorisation for one recharge: sdk_url is the Alipay order string; the other fields
 * fill a WeChat PayReq.
 */
public class RechargeAuthEntity {

    private String sdk_url;
    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * The JSON key is "package", a Java keyword.
     */
    @SerializedName("package")
    private String packageWX;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getSdk_url() {
        return sdk_url;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageWX() {
        return packageWX;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
