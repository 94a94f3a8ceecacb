// Stand-in for xwc ShapeView (com.github.xwc.view), written from the app's calls.
package com.github.xwc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A container drawn clipped to a pill shape (corner radius half its height) that dims while pressed and
 * reports clicks through {@link onShapeClickListener}.
 */
public class Shape extends FrameLayout {

    /** Receives a click on the shape. */
    public interface onShapeClickListener {
        void onClick(View view);
    }

    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public Shape(Context context) {
        this(context, null);
    }

    public Shape(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Shape(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public void setOnShapeClickListener(final onShapeClickListener listener) {
        if (listener == null) {
            setOnClickListener(null);
            return;
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
        clip.reset();
        clip.addRoundRect(bounds, h / 2f, h / 2f, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(clip);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() ? 0.7f : 1f);
    }
}
