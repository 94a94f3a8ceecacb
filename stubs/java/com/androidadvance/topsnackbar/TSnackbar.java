// Stand-in for TopSnackbar (com.androidadvance.topsnackbar), written from the app's calls.
package com.androidadvance.topsnackbar;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message bar that slides in at the top of the screen's content and leaves after its duration
 * (-2 stays, -1 short, 0 long, a positive value in milliseconds). Its TextView carries the id
 * {@code snackbar_text} of the app's resources.
 */
public final class TSnackbar {

    private static final long SHORT_MS = 1500;
    private static final long LONG_MS = 2750;
    private static final long ANIMATION_MS = 250;

    private final ViewGroup parent;
    private final LinearLayout layout;
    private final int duration;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        Context context = parent.getContext();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(Color.parseColor("#323232"));
        layout.setPadding(padding, padding, padding, padding);
        TextView textView = new TextView(context);
        int id = context.getResources().getIdentifier("snackbar_text", "id", context.getPackageName());
        textView.setId(id != 0 ? id : View.generateViewId());
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        layout.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    /** Makes a bar for the screen that holds {@code view}. */
    public static TSnackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = findParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view");
        }
        return new TSnackbar(parent, text, duration);
    }

    private static ViewGroup findParent(View view) {
        ViewGroup fallback = null;
        View current = view;
        while (current != null) {
            if (current instanceof CoordinatorLayout) {
                return (ViewGroup) current;
            }
            if (current instanceof FrameLayout) {
                if (current.getId() == android.R.id.content) {
                    return (ViewGroup) current;
                }
                fallback = (ViewGroup) current;
            }
            ViewParent p = current.getParent();
            current = p instanceof View ? (View) p : null;
        }
        return fallback;
    }

    /** The bar's layout, holding the message TextView. */
    public View getView() {
        return layout;
    }

    /**
     * Each call adds and shows this bar at once, even over a bar that is still on screen, because
     * this stub keeps no queue; TopSnackbar passes its bars through a manager that shows one at a
     * time.
     */
    public void show() {
        if (layout.getParent() == null) {
            if (parent instanceof CoordinatorLayout) {
                CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.TOP;
                parent.addView(layout, lp);
            } else {
                parent.addView(layout, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
            }
        }
        layout.setAlpha(0f);
        layout.post(new Runnable() {
            @Override
            public void run() {
                layout.setTranslationY(-layout.getHeight());
                layout.setAlpha(1f);
                layout.animate().translationY(0).setDuration(ANIMATION_MS).start();
            }
        });
        if (duration != -2) {
            long shown = duration == -1 ? SHORT_MS : duration == 0 ? LONG_MS : duration;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, ANIMATION_MS + shown);
        }
    }

    /**
     * Private in this stub, so a bar with duration -2 stays up for good, whereas TopSnackbar
     * offers a public dismiss().
     */
    private void dismiss() {
        layout.animate().translationY(-layout.getHeight()).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                parent.removeView(layout);
            }
        }).start();
    }
}
