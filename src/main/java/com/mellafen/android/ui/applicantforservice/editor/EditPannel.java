/*
 * Builds its whole view tree in code, top to bottom: a horizontally scrolling frame row, labelled
 * bars for cut start, cut end and music volume, then the speed and subtitle buttons. User changes
 * go to the listeners given through the setters, and each listener is null-checked before use. The
 * cut bars only carry milliseconds once setMediaFileInfo has set their max to the video length;
 * getSegmentFrom and getSegmentTo read them back. The frame row is filled and cleared separately
 * through addBitmap and clearAllBitmap.
 */
package com.mellafen.android.ui.applicantforservice.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.ugc.TXVideoEditConstants;

/**
 * The video editor's control panel: the frame row, the cut range (start and end bars), the
 * background-music volume, the speed and the subtitle button. It has no filter control.
 */
public class EditPannel extends LinearLayout {

    /**
     * Speeds the speed button cycles through, in this order; entry 0 (1x) matches the button's
     * first label and speedIndex's default of 0.
     */
    private static final float[] SPEEDS = {1f, 2f, 0.5f};

    private final LinearLayout frames;
    private final SeekBar cutFrom;
    private final SeekBar cutTo;
    private final SeekBar bgmVolume;
    private final Button speed;
    private final Button word;
    private int speedIndex;

    private Edit.OnCutChangeListener cutListener;
    private Edit.OnBGMChangeListener bgmListener;
    private Edit.OnSpeedChangeListener speedListener;
    private Edit.OnWordChangeListener wordListener;

    public EditPannel(Context context) {
        this(context, null);
    }

    public EditPannel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        frames = new LinearLayout(context);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.addView(frames);
        addView(scroll);

        // bar() appends a label and a bar to this panel, so the call order here fixes the
        // on-screen order of the controls.
        cutFrom = bar(context, "开始");
        cutTo = bar(context, "结束");
        // One listener serves both cut bars and reports only when a drag starts and ends, never on
        // each progress step.
        SeekBar.OnSeekBarChangeListener cut = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (cutListener != null) {
                    cutListener.onCutChangeKeyDown();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // If a drag leaves the end before the start, the bar just moved snaps onto the
                // other one. For example, dragging start to 8000 with end at 5000 sets start to
                // 5000, so the range becomes empty rather than inverted.
                if (cutTo.getProgress() < cutFrom.getProgress()) {
                    seekBar.setProgress(seekBar == cutFrom ? cutTo.getProgress() : cutFrom.getProgress());
                }
                if (cutListener != null) {
                    // The values are already milliseconds because the bars' max is the duration;
                    // the long getters are narrowed back to int for the listener.
                    cutListener.onCutChangeKeyUp((int) getSegmentFrom(), (int) getSegmentTo());
                }
            }
        };
        cutFrom.setOnSeekBarChangeListener(cut);
        cutTo.setOnSeekBarChangeListener(cut);

        bgmVolume = bar(context, "配乐音量");
        // A range of 0 to 100 lets getBGMVolumeProgress divide by 100; the bar starts at half
        // volume (0.5).
        bgmVolume.setMax(100);
        bgmVolume.setProgress(50);
        bgmVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the setProgress(50) above and other programmatic changes,
                // so only drags reach the listener, once per step.
                if (fromUser && bgmListener != null) {
                    bgmListener.onBGMSeekChange(getBGMVolumeProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        LinearLayout buttons = new LinearLayout(context);
        speed = new Button(context);
        speed.setText("1.0x");
        speed.setOnClickListener(v -> {
            // Wraps back to 0 after the last entry, giving 1x, 2x, 0.5x, 1x...; the label comes
            // from the float, so 2f shows as "2.0x".
            speedIndex = (speedIndex + 1) % SPEEDS.length;
            speed.setText(SPEEDS[speedIndex] + "x");
            if (speedListener != null) {
                speedListener.onSpeedChange(SPEEDS[speedIndex]);
            }
        });
        word = new Button(context);
        word.setText("字幕");
        word.setOnClickListener(v -> {
            if (wordListener != null) {
                wordListener.onWordClick();
            }
        });
        buttons.addView(speed);
        buttons.addView(word);
        addView(buttons);
    }

    private SeekBar bar(Context context, String label) {
        TextView text = new TextView(context);
        text.setText(label);
        addView(text);
        SeekBar bar = new SeekBar(context);
        addView(bar);
        return bar;
    }

    public void setCutChangeListener(Edit.OnCutChangeListener listener) {
        this.cutListener = listener;
    }

    /** The panel has no filter control, so the listener is never called. */
    public void setFilterChangeListener(Edit.OnFilterChangeListener listener) {
    }

    public void setBGMChangeListener(Edit.OnBGMChangeListener listener) {
        this.bgmListener = listener;
    }

    public void setSpeedChangeListener(Edit.OnSpeedChangeListener listener) {
        this.speedListener = listener;
    }

    public void setWordChangeListener(Edit.OnWordChangeListener listener) {
        this.wordListener = listener;
    }

    /** Enables or disables every control (disabled until the video is loaded). */
    public void setOnClickable(boolean clickable) {
        // The frame row is not disabled; only these five controls are.
        cutFrom.setEnabled(clickable);
        cutTo.setEnabled(clickable);
        bgmVolume.setEnabled(clickable);
        speed.setEnabled(clickable);
        word.setEnabled(clickable);
    }

    /** Sets the cut range to the whole video. */
    public void setMediaFileInfo(TXVideoEditConstants.TXVideoInfo info) {
        // Both bars get the same max so start and end share one scale. Progress is set after max
        // because SeekBar clamps progress to the current max, so the end bar can reach the full
        // duration.
        int duration = (int) info.duration;
        cutFrom.setMax(duration);
        cutTo.setMax(duration);
        cutFrom.setProgress(0);
        cutTo.setProgress(duration);
    }

    /** Start of the cut range in milliseconds. */
    public long getSegmentFrom() {
        return cutFrom.getProgress();
    }

    /** End of the cut range in milliseconds. */
    public long getSegmentTo() {
        return cutTo.getProgress();
    }

    /** Background-music volume from 0 to 1. */
    public float getBGMVolumeProgress() {
        return bgmVolume.getProgress() / 100f;
    }

    public void addBitmap(int index, Bitmap bitmap) {
        ImageView image = new ImageView(getContext());
        // Each thumbnail is a 48 dp square; at density 2.0 that is 96 px.
        int side = (int) (48 * getResources().getDisplayMetrics().density);
        image.setLayoutParams(new LinearLayout.LayoutParams(side, side));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageBitmap(bitmap);
        // Clamping means a frame that arrives after a gap goes to the end instead of throwing;
        // e.g. index 5 with 3 frames shown inserts at 3.
        frames.addView(image, Math.min(index, frames.getChildCount()));
    }

    public void clearAllBitmap() {
        frames.removeAllViews();
    }
}
