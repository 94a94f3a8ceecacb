// Stand-in for Tencent LiteAV's TXVodPlayer (com.tencent.rtmp), written from the app's calls.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Video-on-demand player. The real decoder is native ARM code, so nothing is shown here: playing
 * reports PLAY_EVT_PLAY_BEGIN at once and PLAY_EVT_PLAY_END after a clip's length (10 s)
 * of main-looper time has passed, both posted on the main looper; pause() stops the clip and
 * resume() plays it again. With auto-play off, startPlay only loads the URL and resume() plays it.
 */
public class TXVodPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** How long every clip plays (10 s). */
    private static final long CLIP_MILLIS = 10_000;
    private final Runnable playback = new Runnable() {
        @Override
        public void run() {
            report(TXLiveConstants.PLAY_EVT_PLAY_BEGIN);
        }
    };
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            playing = false;
            report(TXLiveConstants.PLAY_EVT_PLAY_END);
        }
    };
    private ITXLivePlayListener listener;
    private boolean autoPlay = true;
    private String url;
    private boolean playing;

    public TXVodPlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
    }

    public void setRenderMode(int mode) {
    }

    public void setRenderRotation(int rotation) {
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public int startPlay(String url) {
        handler.removeCallbacks(playback);
        handler.removeCallbacks(end);
        this.url = url;
        playing = false;
        if (autoPlay) {
            play();
        }
        return 0;
    }

    public void pause() {
        handler.removeCallbacks(playback);
        handler.removeCallbacks(end);
        playing = false;
    }

    public void resume() {
        if (url != null && !playing) {
            play();
        }
    }

    public int stopPlay(boolean clearLastFrame) {
        handler.removeCallbacks(playback);
        handler.removeCallbacks(end);
        url = null;
        playing = false;
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    private void play() {
        playing = true;
        handler.post(playback);
        handler.postDelayed(end, CLIP_MILLIS);
    }

    private void report(int event) {
        if (listener != null) {
            listener.onPlayEvent(event, new Bundle());
        }
    }
}
