package com.mellafen.android.ui.applyservice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * The frame drawn over ClipZoomImageView: the square that will be clipped stays clear, the area
 * around it is shaded and the square gets a white border. The square is placed exactly as
 * ClipZoomImageView places it (same horizontal padding, centred vertically).
 */
public class ClipImageBorderView extends View {
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int horizontalPadding;

    public ClipImageBorderView(Context context) {
        super(context);
        shadePaint.setColor(Color.parseColor("#aa000000"));
        shadePaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
    }

    /** Space in pixels left and right of the clip square. */
    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int side = Math.min(width - 2 * horizontalPadding, height);
        if (side <= 0) {
            return;
        }
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        int right = left + side;
        int bottom = top + side;
        canvas.drawRect(0, 0, width, top, shadePaint);
        canvas.drawRect(0, bottom, width, height, shadePaint);
        canvas.drawRect(0, top, left, bottom, shadePaint);
        canvas.drawRect(right, top, width, bottom, shadePaint);
        canvas.drawRect(left, top, right, bottom, borderPaint);
    }
}
