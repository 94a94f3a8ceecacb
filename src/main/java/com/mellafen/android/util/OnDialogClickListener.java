/*
 * Callback for a dialog button that passes a string along with the dialog and the pressed button.
 */
package com.mellafen.android.util;

import android.content.DialogInterface;

public interface OnDialogClickListener {
    /**
     * 按钮点击事件
     *
     * @param which Dialog的Button
     */
    void onDialogClickListener(DialogInterface view, int which, String currentString);
}
