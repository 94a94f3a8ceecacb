/*
 * Passes each scroll position change of the ScrollView on to one optional listener, after the
 * superclass has handled it.
 */
package com.mellafen.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position changes to a listener.
 */
public class MyScrollView extends ScrollView {

    private MyScrollListener myScrollListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces any earlier listener. Passing null stops the reports.
     */
    public void setMyScrollListener(MyScrollListener listener) {
        this.myScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so the view's own state is updated before the listener sees
        // the new position. l and t are the new scroll offsets, and oldl and oldt are the previous
        // ones.
        super.onScrollChanged(l, t, oldl, oldt);
        if (myScrollListener != null) {
            myScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface MyScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
