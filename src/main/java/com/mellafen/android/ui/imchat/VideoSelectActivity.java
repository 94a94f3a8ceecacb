/*
 * Queries MediaStore once in onCreate for each external video's path and duration, newest added
 * first, and shows the list in a three-column grid. Tapping an entry returns that entry and
 * finishes the screen. Videos added while the screen is open do not appear until it is reopened.
 */
package com.mellafen.android.ui.imchat;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.mellafen.android.adapter.VideoSelectAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's videos; tapping one returns result code 189 with its "path" and "duration"
 * (milliseconds).
 */
public class VideoSelectActivity extends Activity {

    /** The result code ChatActivity waits for. */
    private static final int RESULT_VIDEO = 189;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<Video> videos = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
        // The cursor is closed by try-with-resources; a null cursor gives an empty list, and
        // column indexes 0 and 1 follow the projection's order.
        try (Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                videos.add(new Video(cursor.getString(0), cursor.getLong(1)));
            }
        }
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        VideoSelectAdapter adapter = new VideoSelectAdapter(this, videos);
        // position indexes videos, the same list the adapter was given.
        adapter.setOnItemClickLitener((view, position, type) -> {
            Intent result = new Intent();
            result.putExtra("path", videos.get(position).getPath());
            result.putExtra("duration", videos.get(position).getDuration());
            setResult(RESULT_VIDEO, result);
            finish();
        });
        list.setAdapter(adapter);
        setContentView(list);
    }
}
