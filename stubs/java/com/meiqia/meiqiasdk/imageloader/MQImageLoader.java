// Stand-in for Meiqia's MQImageLoader (com.meiqia.meiqiasdk.imageloader), written from the app's calls.
package com.meiqia.meiqiasdk.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/** Image loading that the customer-service screens delegate to the app (e.g. Glide). */
public abstract class MQImageLoader {

    /** Shows the image at path in imageView, with placeholder and error drawables. */
    public abstract void displayImage(Activity activity, ImageView imageView, String path,
            int loadingResId, int failResId, int width, int height, MQDisplayImageListener listener);

    /** Loads the image at path as a Bitmap. */
    public abstract void downloadImage(Context context, String path, MQDownloadImageListener listener);

    /** Told when displayImage has shown an image. */
    public interface MQDisplayImageListener {
        void onSuccess(View view, String path);
    }

    /** Told when downloadImage has finished. */
    public interface MQDownloadImageListener {
        void onSuccess(String path, Bitmap bitmap);

        void onFailed(String path);
    }
}
