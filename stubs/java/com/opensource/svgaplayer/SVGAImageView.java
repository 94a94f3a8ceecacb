// Stand-in for SVGAPlayer's SVGAImageView (com.opensource.svgaplayer), written from the app's calls.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView that plays an SVGA animation. Animations have no frames here, so each ends at once. */
public class SVGAImageView extends ImageView {
    private SVGACallback callback;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /** Plays the animation: with no frames it finishes immediately. */
    public void startAnimation() {
        if (callback != null) {
            callback.onFinished();
        }
    }
}
