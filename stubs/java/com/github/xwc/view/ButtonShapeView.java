// Stand-in for xwc ShapeView (com.github.xwc.view), written from the app's calls.
package com.github.xwc.view;

import android.content.Context;
import android.util.AttributeSet;

/** A pill-shaped button; its label is a child view (e.g. a TextView) declared inside it. */
public class ButtonShapeView extends Shape {

    public ButtonShapeView(Context context) {
        super(context);
    }

    public ButtonShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
