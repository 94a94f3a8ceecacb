// Stand-in for Tencent UGC's TXVideoEditConstants (com.tencent.ugc), written from the app's calls.
package com.tencent.ugc;

import android.graphics.Bitmap;
import android.widget.FrameLayout;

/** Value types of the video editor. */
public class TXVideoEditConstants {

    /** Facts about a video file. Duration in milliseconds, size in bytes. */
    public static class TXVideoInfo {
        public Bitmap coverImage;
        public long duration;
        public int width;
        public int height;
        public long fileSize;
    }

    /** Outcome of {@link TXVideoEditer#generateVideo(int, String)}; retCode 0 is success. */
    public static class TXGenerateResult {
        public int retCode;
        public String descMsg;
    }

    /** Where and how the editor shows its preview. */
    public static class TXPreviewParam {
        public FrameLayout videoView;
        public int renderMode;
    }

    /** A rectangle in fractions of the frame size. */
    public static class TXRect {
        public float x;
        public float y;
        public float width;
    }
}
