// Stand-in for Tencent IM (old API) TIMMessageDraft (com.tencent), written from the app's calls.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/** An unsent draft of a conversation: its elements and when it was saved. */
public class TIMMessageDraft {
    private final List<TIMElem> elems = new ArrayList<>();
    private final long timestamp = System.currentTimeMillis() / 1000;

    public void addElem(TIMElem elem) {
        elems.add(elem);
    }

    public List<TIMElem> getElems() {
        return elems;
    }

    /** Save time in seconds. */
    public long getTimestamp() {
        return timestamp;
    }
}
