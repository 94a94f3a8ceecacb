/*
 * Row for a sectioned photo list, built either as a titled header row or as a content row wrapping
 * one AlbumEntity.PhotoInfo.
 */
package com.mellafen.android.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.io.Serializable;

public class AlbumSectionEntity extends SectionEntity<AlbumEntity.PhotoInfo> implements Serializable {

    public AlbumSectionEntity(boolean isHeader, String header) {
        super(isHeader, header);

    }

    public AlbumSectionEntity(  AlbumEntity.PhotoInfo s) {
        super(s);
    }
}
