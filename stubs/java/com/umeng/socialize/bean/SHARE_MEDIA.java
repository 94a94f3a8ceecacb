// Stand-in for Umeng share's SHARE_MEDIA (com.umeng.socialize.bean), written from the app's calls.
package com.umeng.socialize.bean;

/** Share targets the app offers. */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    WEIXIN_FAVORITE
}
