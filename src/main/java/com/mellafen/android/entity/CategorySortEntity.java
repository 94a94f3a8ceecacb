/*
 * Header row for a sectioned category list that also carries a title, an image and the
 * AboutHairMain categories under that heading. It extends SectionEntity as a raw type, so any
 * wrapped content object is typed only as Object, and the only constructor makes header rows.
 */
package com.mellafen.android.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class CategorySortEntity extends SectionEntity implements Serializable {

    /**
     * category_title : 头部分类
     */

    private String category_title;
    private String category_image;
    /**
     * Declared as ArrayList; null until setCategory_info is called, and the getter returns that
     * same list.
     */
    private ArrayList<AboutHairMain> category_info;


    public String getCategory_image() {
        return category_image;
    }

    public void setCategory_image(String category_image) {
        this.category_image = category_image;
    }


    public CategorySortEntity(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public String getCategory_title() {
        return category_title;
    }

    public void setCategory_title(String category_title) {
        this.category_title = category_title;
    }

    public ArrayList<AboutHairMain> getCategory_info() {
        return category_info;
    }

    public void setCategory_info(ArrayList<AboutHairMain> category_info) {
        this.category_info = category_info;
    }
}
