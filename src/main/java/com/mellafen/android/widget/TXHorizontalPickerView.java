/*
 * Shows a horizontally scrolling strip that holds one view per adapter item inside its single
 * child ViewGroup. Every constructor calls initialize, so the observer exists before any adapter
 * is attached. setAdapter moves that observer from the old adapter to the new one and rebuilds the
 * strip. After that, a change notice from the adapter rebuilds every item view, and an
 * invalidation notice empties the strip.
 */
package com.mellafen.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

public class TXHorizontalPickerView extends HorizontalScrollView {
    private Adapter adapter;
    private DataSetObserver observer;

    public TXHorizontalPickerView(Context context) {
        super(context);
        initialize();
    }

    public TXHorizontalPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public TXHorizontalPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Unregisters from the previous adapter first so its later changes stop rebuilding this view;
     * passing null leaves the strip empty.
     */
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (this.adapter != null)
            this.adapter.registerDataSetObserver(observer);
        updateAdapter();
    }

    private void updateAdapter() {
        // Requires that the layout has already supplied a ViewGroup as child 0; the cast and
        // removeAllViews depend on it.
        ViewGroup vg = (ViewGroup) getChildAt(0);
        vg.removeAllViews();
        // A null adapter gives zero iterations; each view is created fresh with a null
        // convertView, so no views are reused.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            vg.addView(adapter.getView(i, null, vg));
    }

    void initialize() {
        observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateAdapter();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                ((ViewGroup) getChildAt(0)).removeAllViews();
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * item must be the index of an existing item view, counted in adapter order.
     */
    public void setClicked(int item) {
        ViewGroup vg = (ViewGroup) getChildAt(0);
        vg.getChildAt(item).performClick();
    }

}
