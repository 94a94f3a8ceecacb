// Stand-in for the Rong image loader's ImageLoadingProgressListener (io.rong.imageloader.core.listener), written from the app's calls.
package io.rong.imageloader.core.listener;

import android.view.View;

/** Told the bytes loaded so far (current of total). */
public interface ImageLoadingProgressListener {
    void onProgressUpdate(String imageUri, View view, int current, int total);
}
