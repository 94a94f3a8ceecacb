/*
 * Sizes a ViewPager to the height of the page registered for its current position, so it can sit
 * inside a vertical scroll container. If that page is shorter, the pager stretches to reach 44 dp
 * above the bottom of the screen. Callers register page views with setObjectForPosition and call
 * resetHeight when the page changes. resetHeight stores the position and writes the height from
 * the last measure into the layout params, which triggers a new measure. setScrollble can turn off
 * touch paging.
 */
package com.mellafen.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.mellafen.android.util.Util;

import io.rong.callkit.newface.utils.LogUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ViewPagerForScrollView extends ViewPager {
    private static final String TAG = "ViewPagerForScrollView";
    /**
     * Keyed by page position; the size checks below assume positions are registered without gaps
     * starting from 0.
     */
    private HashMap<Integer, View> mChildrenViews = new LinkedHashMap<>();
    private int current;
    /**
     * Keeps its last value when no view is registered for current, so the previous height is
     * reused.
     */
    private int height = 0;

    /**
     * Constructor
     *
     * @param context
     */
    public ViewPagerForScrollView(Context context) {
        super(context);
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public ViewPagerForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mChildrenViews.size() > current) {
            View view = mChildrenViews.get(current);
            // An UNSPECIFIED height lets the page report its full content height instead of the
            // space offered.
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = view.getMeasuredHeight();
            LogUtils.i(TAG, "测高: 集合大小：" + mChildrenViews.size() + ",current:" + current + ",高度：" + height);
        }

        // 高度不足时撑满到屏幕底部（预留44dp）
        if (height + getTop() + Util.dp2px(44.0F) < Util.getScreenHeight(getContext())) {
            height = Util.getScreenHeight(getContext()) - getTop() - Util.dp2px(44.0F);
        }
        LogUtils.i(TAG, "top:" + getTop() + ",height:" + height);
        // EXACTLY forces the pager to the computed height whatever the parent offered.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

    }

    /**
     * 重新设置高度
     *
     * @param position
     */
    public void resetHeight(int position) {
        LogUtils.i(TAG, "重新设置高度-->current:" + position);
        // Stored even when no view is registered for this position; the next onMeasure then skips
        // measuring a page.
        current = position;
        if (mChildrenViews.size() > position) {
            // Assumes the parent is a LinearLayout; the layout-params cast relies on it.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
            } else {
                LogUtils.i(TAG, "height:" + height);
                layoutParams.height = height;
            }
            // Requests a layout, so onMeasure runs again with the new current position.
            setLayoutParams(layoutParams);
        }
    }

    public void setObjectForPosition(View view, int position) {
        LogUtils.i(TAG, "添加View:id:" + view.getId() + ",position:" + position);
        // Registering the same position again replaces the earlier view.
        mChildrenViews.put(position, view);
    }

    private boolean scrollble = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollble) {
            LogUtils.i(TAG, "result:true,action:" + event.getAction());
            // Consuming the event without passing it on stops swipes from paging while scrolling
            // is off.
            return true;
        } else {
            boolean result = super.onTouchEvent(event);
            LogUtils.i(TAG, "result:" + result + ",action:" + event.getAction());
            return result;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When scrolling is off, nothing is intercepted, so touches reach the page content.
        return scrollble && super.onInterceptTouchEvent(event);
    }

    public boolean isScrollble() {
        return scrollble;
    }

    public void setScrollble(boolean scrollble) {
        this.scrollble = scrollble;
    }
}
