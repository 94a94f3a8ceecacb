/*
 * Displays a picture that zooms with two fingers around the pinch point. Single taps become
 * ordinary clicks, and double taps go to a listener. Every touch event is fed to a scale detector
 * and a gesture detector. The first pinch switches the view from fitted display to an explicit
 * matrix. setImageViews returns to the fitted, unzoomed state.
 */
package com.mellafen.android.ui.imchat.immessagetype;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** A picture that zooms with two fingers and reports a double tap. */
public class MyZoomImageView extends ImageView {

    /** Called on a double tap. */
    public interface OnDoubleClickListener {
        void onDoubleClick();
    }

    /**
     * Holds the accumulated zoom. It is only applied while the scale type is MATRIX.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnDoubleClickListener doubleClickListener;

    public MyZoomImageView(Context context) {
        this(context, null);
    }

    public MyZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Copies the on-screen matrix once, so the first zoom step starts from what the
                // user sees rather than from the image's raw size.
                if (getScaleType() != ScaleType.MATRIX) {
                    // Starts from the fitted picture as it is shown.
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Scale factors multiply across events. For example, two steps of 1.1 give 1.21
                // times, centred on the fingers' focus point.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout passes without a second tap, so a double
                // tap never also triggers a click.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleClickListener != null) {
                    doubleClickListener.onDoubleClick();
                }
                return true;
            }
        });
    }

    /** Shows the bitmap whole, unzoomed. */
    public void setImageViews(Bitmap bitmap) {
        // Clearing the matrix and returning to FIT_CENTER drops any zoom, so the next pinch starts
        // from the fitted picture.
        matrix.reset();
        setScaleType(ScaleType.FIT_CENTER);
        setImageBitmap(bitmap);
    }

    public void setOnDoubleClickListener(OnDoubleClickListener listener) {
        this.doubleClickListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Claims every event, including ACTION_DOWN, so both detectors see whole gestures.
        return true;
    }
}
