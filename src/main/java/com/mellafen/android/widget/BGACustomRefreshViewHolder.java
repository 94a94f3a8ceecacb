/*
 * Supplies the pull-to-refresh header for the BGA refresh layout, built from a layout with three
 * stacked images. getRefreshHeaderView inflates the header once and caches the images and the
 * refreshing animation. The state callbacks then choose which single image is visible: ivBegin
 * while pulling and after a refresh ends, ivEnd when releasing would refresh, and the animated
 * ivRefresh while refreshing. Every state method dereferences fields set during inflation, so
 * getRefreshHeaderView must run before any of them.
 */
package com.mellafen.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.mellafen.android.R;

/**
 * 通用的刷新控件实现
 *
 */
public class BGACustomRefreshViewHolder extends BGARefreshViewHolder {

    private ImageView ivBegin;
    private ImageView ivRefresh;
    private ImageView ivEnd;
    private AnimationDrawable ad;
    private AnimationDrawable adBegin;
    private AnimationDrawable adRefresh;
    private AnimationDrawable adEnd;


    public BGACustomRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        super(context, isLoadingMoreEnabled);
    }

    @Override
    public View getRefreshHeaderView() {
        // The null check makes inflation happen once, so repeated calls return the same header and
        // the same cached images.
        if (mRefreshHeaderView == null) {
            mRefreshHeaderView = View.inflate(mContext, R.layout.custom_refresh_header_normal, null);
            mRefreshHeaderView.setBackgroundColor(Color.TRANSPARENT);
            this.ivBegin = (ImageView) mRefreshHeaderView.findViewById(R.id.ivBegin);
            this.ivRefresh = (ImageView) mRefreshHeaderView.findViewById(R.id.ivRefresh);
            this.ivEnd = (ImageView) mRefreshHeaderView.findViewById(R.id.ivEnd);
            // The cast needs the layout to give ivRefresh an AnimationDrawable, such as an
            // animation-list, or it throws ClassCastException on first inflation.
            this.adRefresh = (AnimationDrawable) ivRefresh.getDrawable();
        }
        return mRefreshHeaderView;
    }

    @Override
    public void changeToIdle() {
    }

    @Override
    public void changeToPullDown() {
        // Every state other than refreshing stops the animation so it does not run while hidden.
        // ivBegin is shown so the header is never left empty.
        adRefresh.stop();
        ivRefresh.setVisibility(View.INVISIBLE);
        ivEnd.setVisibility(View.INVISIBLE);
        ivBegin.setVisibility(View.VISIBLE);
        // Only this state sets the header's own visibility, so it is visible again when a new pull
        // starts.
        mRefreshHeaderView.setVisibility(View.VISIBLE);
    }

    @Override
    public void changeToReleaseRefresh() {
        ivBegin.setVisibility(View.INVISIBLE);
        adRefresh.stop();
        ivRefresh.setVisibility(View.INVISIBLE);
        // ivEnd is the only image shown here, signalling that letting go now will start a refresh.
        this.ivEnd.setVisibility(View.VISIBLE);
    }

    @Override
    public void changeToRefreshing() {
        ivBegin.setVisibility(View.INVISIBLE);
        ivEnd.setVisibility(View.INVISIBLE);
        // This is the only state that starts the frame animation; every other state stops it.
        adRefresh.start();
        ivRefresh.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEndRefreshing() {
        // Returns the header to the same image set as pull-down, so the next pull starts from
        // ivBegin.
        adRefresh.stop();
        ivRefresh.setVisibility(View.INVISIBLE);
        ivEnd.setVisibility(View.INVISIBLE);
        ivBegin.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleScale(float scale, int moveYDistance) {
    }
}
