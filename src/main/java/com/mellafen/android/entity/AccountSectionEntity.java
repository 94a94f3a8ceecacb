/*
 * Row for a sectioned list of DetailedEntity records: one constructor makes a titled header row,
 * the other wraps one record as a content row.
 */
package com.mellafen.android.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.io.Serializable;

public class AccountSectionEntity extends SectionEntity<DetailedEntity> implements Serializable {
    public AccountSectionEntity(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public AccountSectionEntity(DetailedEntity detailedEntity) {
        super(detailedEntity);
    }
}
