package com.mellafen.android.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.AbsListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

/**
 * BGARefreshLayout whose load-more can be switched off, e.g. while a collapsing app bar above the
 * list is still moving.
 */
public class MyRefreshLayout extends BGARefreshLayout {

    private boolean loadMore = true;

    public MyRefreshLayout(Context context) {
        super(context);
    }

    public MyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** false: reaching the end of the list does not load the next page. */
    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    @Override
    public boolean shouldHandleRecyclerViewLoadingMore(RecyclerView recyclerView) {
        return loadMore && super.shouldHandleRecyclerViewLoadingMore(recyclerView);
    }

    @Override
    public boolean shouldHandleAbsListViewLoadingMore(AbsListView absListView) {
        return loadMore && super.shouldHandleAbsListViewLoadingMore(absListView);
    }

    @Override
    public void beginLoadingMore() {
        if (loadMore) {
            super.beginLoadingMore();
        }
    }
}
