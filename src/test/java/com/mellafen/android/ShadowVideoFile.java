package com.mellafen.android;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone's video decoder for test videos: a file whose text is "video:NAME" is read as the video
 * registered with {@link #add} (ShadowMediaMetadataRetriever's facts under that name), whatever path the
 * app copied it to.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowVideoFile extends ShadowMediaMetadataRetriever {

    /** The bytes of a test video file and its facts: duration and a first frame of one colour. */
    static byte[] add(String name, long durationMs, int color) {
        String key = "video:" + name;
        addMetadata(key, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        addMetadata(key, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "360");
        addMetadata(key, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "640");
        Bitmap frame = Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        addFrame(key, 1, frame); // getFrameAtTime() reads the frame at 1 µs
        addFrame(key, 0, frame);
        return key.getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    @Override
    protected void setDataSource(String path) {
        String text = "";
        try {
            byte[] data = Files.readAllBytes(Paths.get(path));
            text = new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // not a file: the name as given
        }
        setDataSource(DataSource.toDataSource(text.startsWith("video:") ? text : path));
    }
}
