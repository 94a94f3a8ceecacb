package com.mellafen.android.entity;

import java.util.ArrayList;

/**
 * One group of a grouped account list: header text (the month), footer text and its records.
 */
public class GroupEntity {

    private String header;
    private String footer;
    private ArrayList<DetailedEntity> children;

    public GroupEntity(String header, String footer, ArrayList<DetailedEntity> children) {
        this.header = header;
        this.footer = footer;
        this.children = children;
    }

    public String getHeader() {
        return header;
    }

    public String getFooter() {
        return footer;
    }

    public ArrayList<DetailedEntity> getChildren() {
        return children;
    }
}
