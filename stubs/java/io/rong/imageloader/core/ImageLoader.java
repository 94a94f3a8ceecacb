// Stand-in for the Rong image loader's ImageLoader (io.rong.imageloader.core), written from the app's calls.
package io.rong.imageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.rong.common.MediaFetcher;
import io.rong.imageloader.cache.disc.DiskCache;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.assist.ImageSize;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imageloader.core.listener.ImageLoadingProgressListener;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.io.IOException;

/**
 * Loads images (http, https or file URIs) into a disk cache in the app's cache directory and
 * decodes them; listeners are told on the main thread. Needs RongIM.init for the cache directory.
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public DiskCache getDiskCache() {
        return imageUri -> {
            Context context = RongIMClient.getInstance().getContext();
            File file = context == null ? null : MediaFetcher.cacheFile(context, imageUri);
            return file != null && file.exists() ? file : null;
        };
    }

    /**
     * targetSize is ignored here, so every image is decoded at its full size, while the library's
     * loader scales the decoded image toward the target size.
     */
    public void loadImage(final String uri, ImageSize targetSize, DisplayImageOptions options,
                          final ImageLoadingListener listener, final ImageLoadingProgressListener progressListener) {
        final Bitmap.Config config = options == null ? Bitmap.Config.ARGB_8888 : options.bitmapConfig;
        listener.onLoadingStarted(uri, null);
        MediaFetcher.fetch(RongIMClient.getInstance().getContext(), uri, new MediaFetcher.Callback() {
            @Override
            public void onProgress(int current, int total) {
                if (progressListener != null) {
                    progressListener.onProgressUpdate(uri, null, current, total);
                }
            }

            @Override
            public void onDone(File file, Exception error) {
                if (error != null) {
                    listener.onLoadingFailed(uri, null, new FailReason(error));
                    return;
                }
                BitmapFactory.Options decode = new BitmapFactory.Options();
                decode.inPreferredConfig = config;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), decode);
                if (bitmap == null) {
                    listener.onLoadingFailed(uri, null, new FailReason(new IOException("cannot decode " + uri)));
                } else {
                    listener.onLoadingComplete(uri, null, bitmap);
                }
            }
        });
    }
}
