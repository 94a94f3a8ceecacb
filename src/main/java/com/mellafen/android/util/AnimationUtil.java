package com.mellafen.android.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations of the drop-down panels: in from fromYDelta pixels above, out to the same
 * place. Callers dismiss the panel after the 200 ms out-animation.
 */
public class AnimationUtil {

    private static final long DURATION = 200;

    private AnimationUtil() {
    }

    public static Animation createInAnimation(Context context, int fromYDelta) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, fromYDelta, 0);
        animation.setDuration(DURATION);
        return animation;
    }

    public static Animation createOutAnimation(Context context, int toYDelta) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, toYDelta);
        animation.setDuration(DURATION);
        animation.setFillAfter(true);
        return animation;
    }
}
