/*
 * Builds a ViewPager whose swipe paging stays off until setSlide(true); pages can still be changed
 * from code. While paging is off, both touch methods return false, so gestures go to the child
 * views or to the parent.
 */
package com.mellafen.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerSlide extends ViewPager {

    private boolean isSlide = false;

    /**
     * Constructor
     *
     * @param context
     */
    public ViewPagerSlide(Context context) {
        super(context);
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public ViewPagerSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlide(boolean isSlide) {
        this.isSlide = isSlide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isSlide && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here means the pager does not claim the down event, so it receives no
        // more events from that gesture.
        return isSlide && super.onTouchEvent(ev);
    }
}
