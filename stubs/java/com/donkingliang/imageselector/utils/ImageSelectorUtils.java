// Stand-in for ImageSelector (com.donkingliang.imageselector), written from the app's calls.
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.donkingliang.imageselector.ClipImageActivity;
import com.donkingliang.imageselector.ImageSelectorActivity;

/**
 * Opens the image picker for a result: the chosen paths come back in the result Intent as the string list
 * extra {@code "select_result"} with RESULT_OK; a cancelled pick returns no Intent.
 */
public final class ImageSelectorUtils {

    // Extra keys read by ImageSelectorActivity and ClipImageActivity.
    private static final String EXTRA_SINGLE = "single";
    private static final String EXTRA_MAX_COUNT = "max_select_count";

    private ImageSelectorUtils() {
    }

    /** Picks one image ({@code isSingle}) or up to {@code maxSelectCount} images from the device's gallery. */
    public static void openPhoto(Activity activity, int requestCode, boolean isSingle, int maxSelectCount) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(EXTRA_SINGLE, isSingle);
        intent.putExtra(EXTRA_MAX_COUNT, maxSelectCount);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Picks one image from the gallery and lets the user clip a square from it; returns the clipped file. */
    public static void openPhotoAndClip(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ClipImageActivity.class), requestCode);
    }
}
