/*
 * Keeps one process-wide, ordered list of TCPasterViewInfo entries behind a single shared
 * instance, which callers fill, read by position, shrink and clear.
 */
package com.mellafen.android.ui.shortvideo.paster;

import java.util.ArrayList;
import java.util.List;

public class TCPasterViewInfoManager {
    private List<TCPasterViewInfo>         mPasterViewInfoList;
    private static TCPasterViewInfoManager mInstance;

    /**
     * Creates the instance on the first call; the second null check inside the class lock stops
     * two threads that both passed the first check from each building one.
     */
    public static TCPasterViewInfoManager getInstance() {
        if (mInstance == null) {
            synchronized (TCPasterViewInfoManager.class) {
                if (mInstance == null) {
                    mInstance = new TCPasterViewInfoManager();
                }
            }
        }
        return mInstance;
    }

    private TCPasterViewInfoManager() {
        mPasterViewInfoList = new ArrayList<>();
    }

    public void add(TCPasterViewInfo info) {
        mPasterViewInfoList.add(info);
    }

    /**
     * Removes by position and shifts later entries down by one; an index outside 0 to getSize()-1
     * makes the list throw.
     */
    public void remove(int index) {
        mPasterViewInfoList.remove(index);
    }

    public void clear() {
        mPasterViewInfoList.clear();
    }

    public TCPasterViewInfo get(int index) {
        return mPasterViewInfoList.get(index);
    }

    public int getSize() {
        return mPasterViewInfoList.size();
    }
}
