/*
 * A TextView that paints its text with a two-colour linear gradient. setColors stores the two
 * colours and calls invalidate so that onDraw runs again with them.
 */
package com.mellafen.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class GradientTextView extends AppCompatTextView {

    private Rect mTextBound = new Rect();
    private int startColor = Color.BLACK;
    private int endColor = Color.BLACK;

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The superclass draw is not called, so the text is drawn once, on a single line, centred by
     * its measured bounds. For a 200x60 view with 80x20 text bounds, drawing starts at x = 100 -
     * 40 = 60 with the baseline at y = 30 + 10 = 40. The gradient runs from the top-left corner to
     * the bottom-right corner, and a new shader is built on every draw.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        // 获取控件宽度
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();

        // 获取画笔,设置渐变字体颜色
        Paint paint = getPaint();
        String mTipText = getText().toString();
        // 计算TextView文字所占区域宽高
        paint.getTextBounds(mTipText, 0, mTipText.length(), mTextBound);

        // 设置渐变色值
        Shader textShader = new LinearGradient(0, 0, viewWidth, viewHeight,
                new int[]{startColor, endColor}, null, Shader.TileMode.REPEAT);

        paint.setShader(textShader);

        canvas.drawText(mTipText, (getMeasuredWidth() / 2
                        - (mTextBound.width() / 2)),
                (getMeasuredHeight() / 2
                        + (mTextBound.height() / 2)), paint);
    }

    public void setColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        invalidate();
    }
}
