// Stand-in for Rong IMKit 2.x's ImageDownloadManager (io.rong.imkit.utils), written from the app's calls.
package io.rong.imkit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.rong.common.MediaFetcher;
import io.rong.imlib.RongIMClient;

import java.io.File;

/** Downloads an image into the image cache (the one ImageLoader's disk cache reads). */
public class ImageDownloadManager {
    /** Why a download failed. */
    public enum DownloadStatusError {
        DOWNLOAD_FAILED
    }

    /** Told the cached file and its bitmap, or the failure; on the main thread. */
    public interface DownloadStatusListener {
        void downloadSuccess(String localPath, Bitmap bitmap);

        void downloadFailed(DownloadStatusError error);
    }

    private static final ImageDownloadManager INSTANCE = new ImageDownloadManager();

    public static ImageDownloadManager getInstance() {
        return INSTANCE;
    }

    public void downloadImage(String uri, final DownloadStatusListener listener) {
        MediaFetcher.fetch(RongIMClient.getInstance().getContext(), uri, new MediaFetcher.Callback() {
            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onDone(File file, Exception error) {
                Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getPath());
                if (bitmap == null) {
                    listener.downloadFailed(DownloadStatusError.DOWNLOAD_FAILED);
                } else {
                    listener.downloadSuccess(file.getPath(), bitmap);
                }
            }
        });
    }
}
