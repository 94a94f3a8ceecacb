// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), written from the app's calls.
package com.chad.library.adapter.base.entity;

/**
 * An item that tells which kind of row it is.
 */
public interface MultiItemEntity {

    int getItemType();
}
