// Stand-in for Tencent LiteAV's TXCloudVideoView (com.tencent.rtmp.ui), written from the app's calls.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The area a video player draws into. No video is decoded here, so it stays an empty frame. */
public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onDestroy() {
    }

    public void removeVideoView() {
    }
}
