package com.mellafen.android.ui.personalcenter;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Forwards clicks to OrderDetailedActivity._lambda$dialogCall$2$OrderDetailedActivity with the
 * views and two strings captured when the dialog was built.
 */
public final class DialogCallClickListener implements View.OnClickListener {
    private final OrderDetailedActivity activity;
    private final TextView textView;
    private final LinearLayout layout;
    private final String first;
    private final String second;
    private final EditText editText;

    public DialogCallClickListener(OrderDetailedActivity activity, TextView textView, LinearLayout layout, String first, String second, EditText editText) {
        this.activity = activity;
        this.textView = textView;
        this.layout = layout;
        this.first = first;
        this.second = second;
        this.editText = editText;
    }

    @Override
    public final void onClick(View it) {
        // The clicked view is passed last.
        activity._lambda$dialogCall$2$OrderDetailedActivity(textView, layout ,first, second, editText, it);
    }
}
