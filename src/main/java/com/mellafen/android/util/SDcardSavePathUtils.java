package com.mellafen.android.util;

import android.os.Environment;

import java.io.File;

/**
 * Paths of files the app saves on external storage, under the "NewFace" folder
 * (Util.DEFAULT_MEDIA_PACK_FOLDER). Folders are created when asked for.
 */
public class SDcardSavePathUtils {

    private SDcardSavePathUtils() {
    }

    /**
     * Folder for subDir (given with its leading separator, e.g. File.separator + "RongCloud"),
     * created if needed.
     */
    public static String getSDCardBasePath(String subDir) {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator
                + Util.DEFAULT_MEDIA_PACK_FOLDER + subDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /**
     * File name made of name and suffix (e.g. "RongCloud", ".png"). The same arguments give the
     * same name, so a caller can build the path twice (to write and then to scan it).
     */
    public static String getSDCardBaseName(String name, String suffix) {
        return name + suffix;
    }

    /** Full path of the file name + suffix in folder subDir; a new save replaces the old file. */
    public static String getSDCardPath(String subDir, String name, String suffix) {
        return getSDCardBasePath(subDir) + File.separator + getSDCardBaseName(name, suffix);
    }
}
