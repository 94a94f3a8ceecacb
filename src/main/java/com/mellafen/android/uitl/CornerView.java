/*
 * Clips a FrameLayout's children to a rectangle with 8 dp corners. The path is rebuilt whenever
 * the size changes. dispatchDraw applies the path only while the children draw, so the layout's
 * own background is not clipped.
 */
package com.mellafen.android.uitl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** FrameLayout that clips its children to rounded corners (the video editor's preview). */
public class CornerView extends FrameLayout {

    private final Path path = new Path();
    private final float radius;

    public CornerView(Context context) {
        this(context, null);
    }

    public CornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The corner size is converted from dp to pixels; at density 2 it is 16 px.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        path.reset();
        path.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The clip is undone after the children draw, so it does not affect later drawing on the
        // canvas.
        int save = canvas.save();
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
