package com.mellafen.android.entity;

/**
 * The answer to one file upload: the media id the server gave the file.
 */
public class UploadMediaFilesEntity {

    private String id;

    public String getId() {
        return id;
    }
}
