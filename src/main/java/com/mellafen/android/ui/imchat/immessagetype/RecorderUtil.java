/*
 * Records microphone audio as AMR narrow-band into a new cache file and measures how long it ran.
 * Call startRecording, then stopRecording, then read getFilePath and getTimeInterval. If starting
 * failed, stopRecording reports a length of 0.
 */
package com.mellafen.android.ui.imchat.immessagetype;

import android.media.MediaRecorder;

import com.mellafen.android.app.App;

import java.io.File;
import java.io.IOException;

/** Records a voice message into a file of the cache folder. */
public class RecorderUtil {

    private MediaRecorder recorder;
    private String filePath;
    private long startTime;
    private long timeInterval;

    public void startRecording() {
        // The millisecond time in the name gives each recording its own file.
        filePath = new File(App.getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr").getPath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
        } catch (IOException | RuntimeException e) {
            // Releases the recorder after a failed setup. The null marks that nothing is
            // recording.
            recorder.release();
            recorder = null;
        }
    }

    public void stopRecording() {
        if (recorder == null) {
            // Reports zero length when no recording started.
            timeInterval = 0;
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException ignored) {
            // Stopping right after starting fails; the recording is then too short anyway.
        }
        recorder.release();
        recorder = null;
        // Whole seconds, rounded down: 2999 ms gives 2.
        timeInterval = (System.currentTimeMillis() - startTime) / 1000;
    }

    /** Length of the last recording in seconds. */
    public long getTimeInterval() {
        return timeInterval;
    }

    public String getFilePath() {
        return filePath;
    }
}
