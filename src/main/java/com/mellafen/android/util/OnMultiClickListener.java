/*
 * Forwards a click to onMultiClick only when at least 500 ms have passed since the last accepted
 * click.
 */
package com.mellafen.android.util;

import android.view.View;

/**
 * 防止多次重复点击的监听器
 */

public abstract class OnMultiClickListener implements View.OnClickListener {
    // 两次点击按钮之间的点击间隔不能少于500毫秒
    private static final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * This field is static, so one interval is shared by all instances. For example, a click on
     * one button at 1000 ms followed by a click on another at 1400 ms keeps only the first.
     */
    private static long lastClickTime=0;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            // 超过点击间隔后再将lastClickTime重置为当前点击时间
            lastClickTime = curClickTime;
        onMultiClick(v);
        }
    }
}
