/*
 * Connects Glide to the banner library's image loading. createImageView makes a fit-centred
 * ImageView for each slide, and displayImage loads the slide's path into that view. While the
 * image loads, and if the load fails, the banner placeholder drawable is shown instead.
 */
package com.mellafen.android.widget;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mellafen.android.R;
import com.youth.banner.loader.ImageLoader;

public class BannerGlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .fitCenter()
                .placeholder(R.drawable.apply_service_banner_placehold)
                .error(R.drawable.apply_service_banner_placehold);
        // Glide ties a request made with the application context to the application's lifecycle
        // rather than to the calling activity's.
        Glide.with(context.getApplicationContext()).load(path).apply(options).into(imageView);
    }

    @Override
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }
}
