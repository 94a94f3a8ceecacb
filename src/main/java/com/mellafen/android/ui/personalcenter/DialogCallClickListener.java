/*
 * Forwards a click in the call dialog to OrderDetailedActivity.onCallConfirm, passing the stored
 * text view, layout, phone and nickname strings, edit text, and the clicked view.
 */
package com.mellafen.android.ui.personalcenter;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Forwards clicks to OrderDetailedActivity.onCallConfirm with the
 * views and two strings captured when the dialog was built.
 */
public final class DialogCallClickListener implements View.OnClickListener {
    private final OrderDetailedActivity activity;
    private final TextView textView;
    private final LinearLayout layout;
    /**
     * Both strings are fixed when the listener is built, so a listener made for one phone and
     * nickname sends those same values on every click.
     */
    private final String phone;
    private final String nickname;
    private final EditText editText;

    public DialogCallClickListener(OrderDetailedActivity activity, TextView textView, LinearLayout layout, String phone, String nickname, EditText editText) {
        this.activity = activity;
        this.textView = textView;
        this.layout = layout;
        this.phone = phone;
        this.nickname = nickname;
        this.editText = editText;
    }

    @Override
    public final void onClick(View view) {
        activity.onCallConfirm(textView, layout ,phone, nickname, editText, view);
    }
}
