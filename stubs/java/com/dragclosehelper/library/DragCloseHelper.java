// Stand-in for DragCloseHelper (com.dragclosehelper.library), written from the app's calls.
package com.dragclosehelper.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Drag-down-to-close for a full-screen viewer: fed the activity's touch events through
 * {@link #handleEvent(MotionEvent)}, it moves and shrinks the content view with a downward drag, fades the
 * parent's background, and on release either reports {@code dragClose} or puts the content back.
 */
public class DragCloseHelper {

    /** Callbacks of a drag. */
    public interface DragCloseListener {
        /** True while the screen wants the touch itself (e.g. a page is scrolling or zoomed). */
        boolean intercept();

        void dragStart();

        /** {@code percent} goes from 1 (not moved) down as the content is dragged away. */
        void dragging(float percent);

        void dragCancel();

        /** The drag went far enough: the screen should close ({@code true}: the content was animated). */
        void dragClose(boolean smoothAnim);
    }

    private static final float CLOSE_FRACTION = 0.2f;
    private static final float MIN_SCALE = 0.4f;

    private final int touchSlop;
    private View parentV;
    private View childV;
    private DragCloseListener listener;
    private float downX;
    private float downY;
    private boolean dragging;
    private boolean ignoring;

    public DragCloseHelper(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** {@code parentV}: the screen's root, whose background fades; {@code childV}: the view that moves. */
    public void setDragCloseViews(View parentV, View childV) {
        this.parentV = parentV;
        this.childV = childV;
    }

    public void setDragCloseListener(DragCloseListener listener) {
        this.listener = listener;
    }

    /** Returns true when the event was used by the drag and must not be dispatched further. */
    public boolean handleEvent(MotionEvent event) {
        if (parentV == null || childV == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                ignoring = false;
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!dragging) {
                    ignoring = true;
                }
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (ignoring || (listener != null && !dragging && listener.intercept())) {
                    ignoring = true;
                    return false;
                }
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (!dragging) {
                    if (dy > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                        dragging = true;
                        cancelChildren(event);
                        if (listener != null) {
                            listener.dragStart();
                        }
                    } else {
                        return false;
                    }
                }
                moveTo(dx, dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                float distance = event.getRawY() - downY;
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && distance > parentV.getHeight() * CLOSE_FRACTION) {
                    if (listener != null) {
                        listener.dragClose(true);
                    }
                } else {
                    restore();
                }
                return true;
            default:
                return dragging;
        }
    }

    private void cancelChildren(MotionEvent event) {
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        parentV.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void moveTo(float dx, float dy) {
        float height = Math.max(1, parentV.getHeight());
        float percent = Math.max(0f, Math.min(1f, 1f - Math.max(0f, dy) / height));
        float scale = Math.max(MIN_SCALE, percent);
        childV.setTranslationX(dx);
        childV.setTranslationY(dy);
        childV.setScaleX(scale);
        childV.setScaleY(scale);
        setBackgroundAlpha((int) (255 * percent));
        if (listener != null) {
            listener.dragging(percent);
        }
    }

    private void restore() {
        childV.animate().translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(200).start();
        setBackgroundAlpha(255);
        if (listener != null) {
            listener.dragCancel();
        }
    }

    private void setBackgroundAlpha(int alpha) {
        Drawable background = parentV.getBackground();
        if (background != null) {
            background.mutate().setAlpha(alpha);
        }
    }
}
