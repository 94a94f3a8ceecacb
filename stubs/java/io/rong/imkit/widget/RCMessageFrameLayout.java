// Stand-in for Rong IMKit 2.x's RCMessageFrameLayout (io.rong.imkit.widget), written from the app's calls.
package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The bubble frame of a message row; a plain FrameLayout. */
public class RCMessageFrameLayout extends FrameLayout {
    public RCMessageFrameLayout(Context context) {
        super(context);
    }

    public RCMessageFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
