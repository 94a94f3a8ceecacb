// Stand-in for AlertView (com.bigkoo.alertview), written from the app's calls.
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * iOS-style alert box or bottom action sheet. Its buttons are numbered from 0: the destructive
 * buttons first, then the others; the cancel button reports -1.
 */
public class AlertView {

    /** ActionSheet: list of buttons at the bottom of the screen; Alert: a box in the middle. */
    public enum Style {
        ActionSheet,
        Alert
    }

    /** Receives the AlertView and the number of the button pressed (-1 for cancel). */
    public interface OnItemClickListener {
        void onItemClick(Object o, int position);
    }

    private static final int CANCEL_POSITION = -1;
    private static final int COLOR_NORMAL = 0xFF007AFF;
    private static final int COLOR_DESTRUCTIVE = 0xFFFF3B30;

    private final Dialog dialog;
    private final OnItemClickListener listener;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
        List<String> labels = new ArrayList<>();
        int destructiveCount = 0;
        if (destructive != null) {
            for (String label : destructive) {
                labels.add(label);
            }
            destructiveCount = labels.size();
        }
        if (others != null) {
            for (String label : others) {
                labels.add(label);
            }
        }

        // This stub shows the box in a Dialog, so the context need not be an Activity and the back
        // key closes the box without calling the listener. AlertView instead adds its views to the
        // activity's content view and leaves the back key to the app, which checks isShowing() and
        // calls dismiss(); this stub has neither member.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int margin = dp(context, 10);
        root.setPadding(margin, margin, margin, margin);

        LinearLayout card = card(context);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = text(context, title, 0xFF8F8F8F, style == Style.Alert ? 18 : 14);
            if (style == Style.Alert) {
                titleView.setTextColor(Color.BLACK);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
            }
            card.addView(titleView);
        }
        if (!TextUtils.isEmpty(msg)) {
            card.addView(text(context, msg, 0xFF4A4A4A, 14));
        }

        LinearLayout buttons = new LinearLayout(context);
        // In an alert, two buttons (cancel plus one) sit side by side, more are stacked.
        boolean sideBySide = style == Style.Alert && cancel != null && labels.size() == 1;
        buttons.setOrientation(sideBySide ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        if (style == Style.Alert && cancel != null) {
            addButton(buttons, context, cancel, CANCEL_POSITION, COLOR_NORMAL, sideBySide);
        }
        for (int i = 0; i < labels.size(); i++) {
            addButton(buttons, context, labels.get(i), i,
                    i < destructiveCount ? COLOR_DESTRUCTIVE : COLOR_NORMAL, sideBySide);
        }
        card.addView(buttons);
        root.addView(card);

        if (style == Style.ActionSheet && cancel != null) {
            LinearLayout cancelCard = card(context);
            addButton(cancelCard, context, cancel, CANCEL_POSITION, COLOR_NORMAL, false);
            ((TextView) cancelCard.getChildAt(cancelCard.getChildCount() - 1)).setTypeface(Typeface.DEFAULT_BOLD);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = margin;
            root.addView(cancelCard, lp);
        }

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            if (style == Style.ActionSheet) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                window.setGravity(Gravity.CENTER);
                window.setLayout(screenWidth * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    public void show() {
        dialog.show();
    }

    private void addButton(LinearLayout parent, Context context, String label, final int position,
                           int color, boolean sideBySide) {
        if (parent.getChildCount() > 0) {
            View line = new View(context);
            line.setBackgroundColor(0xFFDDDDDD);
            parent.addView(line, sideBySide
                    ? new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        TextView button = text(context, label, color, 17);
        button.setClickable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemClick(AlertView.this, position);
                }
            }
        });
        parent.addView(button, sideBySide
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static LinearLayout card(Context context) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(context, 10));
        card.setBackground(background);
        return card;
    }

    private static TextView text(Context context, String value, int color, int sp) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER);
        int pad = dp(context, 14);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
