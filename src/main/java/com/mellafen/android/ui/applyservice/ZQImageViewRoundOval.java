package com.mellafen.android.ui.applyservice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * ImageView whose picture is cut to a circle (type 0) or to a rectangle with round corners
 * (type 1, corner radius from setRoundRadius). The cut follows the padding box, so a background
 * stays visible around the picture.
 */
public class ZQImageViewRoundOval extends ImageView {
    private static final int TYPE_CIRCLE = 0;

    private final Path clipPath = new Path();
    private final RectF box = new RectF();
    private int type = TYPE_CIRCLE;
    private int roundRadius;

    public ZQImageViewRoundOval(Context context) {
        super(context);
    }

    /** 0 = circle, 1 = round-cornered rectangle. */
    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    /** Corner radius in pixels, used by type 1. */
    public void setRoundRadius(int roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        box.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (box.width() <= 0 || box.height() <= 0) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        if (type == TYPE_CIRCLE) {
            float radius = Math.min(box.width(), box.height()) / 2f;
            clipPath.addCircle(box.centerX(), box.centerY(), radius, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(box, roundRadius, roundRadius, Path.Direction.CW);
        }
        int saved = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
