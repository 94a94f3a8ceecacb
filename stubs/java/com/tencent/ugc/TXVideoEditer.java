// Stand-in for Tencent UGC's TXVideoEditer (com.tencent.ugc), written from the app's calls.
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Short-video editor. The real editor is native ARM code, so no frame is decoded or drawn here:
 * a preview shows nothing and reports onPreviewFinished once its time range has passed, and
 * generateVideo copies the source file unchanged to the output path. Cut, filter, speed, music
 * and watermark settings are accepted and have no effect on the output. Listeners are called on the
 * main thread.
 */
public class TXVideoEditer {
    /** Shortest preview, so a preview over an empty range cannot restart without pause. */
    private static final long MIN_PREVIEW_MS = 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable previewEnd = new Runnable() {
        @Override
        public void run() {
            if (previewListener != null) {
                previewListener.onPreviewFinished();
            }
        }
    };
    private TXVideoPreviewListener previewListener;
    private TXVideoGenerateListener generateListener;
    private String videoPath;
    private long previewFrom;
    private long previewTo;
    /** Bumped by cancel(); a copy that finds a newer value reports nothing. */
    private volatile int generation;

    /** Preview progress (ms) and end. */
    public interface TXVideoPreviewListener {
        void onPreviewProgress(int time);

        void onPreviewFinished();
    }

    /** Generation progress (0 to 1) and result. */
    public interface TXVideoGenerateListener {
        void onGenerateProgress(float progress);

        void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    public TXVideoEditer(Context context) {
    }

    public void setTXVideoPreviewListener(TXVideoPreviewListener listener) {
        this.previewListener = listener;
    }

    public void setVideoGenerateListener(TXVideoGenerateListener listener) {
        this.generateListener = listener;
    }

    /** Returns 0 when the file exists, otherwise -1001 (video not supported). */
    public int setVideoPath(String path) {
        this.videoPath = path;
        return path != null && new File(path).isFile() ? 0 : -1001;
    }

    public void initWithPreview(TXVideoEditConstants.TXPreviewParam param) {
    }

    /** Plays the range [from, to] in milliseconds: onPreviewFinished follows once it has passed. */
    public void startPlayFromTime(long from, long to) {
        previewFrom = from;
        previewTo = to;
        schedulePreviewEnd();
    }

    public void pausePlay() {
        mainHandler.removeCallbacks(previewEnd);
    }

    public void resumePlay() {
        schedulePreviewEnd();
    }

    public void stopPlay() {
        mainHandler.removeCallbacks(previewEnd);
    }

    public void setCutFromTime(long from, long to) {
    }

    public void setFilter(Bitmap bitmap) {
    }

    public void setSpeedLevel(float level) {
    }

    /** Accepts the music file; returns 0. */
    public int setBGM(String path) {
        return 0;
    }

    public void setBGMStartTime(long start, long end) {
    }

    public void setBGMVolume(float volume) {
    }

    public void setVideoVolume(float volume) {
    }

    public void setTailWaterMark(Bitmap bitmap, TXVideoEditConstants.TXRect rect, int duration) {
    }

    /**
     * Copies the source video to outputPath on a background thread, then reports progress 1 and
     * the result (retCode 0 on success, -1 with the reason otherwise).
     */
    public void generateVideo(int quality, final String outputPath) {
        final int run = ++generation;
        final String source = videoPath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final TXVideoEditConstants.TXGenerateResult result = new TXVideoEditConstants.TXGenerateResult();
                try {
                    copy(new File(source), new File(outputPath));
                    result.retCode = 0;
                    result.descMsg = "ok";
                } catch (IOException | RuntimeException e) {
                    result.retCode = -1;
                    result.descMsg = "Video generation failed: " + e.getMessage();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (run != generation || generateListener == null) {
                            return;
                        }
                        if (result.retCode == 0) {
                            generateListener.onGenerateProgress(1f);
                        }
                        generateListener.onGenerateComplete(result);
                    }
                });
            }
        }, "TXVideoEditer").start();
    }

    /** Stops a running generation; its result is not reported. */
    public void cancel() {
        generation++;
    }

    private void schedulePreviewEnd() {
        mainHandler.removeCallbacks(previewEnd);
        mainHandler.postDelayed(previewEnd, Math.max(previewTo - previewFrom, MIN_PREVIEW_MS));
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
