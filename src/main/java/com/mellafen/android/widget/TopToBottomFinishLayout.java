/*
 * Lets a bottom sheet be dragged down and dismissed. onInterceptTouchEvent takes a gesture from
 * the children once it becomes a downward pull. onTouchEvent moves the content by scrolling the
 * layout to a negative y. On release, the Scroller animates the content either off the bottom edge
 * or back to 0, and computeScroll steps that animation and calls the finish listener when the
 * slide-out ends.
 */
package com.mellafen.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * Layout of a bottom sheet that the user can drag down to close: released past a third of its
 * height it slides out and calls OnFinishListener.onFinish(), otherwise it slides back.
 */
public class TopToBottomFinishLayout extends RelativeLayout {

    private static final int DURATION = 250;

    private final Scroller scroller;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;
    /**
     * Set by the release that starts the slide-out and never cleared, so every later touch is
     * swallowed.
     */
    private boolean finishing;
    private OnFinishListener onFinishListener;

    public TopToBottomFinishLayout(Context context) {
        this(context, null);
    }

    public TopToBottomFinishLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopToBottomFinishLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Only a mainly vertical pull downwards starts dragging; taps reach the children.
                if (dy > touchSlop && dy > Math.abs(ev.getX() - downX)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Once this returns true, the rest of the gesture comes to onTouchEvent and the child that
        // held it gets ACTION_CANCEL.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (finishing) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down event. Returning true makes the following
                // moves arrive here.
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The offset is measured from the down point, and upward movement is clamped to 0
                // so the sheet never rises above its place. Example: a finger 120 px below downY
                // gives a scrollY of -120, which draws the content 120 px lower.
                int offset = (int) Math.max(0, ev.getY() - downY);
                scrollTo(0, -offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Example: with a height of 900 the threshold is 300. A pull of 400 px means
                // -(-400) = 400, which is above 300, so the sheet finishes.
                if (-getScrollY() > getHeight() / 3) {
                    finishing = true;
                    // Animates from the current scrollY to -getHeight(). Example: from -400 the
                    // distance is -900 + 400 = -500, which leaves the content fully below the
                    // view.
                    scroller.startScroll(0, getScrollY(), 0, -getHeight() - getScrollY(), DURATION);
                } else {
                    // Scrolls back to 0, the sheet's resting place.
                    scroller.startScroll(0, getScrollY(), 0, -getScrollY(), DURATION);
                }
                // Invalidating starts the computeScroll cycle that steps the animation.
                invalidate();
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            // isFinished turns true on the last animation step, so onFinish runs once the content
            // has reached -getHeight(), and only for a slide-out.
            if (scroller.isFinished() && finishing && onFinishListener != null) {
                onFinishListener.onFinish();
            }
        }
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
