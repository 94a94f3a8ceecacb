// Stand-in for the Rong image loader's DisplayImageOptions (io.rong.imageloader.core), written from the app's calls.
package io.rong.imageloader.core;

import android.graphics.Bitmap;

import io.rong.imageloader.core.assist.ImageScaleType;

/**
 * How ImageLoader loads an image. The loader always keeps images in its disk cache and has no
 * memory cache; it decodes with bitmapConfig and unscaled.
 */
public class DisplayImageOptions {
    final Bitmap.Config bitmapConfig;

    private DisplayImageOptions(Builder builder) {
        this.bitmapConfig = builder.bitmapConfig;
    }

    /** Builds DisplayImageOptions. */
    public static class Builder {
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

        public Builder cacheInMemory(boolean cacheInMemory) {
            return this;
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            return this;
        }

        public Builder imageScaleType(ImageScaleType imageScaleType) {
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
            this.bitmapConfig = bitmapConfig;
            return this;
        }

        public Builder considerExifParams(boolean considerExifParams) {
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
