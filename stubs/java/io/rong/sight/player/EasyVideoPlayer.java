// Stand-in for Rong sight's EasyVideoPlayer (io.rong.sight.player), written from the app's calls.
package io.rong.sight.player;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays a short video in a VideoView: it starts once prepared, a tap pauses or resumes, and a
 * close button and a sight-list button report to the callback.
 */
public class EasyVideoPlayer extends FrameLayout {
    private final VideoView video;
    private final Button listButton;
    private EasyVideoCallback callback;

    public EasyVideoPlayer(Context context) {
        this(context, null);
    }

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        video = new VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        Button close = new Button(context);
        close.setText("×");
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        listButton = new Button(context);
        listButton.setText("☰");
        addView(listButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        close.setOnClickListener(v -> {
            if (callback != null) {
                callback.onClose();
            }
        });
        listButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onSightListRequest();
            }
        });
        video.setOnClickListener(v -> {
            if (video.isPlaying()) {
                video.pause();
                if (callback != null) {
                    callback.onPaused(this);
                }
            } else {
                video.start();
                if (callback != null) {
                    callback.onStarted(this);
                }
            }
        });
        // No listener here reports buffering, so onBuffering is never called, whereas the
        // library's player passes buffering progress through it.
        video.setOnPreparedListener(mp -> {
            if (callback != null) {
                callback.onPrepared(this);
            }
            video.start();
            if (callback != null) {
                callback.onStarted(this);
            }
        });
        video.setOnCompletionListener(mp -> {
            if (callback != null) {
                callback.onCompletion(this);
            }
        });
        video.setOnErrorListener((mp, what, extra) -> {
            if (callback != null) {
                callback.onError(this, new Exception("video error " + what + "/" + extra));
            }
            return true;
        });
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    /** Loads the video; it plays once prepared. */
    public void setSource(Uri source) {
        if (callback != null) {
            callback.onPreparing(this);
        }
        video.setVideoURI(source);
    }

    /** Hides the sight-list button. */
    public void setFromSightListImageInVisible() {
        listButton.setVisibility(GONE);
    }
}
