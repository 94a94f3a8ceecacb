// Stand-in for AndroidPicker (cn.qqtheme.framework), written from the app's calls.
package cn.qqtheme.framework.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Vertical wheel of text items: the selected item sits in the middle between two divider lines,
 * with offset items visible above and below. Dragging, flinging or tapping an item moves the
 * wheel; when it settles on a new item the listener hears its index.
 */
public class WheelView extends View {

    /** Receives the index of the item the wheel settled on. */
    public interface OnItemSelectListener {
        void onSelected(int index);
    }

    /** Look of the two lines around the selected item. */
    public static class DividerConfig {
        private int color = 0xFF83CDE6;
        private int alpha = 220;
        private float ratio = 0.1f;
        private float thick = 2f;

        public DividerConfig() {
        }

        public void setColor(int color) {
            this.color = color;
        }

        /** 0..255. */
        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        /** Share of the width left free at each end of a line. */
        public void setRatio(float ratio) {
            this.ratio = ratio;
        }

        /** Line thickness in pixels. */
        public void setThick(float thick) {
            this.thick = thick;
        }
    }

    private final List<String> items = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private DividerConfig dividerConfig = new DividerConfig();
    private OnItemSelectListener listener;
    private int textColor = 0xFF0288CE;
    private int offset = 3;
    private boolean cycle = true;
    private int selectedIndex;
    /** Wheel position in items: selectedIndex plus the part dragged so far. */
    private float position;
    private float downY;
    private float lastY;
    private boolean dragging;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16);
    }

    /** Replaces the items and selects index (clamped to the list). */
    public void setItems(String[] items, int index) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(Arrays.asList(items));
        }
        setSelectedIndex(index);
        requestLayout();
    }

    /** Selects an item without telling the listener. */
    public void setSelectedIndex(int index) {
        if (animator != null) {
            animator.cancel();
        }
        selectedIndex = items.isEmpty() ? 0 : Math.max(0, Math.min(index, items.size() - 1));
        position = selectedIndex;
        invalidate();
    }

    /** true: the wheel stops at its first and last item; false: it wraps around. */
    public void setCycleDisable(boolean cycleDisable) {
        cycle = !cycleDisable;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    /** Number of items visible above and below the selected one. */
    public void setOffset(int offset) {
        this.offset = Math.max(1, offset);
        requestLayout();
    }

    public void setDividerConfig(DividerConfig config) {
        dividerConfig = config == null ? new DividerConfig() : config;
        invalidate();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return textPaint.getTextSize() * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (String item : items) {
            widest = Math.max(widest, textPaint.measureText(item));
        }
        int wantWidth = (int) widest + getPaddingLeft() + getPaddingRight() + (int) textPaint.getTextSize() * 2;
        int wantHeight = (int) (itemHeight() * (offset * 2 + 1)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec), resolveSize(wantHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = items.size();
        float itemHeight = itemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        if (count > 0) {
            int base = (int) Math.floor(position);
            float fraction = position - base;
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
            for (int row = -offset - 1; row <= offset + 1; row++) {
                int index = base + row;
                if (cycle) {
                    index = ((index % count) + count) % count;
                } else if (index < 0 || index >= count) {
                    continue;
                }
                float distance = row - fraction;
                float y = centerY + distance * itemHeight;
                float fade = 1f - Math.min(1f, Math.abs(distance) / (offset + 1));
                textPaint.setColor(textColor);
                textPaint.setAlpha((int) (Color.alpha(textColor) * (0.25f + 0.75f * fade)));
                canvas.drawText(items.get(index), centerX, y + baselineShift, textPaint);
            }
        }
        DividerConfig config = dividerConfig;
        dividerPaint.setColor(config.color);
        dividerPaint.setAlpha(config.alpha);
        dividerPaint.setStrokeWidth(config.thick);
        float left = getWidth() * config.ratio;
        float right = getWidth() - left;
        canvas.drawLine(left, centerY - itemHeight / 2f, right, centerY - itemHeight / 2f, dividerPaint);
        canvas.drawLine(left, centerY + itemHeight / 2f, right, centerY + itemHeight / 2f, dividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (animator != null) {
                    animator.cancel();
                }
                downY = event.getY();
                lastY = downY;
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    position = clamp(position - (event.getY() - lastY) / itemHeight());
                    invalidate();
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float target;
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getYVelocity();
                    target = Math.round(clamp(position - velocity * 0.3f / itemHeight()));
                } else {
                    // A tap on an item above or below the middle moves it to the middle.
                    int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight());
                    target = clamp(selectedIndex + rows);
                }
                settle(target);
                releaseTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                settle(Math.round(position));
                releaseTracker();
                return true;
            default:
                return true;
        }
    }

    private void releaseTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private float clamp(float value) {
        if (cycle) {
            return value;
        }
        return Math.max(0, Math.min(value, items.size() - 1));
    }

    /** Animates the wheel to a whole item, then reports it if it changed. */
    private void settle(final float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(position, target);
        animator.setDuration((long) Math.min(600, 120 + Math.abs(target - position) * 40));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    select(Math.round(target));
                }
            }
        });
        animator.start();
    }

    private void select(int rawIndex) {
        int count = items.size();
        int index = ((rawIndex % count) + count) % count;
        boolean changed = index != selectedIndex;
        selectedIndex = index;
        position = index;
        invalidate();
        if (changed && listener != null) {
            listener.onSelected(index);
        }
    }
}
