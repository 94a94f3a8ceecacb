/*
 * A RelativeLayout that exposes an order status as a custom drawable state, so a state-list
 * background can change its look with the status. The status comes from the order_type XML
 * attribute when the view is built, or from setType later. setType stores the value and calls
 * refreshDrawableState, which leads to onCreateDrawableState merging the one matching state
 * attribute into the view's state array.
 */
package com.mellafen.android.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mellafen.android.R;

public class CustomOrderStateBg extends RelativeLayout {

    /**
     * The four status codes accepted by setType and by the order_type attribute; each selects one
     * of the single-entry state arrays below.
     */
    public static final int ORDER_FINISH = 1;
    public static final int ORDER_ING = 2;
    public static final int ORDER_CANCEL = 3;
    public static final int ORDER_ERROR = 4;

    final int[] order_type_attr = new int[]{
            R.attr.order_type
    };

    final int[] order_finish_attr = new int[]{
            R.attr.order_finish
    };

    final int[] order_ing_attr = new int[]{
            R.attr.order_ing
    };

    final int[] order_cancel_attr = new int[]{
            R.attr.order_cancel
    };

    final int[] order_error_attr = new int[]{
            R.attr.order_error
    };

    // 订单所属类型
    private int order_type = ORDER_ING;

    public CustomOrderStateBg(Context context) {
        this(context,null);
    }

    public CustomOrderStateBg(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CustomOrderStateBg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray attributes = context.obtainStyledAttributes(attrs, order_type_attr);
        if(attributes != null) {
            this.setType(attributes.getInt(0, ORDER_ING));
            attributes.recycle();
        }
    }

    public void setType(int type) {
        order_type = type;
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved because at most one state attribute is merged below; an
        // order_type outside 1 to 4 merges nothing, and the slot stays unused.
        int[] drawableStates = super.onCreateDrawableState(extraSpace + 1);
        switch (this.order_type) {
            case ORDER_FINISH:
                mergeDrawableStates(drawableStates, order_finish_attr);
                break;
            case ORDER_ING:
                mergeDrawableStates(drawableStates, order_ing_attr);
                break;
            case ORDER_CANCEL:
                mergeDrawableStates(drawableStates, order_cancel_attr);
                break;
            case ORDER_ERROR:
                mergeDrawableStates(drawableStates, order_error_attr);
                break;
        }
        return drawableStates;

    }

}
