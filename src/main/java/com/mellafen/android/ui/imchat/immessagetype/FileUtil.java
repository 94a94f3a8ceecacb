package com.mellafen.android.ui.imchat.immessagetype;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.mellafen.android.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files the chat and video screens keep in the app's cache folder.
 */
public class FileUtil {

    /** Kinds of temporary file. */
    public enum FileType {
        IMG
    }

    private FileUtil() {
    }

    /** A new, empty file in the cache folder for a camera picture; null when it cannot be made. */
    public static File getTempFile(FileType type) {
        try {
            return File.createTempFile("IMG_", ".jpg", App.getContext().getCacheDir());
        } catch (IOException e) {
            return null;
        }
    }

    /** The file path behind a picked Uri ("file" Uri or a media content Uri); null if unknown. */
    public static String getFilePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }

    /** Path of the cached file with this name (the file need not exist). */
    public static String getCacheFilePath(String fileName) {
        return new File(App.getContext().getCacheDir(), fileName).getPath();
    }

    /**
     * Saves the bitmap as a new PNG file in the cache folder and returns it; null when there is no
     * bitmap or the file cannot be written.
     */
    public static File createFile(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = null;
        try {
            file = File.createTempFile("image_", ".png", App.getContext().getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file;
        } catch (IOException e) {
            if (file != null) {
                file.delete();
            }
            return null;
        }
    }
}
