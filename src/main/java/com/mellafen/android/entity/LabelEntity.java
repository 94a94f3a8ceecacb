package com.mellafen.android.entity;

import java.util.List;

/**
 * One group of evaluation labels: a category image and its labels with their counts.
 */
public class LabelEntity {

    private String img;
    private List<ItemBean> items;

    public String getImg() {
        return img;
    }

    public List<ItemBean> getItems() {
        return items;
    }

    public static class ItemBean {

        private String name;
        private int val;

        public String getName() {
            return name;
        }

        public int getVal() {
            return val;
        }
    }
}
