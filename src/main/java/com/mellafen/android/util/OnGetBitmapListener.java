/*
 * Callback that receives a single file path string.
 */
package com.mellafen.android.util;

public interface OnGetBitmapListener {
    void getBitmap(String FilePath);
}
