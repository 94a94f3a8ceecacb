package com.mellafen.android.ui.applyservice.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Picture under the clip frame of ClipImageLayout. A new picture is scaled so that it just covers
 * the clip square and is centred on it; the user can then pinch to zoom (up to four times) and
 * drag it, but never so far that the square shows anything but the picture. clip() returns the
 * part of the picture inside the square.
 */
public class ClipZoomImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private final RectF bounds = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private int horizontalPadding;
    /** True until the current picture has been fitted to the clip square. */
    private boolean needsFit = true;
    private float minScale = 1f;
    private float lastX;
    private float lastY;
    private int lastPointerCount;

    public ClipZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /** Space in pixels left and right of the clip square. */
    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
        needsFit = true;
        fitIfReady();
    }

    /** Makes the next picture start from the fitted, centred position again. */
    public void initScales() {
        needsFit = true;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitIfReady();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            needsFit = true;
        }
        fitIfReady();
    }

    /** The part of the picture inside the clip square, at screen size; null without a picture. */
    public Bitmap clip() {
        Drawable drawable = getDrawable();
        int side = clipSide();
        if (drawable == null || side <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.translate(-clipLeft(side), -clipTop(side));
        canvas.concat(matrix);
        drawable.draw(canvas);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        int count = event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        // A change in the number of fingers restarts the drag from the new centre point.
        if (count != lastPointerCount) {
            lastX = x;
            lastY = y;
            lastPointerCount = count;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                matrix.postTranslate(x - lastX, y - lastY);
                keepSquareCovered();
                setImageMatrix(matrix);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastPointerCount = 0;
                break;
            default:
                break;
        }
        return true;
    }

    private void zoom(float factor, float focusX, float focusY) {
        float scale = currentScale();
        float target = Math.max(minScale, Math.min(scale * factor, minScale * MAX_ZOOM));
        matrix.postScale(target / scale, target / scale, focusX, focusY);
        keepSquareCovered();
        setImageMatrix(matrix);
    }

    private void fitIfReady() {
        Drawable drawable = getDrawable();
        int side = clipSide();
        if (!needsFit || drawable == null || side <= 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        minScale = Math.max((float) side / dw, (float) side / dh);
        matrix.reset();
        matrix.postScale(minScale, minScale);
        matrix.postTranslate((getWidth() - dw * minScale) / 2f, (getHeight() - dh * minScale) / 2f);
        setImageMatrix(matrix);
        needsFit = false;
    }

    /** Moves the picture back so that it covers the whole clip square. */
    private void keepSquareCovered() {
        Drawable drawable = getDrawable();
        int side = clipSide();
        if (drawable == null || side <= 0) {
            return;
        }
        bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        float left = clipLeft(side);
        float top = clipTop(side);
        float dx = 0;
        float dy = 0;
        if (bounds.left > left) {
            dx = left - bounds.left;
        } else if (bounds.right < left + side) {
            dx = left + side - bounds.right;
        }
        if (bounds.top > top) {
            dy = top - bounds.top;
        } else if (bounds.bottom < top + side) {
            dy = top + side - bounds.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    private float currentScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private int clipSide() {
        return Math.min(getWidth() - 2 * horizontalPadding, getHeight());
    }

    private int clipLeft(int side) {
        return (getWidth() - side) / 2;
    }

    private int clipTop(int side) {
        return (getHeight() - side) / 2;
    }
}
