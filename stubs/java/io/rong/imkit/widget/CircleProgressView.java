// Stand-in for Rong IMKit 2.x's CircleProgressView (io.rong.imkit.widget), written from the app's calls.
package io.rong.imkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A download progress ring (0 to 100). */
public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.WHITE);
    }

    /** Shows the progress; the ring is redrawn at once either way. */
    public void setProgress(int progress, boolean animated) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(3, 3, getWidth() - 3, getHeight() - 3);
        canvas.drawArc(bounds, -90, progress * 360f / 100, false, paint);
    }
}
