/*
 * Callback with a single method, onDiss, for the caller to implement.
 */
package com.mellafen.android.ui.personalcenter;

public interface CountDownListener {
    /**
     * 定时完毕时调用
     */
    void onDiss();
}
