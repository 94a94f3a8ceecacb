/*
 * Loads a video from a local path, or from an http, https or widevine URL, and returns one frame
 * as a Bitmap. It returns null for a null or empty argument. The retriever is released in the
 * finally block even when loading or decoding throws.
 */
package com.mellafen.android.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.util.Hashtable;

public class VideoUtils {
    public static Bitmap getVideoThumb(String videourl){
        if (!TextUtils.isEmpty(videourl)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (videourl.startsWith("http://") || videourl.startsWith("https://") || videourl.startsWith("widevine://")) {
                    //根据url获取缩略图
                    retriever.setDataSource(videourl, new Hashtable());
                } else {
                    retriever.setDataSource(videourl);
                }
                // With no time argument the platform chooses which frame to return, and the result
                // can be null if no frame can be decoded.
                return retriever.getFrameAtTime();
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                }
            }
        }else {
            return null;
        }
    }
}
