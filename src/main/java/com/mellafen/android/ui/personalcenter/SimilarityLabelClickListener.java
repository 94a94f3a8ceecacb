/*
 * Forwards a click on a label-dialog view to OrderDetailedActivity.onLikenessLevelPicked, with the
 * list, state array, views, adapter and edit text captured at construction. It has the same shape
 * as CommentLabelClickListener, but it carries a VideoSimilarityLabelAdapter and routes to the
 * likeness handler instead of the service-level one.
 */
package com.mellafen.android.ui.personalcenter;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellafen.android.adapter.VideoSimilarityLabelAdapter;

import java.util.List;

/**
 * Holds the label dialog's list, state array, three image views, three text views, adapter and
 * edit text, and hands them with the clicked view to
 * OrderDetailedActivity.onLikenessLevelPicked. Keeps the activity
 * referenced while attached.
 */
public final class SimilarityLabelClickListener implements View.OnClickListener {
    private final OrderDetailedActivity activity;
    private final List list;
    /**
     * Kept as the caller's array reference, so element changes made between clicks reach the next
     * onLikenessLevelPicked call.
     */
    private final int[] lv1num;
    private final ImageView imageView1;
    private final ImageView imageView2;
    private final ImageView imageView3;
    private final TextView textView1;
    private final TextView textView2;
    private final TextView textView3;
    private final VideoSimilarityLabelAdapter adapter;
    private final EditText editText;

    public SimilarityLabelClickListener(OrderDetailedActivity activity, List list, int[] lv1num, ImageView imageView1, ImageView imageView2, ImageView imageView3, TextView textView1, TextView textView2, TextView textView3, VideoSimilarityLabelAdapter adapter, EditText editText) {
        this.activity = activity;
        this.list = list;
        this.lv1num = lv1num;
        this.imageView1 = imageView1;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.adapter = adapter;
        this.editText = editText;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is appended after the captured values, so the handler receives which of
        // the dialog's views fired.
        activity.onLikenessLevelPicked(list, lv1num, imageView1, imageView2, imageView3, textView1, textView2, textView3, adapter, editText, view);
    }
}
