/*
 * Keeps one shared MediaPlayer for playing voice clips, created eagerly in a static initializer.
 * play first tells the current listener to stop, then routes audio by Util.PLAYBACKMODE: speaker,
 * or earpiece with in-communication mode. It then resets the player and plays the given file. On
 * completion, the listener set through setEventListener restores normal audio mode and calls
 * onStop. The sensor callbacks do nothing.
 */
package com.mellafen.android.ui.imchat.immessagetype;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.mellafen.android.app.App;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.Util;

import java.io.FileInputStream;
import java.io.IOException;

public class MediaUtil implements SensorEventListener {
    private static final String TAG = "MediaUtil";
    private MediaPlayer player;
    private AudioManager audioManager;
    private EventListener eventListener;
    private static MediaUtil instance;

    private MediaUtil(){
        this.player = new MediaPlayer();
        // The static initializer runs this constructor, so BaseActivity.activity must be non-null
        // when the class first loads.
        audioManager=(AudioManager)BaseActivity.activity.getSystemService(App.getApplication().AUDIO_SERVICE);
    }

    static {
        instance = new MediaUtil();
    }

    public static MediaUtil getInstance(){
        return instance;
    }

    public MediaPlayer getPlayer(){
        return this.player;
    }

    public void setEventListener(EventListener eventListener){
        if (player != null) {
            // Each call replaces the player's completion listener; the lambda calls the listener
            // passed in, not the field.
            player.setOnCompletionListener(mp -> {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                eventListener.onStop();
            });
        }
        this.eventListener = eventListener;
    }


    public void play(FileInputStream inputStream) {
        try {
            // Lets the previously playing item reset its state before a new clip starts.
            if (this.eventListener != null){
                this.eventListener.onStop();
            }
            Log.i("LJL","播放模式"+Util.PLAYBACKMODE);
            if (Util.PLAYBACKMODE){
                audioManager.setSpeakerphoneOn(true);
            }else {
                audioManager.setSpeakerphoneOn(false);// 关闭扬声器
                audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
                //把声音设定成Earpiece（听筒）出来，设定为正在通话中
                BaseActivity.activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                // In-communication mode stays set until playback completes or an IOException
                // resets it to normal.
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            // Reset returns a player that has already played to the idle state, which MediaPlayer
            // requires before setDataSource.
            this.player.reset();
            this.player.setDataSource(inputStream.getFD());
            // Prepares synchronously on the calling thread.
            this.player.prepare();
            this.player.start();
        } catch (IOException e) {
            Log.e(TAG, "play error:"+e);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * Only halts playback; it neither calls onStop nor restores the audio mode. The next play's
     * reset handles the stopped state.
     */
    public void stop() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
        }
    }

    public long getDuration(String filePath) {
        // Builds a throwaway player only to read the duration in milliseconds, then releases it.
        MediaPlayer durationPlayer = MediaPlayer.create(App.getApplication(), Uri.parse(filePath));
        long duration = durationPlayer.getDuration();
        durationPlayer.release();
        return duration;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    public interface EventListener {
        void onStop();
    }
}
