/*
 * Row for a sectioned category list: header rows carry a title and optionally an image address,
 * and content rows wrap one AboutHairMain category.
 */
package com.mellafen.android.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.io.Serializable;

public class CategorySectionEntity extends SectionEntity<AboutHairMain> implements Serializable {

    private String imgUrl;
    private boolean isFooter;

    /**
     * Returns null for content rows and for headers built with the two-argument constructor.
     */
    public String getImgUrl() {
        return imgUrl;
    }

    public CategorySectionEntity(boolean isHeader, String header, String imgUrl) {
        super(isHeader, header);
        this.imgUrl = imgUrl;
    }

    public CategorySectionEntity(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public CategorySectionEntity(AboutHairMain aboutHairMain) {
        super(aboutHairMain);
    }
}
