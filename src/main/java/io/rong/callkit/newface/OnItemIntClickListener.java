package io.rong.callkit.newface;

import android.view.View;

/**
 * Click on an item of a list or grid, reported with the item's position.
 */
public interface OnItemIntClickListener {
    void onItemIntClickListener(View view, int position);
}
