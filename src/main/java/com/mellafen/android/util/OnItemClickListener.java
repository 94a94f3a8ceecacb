/*
 * Item click callback that passes the clicked view together with a Bitmap.
 */
package com.mellafen.android.util;

import android.graphics.Bitmap;
import android.view.View;

public interface OnItemClickListener {
    public void onItemClickListener(View view, Bitmap bmp);
}
