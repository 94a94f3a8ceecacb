// Stand-in for FlowViewHorizontal (com.xyz.step), written from the app's calls.
package com.xyz.step;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A horizontal step bar: {@code total} dots joined by a line, the first {@code progress} of them (and
 * the line up to the last) highlighted, with a title under each dot and an optional time above it.
 */
public class FlowViewHorizontal extends View {

    private static final int DONE_COLOR = Color.parseColor("#ED90A3");
    private static final int TODO_COLOR = Color.parseColor("#CCCCCC");
    private static final int TEXT_COLOR = Color.parseColor("#666666");

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float gap;

    private int progress;
    private int total;
    private String[] titles;
    private String[] times;

    public FlowViewHorizontal(Context context) {
        this(context, null);
    }

    public FlowViewHorizontal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowViewHorizontal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dotRadius = dp(5);
        gap = dp(6);
        linePaint.setStrokeWidth(dp(2));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(TEXT_COLOR);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Shows {@code progress} of {@code total} steps done; {@code titles} label the steps below the dots and
     * {@code times} above them (either may be null).
     */
    public void setProgress(int progress, int total, String[] titles, String[] times) {
        this.progress = progress;
        this.total = total;
        this.titles = titles;
        this.times = times;
        requestLayout();
        invalidate();
    }

    private float textHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float height = getPaddingTop() + getPaddingBottom() + 2 * dotRadius + 2 * (gap + textHeight());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) Math.ceil(height), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (total <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float slot = width / total;
        float centerY = getPaddingTop() + textHeight() + gap + dotRadius;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = 0; i < total; i++) {
            float x = left + slot * i + slot / 2;
            boolean done = i < progress;
            if (i < total - 1) {
                linePaint.setColor(i + 1 < progress ? DONE_COLOR : TODO_COLOR);
                canvas.drawLine(x + dotRadius, centerY, x + slot - dotRadius, centerY, linePaint);
            }
            dotPaint.setColor(done ? DONE_COLOR : TODO_COLOR);
            canvas.drawCircle(x, centerY, dotRadius, dotPaint);
            textPaint.setColor(done ? DONE_COLOR : TEXT_COLOR);
            if (times != null && i < times.length && times[i] != null) {
                canvas.drawText(times[i], x, centerY - dotRadius - gap - fm.descent, textPaint);
            }
            if (titles != null && i < titles.length && titles[i] != null) {
                canvas.drawText(titles[i], x, centerY + dotRadius + gap - fm.ascent, textPaint);
            }
        }
    }
}
