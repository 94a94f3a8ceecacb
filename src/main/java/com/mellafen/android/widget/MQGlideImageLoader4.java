/*
 * Loads images for the Meiqia chat screens with Glide 4. displayImage puts a URL into an ImageView
 * with a placeholder, an error image and an optional fixed size, and tells the listener when it
 * succeeds. downloadImage fetches a Bitmap with no view attached and reports either success or
 * failure. Either listener may be null.
 */
package com.mellafen.android.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.meiqia.meiqiasdk.imageloader.MQImageLoader;

/**
 * Meiqia customer-service image loader backed by Glide 4.
 */
public class MQGlideImageLoader4 extends MQImageLoader {

    @Override
    public void displayImage(Activity activity, final ImageView imageView, final String path, int loadingResId,
                             int failResId, int width, int height, final MQDisplayImageListener listener) {
        RequestOptions options = new RequestOptions()
                .placeholder(loadingResId)
                .error(failResId);
        // The size is forced only when both values are positive, so a width or height of 0 leaves
        // the size to Glide and the target view.
        if (width > 0 && height > 0) {
            options = options.override(width, height);
        }
        // Glide.with(activity) ties the request to that activity's lifecycle, so the load stops
        // with the screen.
        Glide.with(activity).load(path).apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                        boolean isFirstResource) {
                // Returning false lets Glide go on and show failResId. The display listener is not
                // told about the failure.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                if (listener != null) {
                    listener.onSuccess(imageView, path);
                }
                // Returning false lets Glide still put the drawable into imageView. Returning true
                // would mean the listener had handled it.
                return false;
            }
        }).into(imageView);
    }

    @Override
    public void downloadImage(Context context, final String path, final MQDownloadImageListener listener) {
        // Using the application context keeps the download from being tied to any screen's
        // lifecycle. asBitmap makes the target receive a Bitmap instead of a Drawable.
        Glide.with(context.getApplicationContext()).asBitmap().load(path).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (listener != null) {
                    listener.onSuccess(path, resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (listener != null) {
                    listener.onFailed(path);
                }
            }
        });
    }
}
