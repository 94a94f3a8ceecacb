package com.mellafen.android.uitl;

import android.content.Context;
import android.media.MediaPlayer;

/** Plays a raw sound in a loop (call ring tones) until stop() is called. */
public class SoundPlayer {

    private final int rawId;
    private MediaPlayer player;

    public SoundPlayer(int rawId) {
        this.rawId = rawId;
    }

    /** Starts the sound ("paly" is the callers' spelling). */
    public void paly(Context context) {
        stop();
        player = MediaPlayer.create(context, rawId);
        if (player != null) {
            player.setLooping(true);
            player.start();
        }
    }

    /** Stops and releases the sound if it is playing. */
    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
