/*
 * Draws text that can be thickened after creation: setStrokeWidth switches the view's paint to
 * fill-and-stroke with the given width and requests a redraw. onDraw logs each call and draws as a
 * plain text view.
 */
package com.mellafen.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

import io.rong.callkit.newface.utils.LogUtils;

/**
 * 说明 描边字体 继承原生
 */
public class TextViewStroke extends AppCompatTextView {
    private int strokeWidth;

    public TextViewStroke(Context context) {
        super(context);
    }

    public TextViewStroke(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewStroke(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        LogUtils.i("onDraw");
        super.onDraw(canvas);
    }

    /**
     * 设置描边宽度
     *
     * @param width 描边宽度
     */
    public void setStrokeWidth(float width) {
        LogUtils.i("setStrokeWidth");
        TextPaint paint = getPaint();
        // The width is in pixels and stays on the shared paint for every later draw until it is
        // changed again.
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        invalidate();
    }
}
