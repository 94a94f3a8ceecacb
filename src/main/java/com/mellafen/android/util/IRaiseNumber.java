/*
 * Contract for a number-counting animation: set an integer or float range, a duration and an
 * optional end listener, then start it.
 */
package com.mellafen.android.util;

public interface IRaiseNumber {
    void setFloat(float fromNumber, float toNumber);

    void setInteger(int fromNumber, int toNumber);

    void setDuration(long duration);

    void start();

    void setOnEndListener(RiseNumberTextView.EndListener listener);
}
