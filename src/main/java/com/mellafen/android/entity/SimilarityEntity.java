package com.mellafen.android.entity;

import java.util.List;

/**
 * How others rated a provider's likeness to their photos: named items with their counts.
 */
public class SimilarityEntity {

    private List<ItemBean> items;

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
