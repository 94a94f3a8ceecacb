/*
 * Draws a text view with its own rounded-rectangle background, optional bold strokes, optional
 * gradient text and up to four icons placed around the text. All of these come from styled
 * attributes, which the constructor reads once by their index in the TextViewBg array. In state
 * mode 2, a click toggles the selected state. That swaps the text colour and the icon set, and the
 * StateListDrawable switches the background. onDraw shifts the canvas so the text and icons are
 * centred as a group. It then draws the text and, still in the shifted canvas, the icons at
 * offsets taken from the measured text width.
 */
package com.mellafen.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.mellafen.android.R;

import io.rong.callkit.newface.utils.LogUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TextViewBg extends AppCompatTextView implements View.OnClickListener {

    @Retention(RetentionPolicy.SOURCE)
    public @interface DrawGravity {
    }

    /**
     * Indicates that the {@link TextViewBg}' drawable will be placed at the left of the text.
     */
    public static final int LEFT = 0;
    /**
     * Indicates that the {@link TextViewBg}' drawable will be placed at the top of the text.
     */
    public static final int TOP = 1;
    /**
     * Indicates that the {@link TextViewBg}' drawable will be placed at the right of the text.
     */
    public static final int RIGHT = 2;
    /**
     * Indicates that the {@link TextViewBg}' drawable will be placed at the bottom of the text.
     */
    public static final int BOTTOM = 3;

    /**
     * Icon heights in pixels, one per side, indexed by LEFT, TOP, RIGHT and BOTTOM; the default of
     * 0 gives empty bounds.
     */
    private int[] heights;
    /**
     * Icon widths in pixels with the same indexing; they drive both icon bounds and the text shift
     * in translateText.
     */
    private int[] widths;
    /**
     * Set only at construction, from the unselected icons in the attributes; while false, onDraw
     * neither shifts the text nor draws icons.
     */
    private boolean isSetDrawable = false;
    private boolean isTextGradient;

    private int sStrokeWidth;
    /**
     * 文本加粗的大小
     */
    private float boldWidth;

    private int sStrokeColor;
    private int shapeBg;
    /**
     * 圆角度数
     */
    private int radiusBg;
    private int sSolidColor;
    private int sTextColor;

    /**
     * Icons shown while selected; any side left null here disappears on selection.
     */
    private Drawable[] sDrawables;

    private int uStrokeWidth;
    private int uStrokeColor;
    private int uSolidColor;
    private int uTextColor;
    /**
     * Icons shown while unselected; after initialization this is the same array object as
     * drawables, so writing to one changes the other.
     */
    private Drawable[] uDrawables;
    /**
     * 状态数
     * 0表示不使用，1表示使用普通状态的，2表示使用选择状态的
     */
    private int stateNum;
    /**
     * Icons currently drawn; onClick points this at sDrawables or uDrawables.
     */
    private Drawable[] drawables;


    public TextViewBg(Context context) {
        this(context, null);
    }

    public TextViewBg(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextViewBg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewBg);
        if (typedArray != null) {
            // Read before initTextViewBg because setTextViewParams, called from there, applies the
            // bold stroke from this value.
            boldWidth = typedArray.getFloat(0, 0);
            initTextViewBg(typedArray, context);
            initTextViewDrawable(typedArray);
            // Recycled only after both init methods, since both read from the array.
            typedArray.recycle();
        }
    }

    @Override
    public void onClick(View v) {
        // The background is not set here: the StateListDrawable from mode 2 follows setSelected on
        // its own.
        if (isSelected()) {
            setSelected(false);
            setTextColor(uTextColor);
            if (isSetDrawable) {
                drawables = uDrawables;
                invalidate();
            }
        } else {
            setSelected(true);
            setTextColor(sTextColor);
            if (isSetDrawable) {
                drawables = sDrawables;
                invalidate();
            }
        }
    }

    private void initTextViewBg(TypedArray typedArray, Context context) {
        //圆角度数
        radiusBg = typedArray.getDimensionPixelSize(8, 10);

        // A colour of 0 means "no fill" to the state drawables, so a fully transparent fill cannot
        // be chosen apart from none.
        sSolidColor = typedArray.getColor(15, 0);
        uSolidColor = typedArray.getColor(25, 0);

        sTextColor = typedArray.getColor(18, Color.parseColor("#333333"));
        uTextColor = typedArray.getColor(28, Color.parseColor("#333333"));

        sStrokeWidth = typedArray.getDimensionPixelSize(17, 0);
        uStrokeWidth = typedArray.getDimensionPixelSize(27, 0);
        //描边颜色
        sStrokeColor = typedArray.getColor(16, Color.parseColor("#333333"));
        uStrokeColor = typedArray.getColor(26, Color.parseColor("#333333"));

        // Only mode 2 makes clicks toggle selection; modes 0 and 1 never change colours or icons
        // on click.
        stateNum = typedArray.getInt(20, 0);
        if (stateNum == 2) {
            setOnClickListener(this);
        }

        isTextGradient = typedArray.getBoolean(4, false);

        // Runs last because it needs stateNum, the colours and boldWidth already read.
        setTextViewParams();
    }

    private void initTextViewDrawable(TypedArray typedArray) {
        this.drawables = new Drawable[4];
        sDrawables = new Drawable[4];
        uDrawables = new Drawable[4];

        this.widths = new int[4];
        this.heights = new int[4];

        // Any gravity other than exactly START|TOP becomes CENTER, because the icon positions are
        // computed around the view's centre.
        if (getGravity() != (Gravity.START | Gravity.TOP)) {
            setGravity(Gravity.CENTER);
        }
        //左上右下
        this.drawables[LEFT] = typedArray.getDrawable(5);
        this.drawables[TOP] = typedArray.getDrawable(22);
        this.drawables[RIGHT] = typedArray.getDrawable(9);
        this.drawables[BOTTOM] = typedArray.getDrawable(1);

        this.widths[LEFT] = typedArray.getDimensionPixelSize(7, 0);
        this.widths[TOP] = typedArray.getDimensionPixelSize(24, 0);
        this.widths[RIGHT] = typedArray.getDimensionPixelSize(11, 0);
        this.widths[BOTTOM] = typedArray.getDimensionPixelSize(3, 0);

        this.heights[LEFT] = typedArray.getDimensionPixelSize(6, 0);
        this.heights[TOP] = typedArray.getDimensionPixelSize(23, 0);
        this.heights[RIGHT] = typedArray.getDimensionPixelSize(10, 0);
        this.heights[BOTTOM] = typedArray.getDimensionPixelSize(2, 0);

        this.sDrawables[LEFT] = typedArray.getDrawable(13);
        this.sDrawables[TOP] = typedArray.getDrawable(19);
        this.sDrawables[RIGHT] = typedArray.getDrawable(14);
        this.sDrawables[BOTTOM] = typedArray.getDrawable(12);

        // Aliases the unselected set to the initial icons, so the unselected icons have no
        // attributes of their own.
        this.uDrawables = this.drawables;

        // Decided by the unselected icons only; icons given only for the selected state are never
        // drawn when these are all null.
        if (this.drawables[LEFT] == null && this.drawables[TOP] == null
                && this.drawables[RIGHT] == null && this.drawables[BOTTOM] == null) {
            isSetDrawable = false;
        } else isSetDrawable = true;
    }

    private void setTextViewParams() {
        // state num
        switch (stateNum) {
            // Mode 0 keeps whatever background the layout or style set.
            case 0:
                break;
            case 1:
                setBackground(getNoramlState());
                break;
            case 2:
                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{android.R.attr.state_selected}, getSelectedState());
                // The negative state id matches whenever the view is not selected, so this entry
                // serves as the fallback.
                drawable.addState(new int[]{-android.R.attr.state_selected}, getNoramlState());
                setBackground(drawable);
                break;
            default:
                break;
        }
        //加粗字体
        if (boldWidth != 0) {
            // FILL_AND_STROKE adds a stroke of this width around each glyph, which thickens the
            // text.
            getPaint().setStrokeWidth(boldWidth);
            getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        }
    }

    /**
     * 正常状态
     */
    private GradientDrawable getNoramlState() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The fill is applied only if a colour was given; the stroke is added only for a positive
        // width.
        if (uSolidColor != 0) {
            drawable.setColor(uSolidColor);
        }
        drawable.setCornerRadius(radiusBg);
        if (uStrokeWidth > 0) {
            drawable.setStroke(uStrokeWidth, uStrokeColor);
        }
        return drawable;
    }

    /**
     * 选择状态
     */
    private GradientDrawable getSelectedState() {
        // Same shape as the normal state, built from the selected colours and stroke width.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        if (sSolidColor != 0) {
            drawable.setColor(sSolidColor);
        }
        drawable.setCornerRadius(radiusBg);
        if (sStrokeWidth > 0) {
            drawable.setStroke(sStrokeWidth, sStrokeColor);
        }
        return drawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        LogUtils.i("onDraw");
        // The translation happens before super.onDraw so the text itself moves; it is not undone,
        // so the icons are placed in the shifted canvas too.
        if (isSetDrawable)
            translateText(canvas, getCompoundDrawablePadding());

        super.onDraw(canvas);

        //渐变色
        if (isTextGradient) {
            // The size and shader set here take effect on the next draw, not on the text just
            // drawn.
            setTextGradient();
        }

        if (isSetDrawable) {
            setTextViewDrawable(canvas, getCompoundDrawablePadding());
        }
    }

    /**
     * 设置Drawable相关的样式
     */
    private void setTextViewDrawable(Canvas canvas, int drawablePadding) {
        // The division happens in int before the float assignment. Example: width 200 with left
        // padding 10 and right 0 gives 210 / 2 = 105.
        float centerX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2;
        float centerY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2;

        // Half the width of the text, or of the hint when the text is empty; 1 when both are empty.
        float textWidth = 1;
        if (!TextUtils.isEmpty(getText()) || !TextUtils.isEmpty(getHint())) {
            String shownText = (getText().toString().isEmpty() ? getHint() : getText()).toString();
            textWidth = getPaint().measureText(shownText) / 2;
        }
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        // Half the line height from ascent to descent, used to space the top and bottom icons away
        // from the text.
        float textHeight = (fm.descent - fm.ascent) / 2;

        if (this.drawables[LEFT] != null) {
            // The drawable's right edge ends drawablePadding before the text's left edge. Example:
            // centerX 105, padding 8, half text 30, width 24 gives l = 43.
            int l = (int) (centerX - drawablePadding - textWidth - widths[LEFT]);
            int t = (int) (centerY - heights[LEFT] / 2);
            this.drawables[LEFT].setBounds(l, t, l + widths[LEFT], t + heights[LEFT]);
            canvas.save();
            this.drawables[LEFT].draw(canvas);
            canvas.restore();
        }
        if (this.drawables[RIGHT] != null) {
            // The left edge starts drawablePadding after the text's right edge. Example: centerX
            // 105, half text 30, padding 8 gives l = 143.
            int l = (int) (centerX + textWidth + drawablePadding);
            int t = (int) (centerY - heights[RIGHT] / 2);
            this.drawables[RIGHT].setBounds(l, t, l + widths[RIGHT], t + heights[RIGHT]);
            canvas.save();
            this.drawables[RIGHT].draw(canvas);
            canvas.restore();
        }
        if (this.drawables[TOP] != null) {
            int l = (int) (centerX - widths[TOP] / 2);
            // Here t is the icon's bottom edge. Example: centerY 50, half height 10, padding 8
            // gives t = 32, so a 24 px icon spans 8 to 32.
            int t = (int) (centerY - textHeight - drawablePadding);
            this.drawables[TOP].setBounds(l, t - heights[TOP], l + widths[TOP], t);
            canvas.save();
            this.drawables[TOP].draw(canvas);
            canvas.restore();
        }
        if (this.drawables[BOTTOM] != null) {
            int l = (int) (centerX - widths[BOTTOM] / 2);
            // Here t is the icon's top edge, placed drawablePadding below the text's lower
            // half-height.
            int t = (int) (centerY + textHeight + drawablePadding);
            this.drawables[BOTTOM].setBounds(l, t, l + widths[BOTTOM], t + heights[BOTTOM]);
            canvas.save();
            this.drawables[BOTTOM].draw(canvas);
            canvas.restore();
        }

    }


    /**
     * 画布移动 根据drawables的位置改变canvas画布移动的位置
     */
    private void translateText(Canvas canvas, int drawablePadding) {
        // Shifts the text opposite to the icons so that text and icons are centred together.
        // Example: a left icon only, 24 px wide with padding 8, gives x = 16. Left and right icons
        // of 24 and 16 px give x = 4.
        int x = 0, y = 0;
        if (drawables[LEFT] != null && drawables[RIGHT] != null) {
            x = (widths[LEFT] - widths[RIGHT]) / 2;
        } else if (drawables[LEFT] != null) {
            x = (widths[LEFT] + drawablePadding) / 2;
        } else if (drawables[RIGHT] != null) {
            x = -(widths[RIGHT] + drawablePadding) / 2;
        }
        if (drawables[TOP] != null && drawables[BOTTOM] != null) {
            y = (heights[TOP] - heights[BOTTOM]) / 2;
        } else if (drawables[TOP] != null) {
            y = (heights[TOP] + drawablePadding) / 2;
        } else if (drawables[BOTTOM] != null) {
            y = -(heights[BOTTOM] + drawablePadding) / 2;
        }
        canvas.translate(x, y);
    }

    /**
     * 设置字体渐变效果
     */
    public void setTextGradient() {
        // setTextSize(float) uses sp units. Selected text gets size 20 and a two-colour horizontal
        // gradient across the measured width. Unselected text gets size 15 and a single flat
        // colour.
        Rect bounds = new Rect();
        Paint paint = getPaint();
        int measuredWidth = getMeasuredWidth();
        if (isSelected()) {
            setTextSize(20);
            String text = getText().toString();
            paint.getTextBounds(text, 0, text.length(), bounds);
            paint.setShader(new LinearGradient(0, 0, measuredWidth, 0,
                    new int[]{Color.parseColor("#00FFEC"), Color.parseColor("#009CFF")},
                    null, Shader.TileMode.CLAMP));
        } else {
            setTextSize(15);
            String text = getText().toString();
            paint.getTextBounds(text, 0, text.length(), bounds);
            paint.setShader(new LinearGradient(0, 0, measuredWidth, 0,
                    new int[]{Color.parseColor("#333333"), Color.parseColor("#333333")},
                    null, Shader.TileMode.REPEAT));
        }
    }

    public void setDrawableLeft(Drawable drawable) {
        // This replaces the icon in whichever set is current. In mode 2 the same icon also goes
        // into the unselected set. It does not change isSetDrawable, so nothing is drawn if the
        // attributes supplied no icons.
        this.drawables[LEFT] = drawable;
        if (stateNum == 2) {
            this.uDrawables[LEFT] = drawable;
        }
        invalidate();
    }

    public void setDrawableLeft(int ids) {
        // Loads the drawable from a resource id.
        Drawable drawable = getResources().getDrawable(ids);
        setDrawableLeft(drawable);
    }

}
