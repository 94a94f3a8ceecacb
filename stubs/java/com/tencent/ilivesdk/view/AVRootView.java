// Stand-in for Tencent iLive's AVRootView (com.tencent.ilivesdk.view), written from the app's calls.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;

/** The area of a video call that holds the video slots. No video reaches it here. */
public class AVRootView extends FrameLayout {
    private final SparseArray<AVVideoView> views = new SparseArray<>();

    /** Told when the video slots have been made. */
    public interface SubCreatedListener {
        void onSubViewCreated();
    }

    public AVRootView(Context context) {
        super(context);
    }

    public AVRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoOrientation(boolean auto) {
    }

    /** No video engine makes slots here, so the listener is never called. */
    public void setSubCreatedListener(SubCreatedListener listener) {
    }

    public void setGravity(int gravity) {
    }

    public void closeUserView(String identifier, int videoSrcType, boolean keepPlace) {
    }

    public void swapVideoView(int index1, int index2) {
    }

    /** Returns the slot at index, made on first use. */
    public AVVideoView getViewByIndex(int index) {
        AVVideoView view = views.get(index);
        if (view == null) {
            view = new AVVideoView(getContext());
            views.put(index, view);
        }
        return view;
    }
}
