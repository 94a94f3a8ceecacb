package com.mellafen.android.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal gaps for a sectioned grid (section headers span the whole row, items fill the columns).
 * Within each section, columns get the same width: gapHorizontal between columns and
 * sectionEdgeHorizontal at the left and right edges; rows are gapVertical apart, with
 * sectionEdgeVertical above the first and below the last row. All values are in dp.
 */
public class GridSectionAverageGapItemDecoration extends RecyclerView.ItemDecoration {

    private final float gapHorizontalDp;
    private final float gapVerticalDp;
    private final float sectionEdgeHorizontalDp;
    private final float sectionEdgeVerticalDp;

    public GridSectionAverageGapItemDecoration(float gapHorizontalDp, float gapVerticalDp,
                                               float sectionEdgeHorizontalDp, float sectionEdgeVerticalDp) {
        this.gapHorizontalDp = gapHorizontalDp;
        this.gapVerticalDp = gapVerticalDp;
        this.sectionEdgeHorizontalDp = sectionEdgeHorizontalDp;
        this.sectionEdgeVerticalDp = sectionEdgeVerticalDp;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        if (!(parent.getLayoutManager() instanceof GridLayoutManager) || parent.getAdapter() == null) {
            return;
        }
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.SpanSizeLookup lookup = layoutManager.getSpanSizeLookup();
        int spanCount = layoutManager.getSpanCount();
        int position = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();
        if (position == RecyclerView.NO_POSITION || isHeader(lookup, position, spanCount)) {
            return;
        }

        // First item of this section and number of items in it.
        int first = position;
        while (first > 0 && !isHeader(lookup, first - 1, spanCount)) {
            first--;
        }
        int last = position;
        while (last < itemCount - 1 && !isHeader(lookup, last + 1, spanCount)) {
            last++;
        }
        int index = position - first;
        int count = last - first + 1;
        int column = index % spanCount;
        int row = index / spanCount;
        int rows = (count + spanCount - 1) / spanCount;

        float density = parent.getResources().getDisplayMetrics().density;
        float gapH = gapHorizontalDp * density;
        float gapV = gapVerticalDp * density;
        float edgeH = sectionEdgeHorizontalDp * density;
        float edgeV = sectionEdgeVerticalDp * density;

        // Every column gives up the same width: each takes share = (2 edges + gaps) / columns.
        float share = (2 * edgeH + (spanCount - 1) * gapH) / spanCount;
        float left = edgeH + column * (gapH - share);
        float right = share - left;

        outRect.left = Math.round(left);
        outRect.right = Math.round(right);
        outRect.top = Math.round(row == 0 ? edgeV : gapV);
        outRect.bottom = Math.round(row == rows - 1 ? edgeV : 0);
    }

    /** A section header takes the whole row. */
    private static boolean isHeader(GridLayoutManager.SpanSizeLookup lookup, int position, int spanCount) {
        return spanCount > 1 && lookup.getSpanSize(position) == spanCount;
    }
}
