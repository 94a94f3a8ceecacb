package com.mellafen.android.ui.applicantforservice.editor;

import android.graphics.Bitmap;

import com.mellafen.android.entity.TCBGMInfo;

/** Listeners through which EditPannel reports the user's edits to the video editor. */
public class Edit {

    private Edit() {
    }

    /** Cut range changes, in milliseconds. */
    public interface OnCutChangeListener {
        void onCutChangeKeyDown();

        void onCutChangeKeyUp(int startTime, int endTime);
    }

    public interface OnSpeedChangeListener {
        void onSpeedChange(float speedLevel);
    }

    public interface OnFilterChangeListener {
        void onFilterChange(Bitmap bitmap);
    }

    /** Background music changes. */
    public interface OnBGMChangeListener {
        void onBGMSeekChange(float progress);

        void onBGMDelete();

        boolean onBGMInfoSetting(TCBGMInfo info);

        void onBGMRangeKeyDown();

        void onBGMRangeKeyUp(long startTime, long endTime);
    }

    public interface OnWordChangeListener {
        void onWordClick();
    }
}
