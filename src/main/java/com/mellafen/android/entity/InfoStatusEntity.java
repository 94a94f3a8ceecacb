/*
 * The three values are set once in the constructor and have getters but no setters, so an instance
 * does not change after it is built. The collect flag and count stay Strings, e.g. "1" and "25",
 * for callers to parse.
 */
package com.mellafen.android.entity;

/**
 * 收藏状态和是否为服务人员
 */

public class InfoStatusEntity {
    private String is_collect;
    private String collect_num;
    private boolean isServer;

    public InfoStatusEntity(String is_collect, String collect_num, boolean isServer) {
        this.is_collect = is_collect;
        this.collect_num = collect_num;
        this.isServer = isServer;
    }

    public String getIs_collect() {
        return is_collect;
    }

    public String getCollect_num() {
        return collect_num;
    }

    public boolean isServer() {
        return isServer;
    }

}
