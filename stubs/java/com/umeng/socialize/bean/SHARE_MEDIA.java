// Stand-in for Umeng share's SHARE_MEDIA (com.umeng.socialize.bean), written from the app's calls.
package com.umeng.socialize.bean;

/** Share targets the app offers, with the name the share board shows. */
public enum SHARE_MEDIA {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("微信朋友圈"),
    WEIXIN_FAVORITE("微信收藏");

    public final String label;

    SHARE_MEDIA(String label) {
        this.label = label;
    }
}
