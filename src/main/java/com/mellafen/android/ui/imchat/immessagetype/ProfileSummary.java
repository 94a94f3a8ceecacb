package com.mellafen.android.ui.imchat.immessagetype;

import android.content.Context;

/**
 * Row data for profile lists. getAvatarRes supplies a local drawable id alongside getAvatarUrl.
 */
public interface ProfileSummary {

    String getName();

    /**
     * 获取头像
     * @return
     */
    String getAvatarUrl();

    /**
     * 获取ID
     * @return
     */
    String getIdentify();

    /**
     * 获取昵称或简介
     * @return
     */
    String getDescription();

    /**
     * 点击响应, 一般是跳转至详情
     * @param context
     */
    void onClick(Context context);

    int getAvatarRes();
}
