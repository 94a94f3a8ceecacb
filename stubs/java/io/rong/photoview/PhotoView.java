// Stand-in for Rong's PhotoView (io.rong.photoview), written from the app's calls.
package io.rong.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The zoomable image of the picture viewer; here a plain ImageView (no zoom gestures). */
public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
