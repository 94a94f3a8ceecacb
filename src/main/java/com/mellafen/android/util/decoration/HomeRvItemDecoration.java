/*
 * Sets spacing for the children of a two-column RecyclerView grid, converting dp to pixels with
 * Util.dp2px. Each item gets 10 dp on its outer side, 5 dp toward the other column (10 dp between
 * columns) and 10 dp below. Only positions 0 and 1, the first row, also get 10 dp above.
 */
package com.mellafen.android.util.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mellafen.android.util.Util;

public class HomeRvItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int itemPosition = parent.getChildAdapterPosition(view);
        if (itemPosition == 0) {
            outRect.set(Util.dp2px(10.0F), Util.dp2px(10.0F), Util.dp2px(5.0F), Util.dp2px(10.0F));
        } else if (itemPosition == 1) {
            outRect.set(Util.dp2px(5.0F), Util.dp2px(10.0F), Util.dp2px(10.0F), Util.dp2px(10.0F));
        } else {
            // Even positions sit in the left column and odd ones in the right, so position 4 gets
            // left 10, top 0, right 5, bottom 10 dp.
            int column = itemPosition % 2;
            // A position of -1, which getChildAdapterPosition returns for a view with no adapter
            // position, gives column -1 and matches neither branch, so outRect keeps whatever the
            // superclass call set.
            if (column == 0) {
                outRect.set(Util.dp2px(10.0F), Util.dp2px(0.0F), Util.dp2px(5.0F), Util.dp2px(10.0F));
            } else if (column == 1) {
                outRect.set(Util.dp2px(5.0F), Util.dp2px(0.0F), Util.dp2px(10.0F), Util.dp2px(10.0F));
            }
        }
    }
}
