// Stand-in for Tencent iLive's AVVideoView (com.tencent.ilivesdk.view), written from the app's calls.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.View;

/** One video slot of an {@link AVRootView}. No video reaches it here, so it shows no one. */
public class AVVideoView extends View {
    public AVVideoView(Context context) {
        super(context);
    }

    /** The user shown in this slot; empty, since nobody is. */
    public String getIdentifier() {
        return "";
    }

    public void setMirror(boolean mirror) {
    }

    public void setDragable(boolean dragable) {
    }

    public void setGestureListener(GestureDetector.SimpleOnGestureListener listener) {
    }
}
