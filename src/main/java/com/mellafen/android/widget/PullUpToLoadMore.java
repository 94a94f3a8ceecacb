/*
 * Lays its children out one below another, each exactly as large as the layout, and shows one page
 * by scrolling the layout itself to currentPage * height. onInterceptTouchEvent takes a gesture
 * away from the children only when the shown page cannot scroll any further in the direction of
 * the pull. onTouchEvent then follows the finger, staying within one page of the current one. On
 * release, showPage starts a Scroller animation, computeScroll steps it frame by frame, and the
 * listener is told when the page changes.
 */
package com.mellafen.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Two full-height pages stacked vertically (two scrolling children). Pulling up at the end of
 * the first page moves to the second; pulling down at the top of the second moves back. The
 * listener set with setOnPageListener is told the page shown after each move: 0 first, 1 second.
 */
public class PullUpToLoadMore extends ViewGroup {

    /**
     * Length of the page-settling animation, in milliseconds.
     */
    private static final int DURATION = 300;

    private final Scroller scroller;
    private final int touchSlop;
    /**
     * Index of the page shown; its resting scroll position is currentPage * getHeight().
     */
    private int currentPage;
    /**
     * Where the gesture started, used for the touch slop test.
     */
    private float downY;
    /**
     * Last finger position, so onTouchEvent scrolls by the step since the previous event.
     */
    private float lastY;
    /**
     * Becomes true once the gesture is taken over; returning it from onInterceptTouchEvent keeps
     * the events here.
     */
    private boolean dragging;
    private OnPageListener listener;

    public PullUpToLoadMore(Context context) {
        this(context, null);
    }

    public PullUpToLoadMore(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullUpToLoadMore(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPageListener(OnPageListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Each child gets exactly the layout's size, whatever its layout params say.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
        // While an animation runs, a layout pass leaves the scroll alone. When idle, it puts the
        // scroll back on the current page, for example after the height changed.
        if (scroller.isFinished()) {
            scrollTo(0, currentPage * getHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With fewer than two children there is no other page to pull to.
        if (getChildCount() < 2) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // A negative dy means the finger moved up. canScrollVertically(1) being false
                // means the first child is already at its end. Example: with a touchSlop of 8, a
                // 10 px upward pull gives dy = -10, which is below -8, so dragging starts.
                if (currentPage == 0 && dy < -touchSlop && !getChildAt(0).canScrollVertically(1)) {
                    dragging = true;
                } else if (currentPage == 1 && dy > touchSlop && !getChildAt(1).canScrollVertically(-1)) {
                    dragging = true;
                }
                // Updated here so the first move handled by onTouchEvent scrolls only by the new
                // step and does not jump.
                lastY = ev.getY();
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Consuming the down event makes the rest of the gesture come to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up gives a positive dy, which raises the scroll position.
                int dy = (int) (lastY - ev.getY());
                lastY = ev.getY();
                // Keeps the scroll within one page of the current one and within the pages that
                // exist. Example: with a height of 1000, two children and page 0, min is 0 and max
                // is min(1000, 1000) = 1000.
                int min = Math.max(0, (currentPage - 1) * getHeight());
                int max = Math.min((getChildCount() - 1) * getHeight(), (currentPage + 1) * getHeight());
                scrollTo(0, Math.max(min, Math.min(max, getScrollY() + dy)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A pull of more than a fifth of the height changes the page.
                int offset = getScrollY() - currentPage * getHeight();
                int page = currentPage;
                // Example: with a height of 1000 the threshold is 200. An offset of 250 moves to
                // the next page, while 150 snaps back to the current one.
                if (offset > getHeight() / 5) {
                    page = currentPage + 1;
                } else if (offset < -getHeight() / 5) {
                    page = currentPage - 1;
                }
                showPage(page);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void showPage(int page) {
        // Distance left to the target page. Example: a scroll of 250 going to page 1 with a height
        // of 1000 gives 750.
        int dy = page * getHeight() - getScrollY();
        scroller.startScroll(0, getScrollY(), 0, dy, DURATION);
        invalidate();
        // Snapping back to the same page still animates but does not notify the listener.
        if (page != currentPage) {
            currentPage = page;
            if (listener != null) {
                listener.onPageChanged(page);
            }
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is true while the animation runs. postInvalidate asks for the next
        // frame, which calls this method again.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    /** Told which page is shown after a move: 0 the first, 1 the second. */
    public interface OnPageListener {
        void onPageChanged(int page);
    }
}
