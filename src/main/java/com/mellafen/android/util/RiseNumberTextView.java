/*
 * Animates a number in the text from a start value to an end value with a ValueAnimator. The
 * setters only store the range, number type and duration, and nothing moves until start builds a
 * fresh animator from them. Each frame shows a truncated integer or a two-decimal float, depending
 * on the last setter called. When the animator ends, the exact end value is shown and then the end
 * listener is called.
 */
package com.mellafen.android.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * TextView that counts up from one number to another (integers, or floats shown with two
 * decimals) over a set duration.
 */
public class RiseNumberTextView extends TextView implements IRaiseNumber {

    private static final int TYPE_INT = 0;
    private static final int TYPE_FLOAT = 1;

    private float fromNumber;
    private float toNumber;
    /**
     * Decides how show formats each value. setFloat and setInteger each overwrite the range and
     * this type together.
     */
    private int numberType = TYPE_INT;
    private long duration = 1000;
    private EndListener endListener;
    private ValueAnimator animator;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setFloat(float fromNumber, float toNumber) {
        this.fromNumber = fromNumber;
        this.toNumber = toNumber;
        this.numberType = TYPE_FLOAT;
    }

    @Override
    public void setInteger(int fromNumber, int toNumber) {
        this.fromNumber = fromNumber;
        this.toNumber = toNumber;
        this.numberType = TYPE_INT;
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** Starts counting; a count still running is stopped first. */
    @Override
    public void start() {
        if (animator != null) {
            // Listeners are removed before cancel because cancelling still calls onAnimationEnd.
            // That would jump to the end value and notify the end listener for a count that did
            // not finish.
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(fromNumber, toNumber);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> show((Float) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Frames truncate (for example 99.7 shows as "99"), so the end value is set here
                // to make the last text exact.
                show(toNumber);
                if (endListener != null) {
                    endListener.onEndFinish();
                }
            }
        });
        animator.start();
    }

    @Override
    public void setOnEndListener(EndListener listener) {
        this.endListener = listener;
    }

    private void show(float value) {
        if (numberType == TYPE_INT) {
            setText(String.valueOf((int) value));
        } else {
            // Example: 3.14159 shows as "3.14". The pattern always keeps two decimals, so 5 shows
            // as "5.00".
            setText(new DecimalFormat("0.00").format(value));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a running count without callbacks when the view leaves the window, so no text
        // update or end notification arrives later.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    /** Told when the count has reached its end number. */
    public interface EndListener {
        void onEndFinish();
    }
}
