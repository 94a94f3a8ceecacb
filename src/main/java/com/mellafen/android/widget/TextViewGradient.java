/*
 * Draws text with a fixed size of 26, a 1.3 px fill-and-stroke for thicker glyphs, and a vertical
 * colour gradient running from the top to the measured height. The paint is reconfigured after
 * every super.onDraw, so those settings apply from the following draw onward. setLinearGradient
 * only requests a redraw, which reapplies them.
 */
package com.mellafen.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import io.rong.callkit.newface.utils.LogUtils;

/**
 * 说明 描边字体 继承原生
 */
public class TextViewGradient extends AppCompatTextView {
    private boolean isTabSelected = true;

    public TextViewGradient(Context context) {
        super(context);
    }

    public TextViewGradient(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewGradient(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        LogUtils.i("onDraw");
        super.onDraw(canvas);
        setTextCustomUI();
    }

    public void setLinearGradient() {
        invalidate();
    }

    /**
     * Changes the view's shared paint and text size, so the settings persist on the paint between
     * draws.
     */
    private void setTextCustomUI() {
        Rect bounds = new Rect();
        Paint paint = getPaint();
        paint.setStrokeWidth(1.3f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        String text = getText().toString();
        setTextSize(26);
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The gradient spans 0 to the measured height; with REPEAT, it tiles again past that
        // height.
        paint.setShader(new LinearGradient(0, 0, 0, this.getMeasuredHeight(),
                new int[]{0xff6edbff, 0xff5a9cff}, null, Shader.TileMode.REPEAT));
    }
}
