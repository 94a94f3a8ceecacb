/*
 * Glide bitmap transformation that redraws the source through a bitmap shader as a rounded
 * rectangle on a pooled ARGB_8888 bitmap. It then fills the corners chosen in setExceptCorner back
 * in as squares. Radius and the four corner flags form one key string that drives equals, hashCode
 * and the disk cache key, so instances with the same settings share cached results. Changing a
 * flag after use changes the key as well as the drawing.
 */
package com.mellafen.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the corners of a bitmap with a radius in pixels; corners
 * named in setExceptCorner stay square. Used after CenterCrop.
 */
public class CornerTransform extends BitmapTransformation {

    private static final String ID = "com.mellafen.android.util.CornerTransform";

    private final float radius;
    private boolean exceptLeftTop;
    private boolean exceptRightTop;
    private boolean exceptLeftBottom;
    private boolean exceptRightBottom;

    public CornerTransform(Context context, float radius) {
        this.radius = radius;
    }

    /**
     * Corners passed as true are left square. For example (false, false, true, true) rounds only
     * the two top corners.
     */
    public void setExceptCorner(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        this.exceptLeftTop = leftTop;
        this.exceptRightTop = rightTop;
        this.exceptLeftBottom = leftBottom;
        this.exceptRightBottom = rightBottom;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The output keeps the source size and outWidth and outHeight are not used, so any sizing
        // comes from an earlier transformation. Alpha is turned on so the cut-away corners stay
        // transparent.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With CLAMP and no shader matrix, the source maps pixel for pixel onto the output at the
        // same coordinates.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // Square corners are painted over the rounded ones.
        if (exceptLeftTop) {
            // The same shader paint draws the square, so the corner gets the source's own pixels
            // rather than a flat colour. For example, radius 20 on a 200x100 bitmap fills 0 to 20
            // in both directions at the top left.
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if (exceptRightTop) {
            canvas.drawRect(width - radius, 0, width, radius, paint);
        }
        if (exceptLeftBottom) {
            canvas.drawRect(0, height - radius, radius, height, paint);
        }
        if (exceptRightBottom) {
            canvas.drawRect(width - radius, height - radius, width, height, paint);
        }
        // Detaches the canvas from the result before the bitmap is returned.
        canvas.setBitmap(null);
        return result;
    }

    private String key() {
        // Example: radius 12 with only the bottom corners excepted gives ID +
        // "12.0falsefalsetruetrue".
        return ID + radius + exceptLeftTop + exceptRightTop + exceptLeftBottom + exceptRightBottom;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornerTransform && key().equals(((CornerTransform) o).key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Uses the UTF-8 bytes of the same key, so a changed radius or flag gives a different disk
        // cache entry.
        messageDigest.update(key().getBytes(Charset.forName("UTF-8")));
    }
}
