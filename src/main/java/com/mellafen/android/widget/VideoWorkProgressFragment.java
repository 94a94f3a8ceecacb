/*
 * Builds its whole view in code: a rounded, translucent dark panel holding a percentage text, a
 * bar out of 100 and a stop button. progress and canCancel live in fields, so the setters may run
 * before the view exists. showProgress copies the fields into the views when they are built, and
 * refresh posts it for later changes. Stop clicks go to whatever listener is set when the click
 * happens.
 */
package com.mellafen.android.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress dialog of the video editor while a video is generated: percentage, bar and a stop
 * button (shown only when the work can be cancelled).
 */
public class VideoWorkProgressFragment extends DialogFragment {

    /**
     * Last percentage set; it is kept even while no views exist.
     */
    private int progress;
    /**
     * Defaults to true, so the stop button is shown unless setCanCancel(false) is called.
     */
    private boolean canCancel = true;
    private View.OnClickListener onClickStopListener;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView stopButton;

    /**
     * The framework needs a public no-argument constructor to re-create the fragment.
     */
    public VideoWorkProgressFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Converts dp values to pixels. Example: at a density of 2, the padding is 32 px.
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // An alpha of 0xCC gives black that is mostly opaque.
        background.setColor(Color.argb(0xCC, 0, 0, 0));
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        progressText = new TextView(getActivity());
        progressText.setTextColor(Color.WHITE);
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        layout.addView(progressText);

        // The horizontal style attribute makes this a bar instead of a spinner.
        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 100 lets progress be used directly as a percentage.
        progressBar.setMax(100);
        layout.addView(progressBar, new LinearLayout.LayoutParams((int) (200 * density),
                ViewGroup.LayoutParams.WRAP_CONTENT));

        stopButton = new TextView(getActivity());
        stopButton.setText("停止");
        stopButton.setTextColor(Color.WHITE);
        stopButton.setPadding(padding, padding / 2, padding, 0);
        // The listener is read when the click happens, so it may be set after the view is created.
        stopButton.setOnClickListener(v -> {
            if (onClickStopListener != null) {
                onClickStopListener.onClick(v);
            }
        });
        layout.addView(stopButton);

        // Shows any values the setters stored before the view was built.
        showProgress();
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A transparent window background leaves only the rounded panel visible. getDialog() is
        // null when the fragment is not shown as a dialog.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Percent done, 0 to 100; may be set before the dialog is shown and from the editor's worker
     * thread.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        refresh();
    }

    /** Whether the stop button is shown. */
    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
        refresh();
    }

    public void setOnClickStopListener(View.OnClickListener listener) {
        this.onClickStopListener = listener;
    }

    /** Shows the values on the main thread once the views exist. */
    private void refresh() {
        if (progressBar != null) {
            // Before onCreateView the views are null and the values are only stored. post runs
            // showProgress on the UI thread, so a call from a worker thread does not touch the
            // views itself.
            progressBar.post(this::showProgress);
        }
    }

    private void showProgress() {
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(progress);
        progressText.setText("视频生成中 " + progress + "%");
        // GONE also removes the button's space from the panel.
        stopButton.setVisibility(canCancel ? View.VISIBLE : View.GONE);
    }
}
