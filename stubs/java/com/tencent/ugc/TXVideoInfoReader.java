// Stand-in for Tencent UGC's TXVideoInfoReader (com.tencent.ugc), written from the app's calls.
package com.tencent.ugc;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/** Reads facts and sample frames of a video file through Android's MediaMetadataRetriever. */
public class TXVideoInfoReader {
    private static TXVideoInfoReader instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Bumped by cancel(); a sampling run stops as soon as it sees a newer value. */
    private volatile int generation;

    /** Receives sample frames, numbered from 0, on the main thread. */
    public interface OnSampleProgrocess {
        void sampleProcess(int number, Bitmap bmp);
    }

    public static synchronized TXVideoInfoReader getInstance() {
        if (instance == null) {
            instance = new TXVideoInfoReader();
        }
        return instance;
    }

    /**
     * Returns duration, width, height, cover frame and size of the file. Never null: what cannot be
     * read stays 0 or null.
     */
    public TXVideoEditConstants.TXVideoInfo getVideoFileInfo(String path) {
        TXVideoEditConstants.TXVideoInfo info = new TXVideoEditConstants.TXVideoInfo();
        if (path == null) {
            return info;
        }
        info.fileSize = new File(path).length();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            info.duration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info.width = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.coverImage = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            // Not a readable video: the fields keep their defaults.
        } finally {
            release(retriever);
        }
        return info;
    }

    /**
     * Takes count frames spread evenly over the video on a background thread and hands each one
     * that could be decoded to the listener on the main thread.
     */
    public void getSampleImages(final int count, final String path, final OnSampleProgrocess listener) {
        final int run = ++generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    long durationMs = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    for (int i = 0; i < count && run == generation; i++) {
                        final int number = i;
                        final Bitmap frame = retriever.getFrameAtTime(durationMs * 1000 * i / count);
                        if (frame == null) {
                            continue;
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (run == generation) {
                                    listener.sampleProcess(number, frame);
                                }
                            }
                        });
                    }
                } catch (RuntimeException e) {
                    // Not a readable video: no frames.
                } finally {
                    release(retriever);
                }
            }
        }, "TXVideoInfoReader").start();
    }

    /** Stops the current sampling run; frames not yet delivered are dropped. */
    public void cancel() {
        generation++;
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            // Nothing to free.
        }
    }
}
