/*
 * Draws the image as a circle whose diameter is the smaller side of the padded content area,
 * centred in it. onDraw gets a bitmap from the drawable, scales it to cover that square, centres
 * it with a shader matrix and fills the circle with it. With no bitmap or no room, it falls back
 * to ImageView's normal drawing. Non-bitmap drawables are rendered once into a bitmap, which is
 * reused while the same drawable stays set.
 */
package com.mellafen.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image centre-cropped into a circle (avatars).
 */
public class RoundImageViewMain extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private Drawable cachedDrawable;
    private Bitmap cachedBitmap;

    public RoundImageViewMain(Context context) {
        super(context);
    }

    public RoundImageViewMain(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageViewMain(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        Bitmap bitmap = getBitmap(getDrawable(), width, height);
        if (bitmap == null || width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        float size = Math.min(width, height);
        // The larger of the two scales makes the bitmap cover the circle on both axes. Example: a
        // 100x100 content area and a 200x400 bitmap give scale max(0.5, 0.25) = 0.5. The bitmap is
        // drawn at 100x200 and overhangs the area by 50 above and below.
        float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        matrix.setScale(scale, scale);
        // Scaling comes first and the translation second, so the offset is in view pixels.
        matrix.postTranslate(centerX - bitmap.getWidth() * scale / 2f, centerY - bitmap.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // A new shader each frame picks up a changed drawable or size. The circle's radius is half
        // the smaller side.
        canvas.drawCircle(centerX, centerY, size / 2f, paint);
    }

    /** The drawable as a bitmap; other drawables than bitmaps are drawn once and kept. */
    private Bitmap getBitmap(Drawable drawable, int width, int height) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // A bitmap drawable gives its own bitmap, and the scale in onDraw adapts it to any
            // size.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The cache is matched by identity, so setting a different drawable causes a redraw into a
        // new bitmap.
        if (drawable == cachedDrawable && cachedBitmap != null) {
            return cachedBitmap;
        }
        // A drawable with no intrinsic size, such as a colour, is rendered at the content size. If
        // that is also 0, null is returned and super draws instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        cachedDrawable = drawable;
        cachedBitmap = bitmap;
        return bitmap;
    }
}
