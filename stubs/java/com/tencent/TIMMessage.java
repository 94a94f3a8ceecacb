// Stand-in for Tencent IM (old API) TIMMessage (com.tencent), written from the app's calls.
package com.tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/** A message: an ordered list of elements, kept in memory. */
public class TIMMessage {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final List<TIMElem> elements = new ArrayList<>();
    private final long uniqueId = NEXT_ID.getAndIncrement();
    private final long timestamp = System.currentTimeMillis() / 1000;
    private TIMConversation conversation;
    private boolean removed;

    /** Appends an element; returns 0. */
    public int addElement(TIMElem elem) {
        elements.add(elem);
        return 0;
    }

    /** Returns the element at index i, or null when there is none. */
    public TIMElem getElement(int i) {
        return i >= 0 && i < elements.size() ? elements.get(i) : null;
    }

    public int getElementCount() {
        return elements.size();
    }

    /** Creation time in seconds. */
    public long timestamp() {
        return timestamp;
    }

    /** SendSucc (sending never fails here), or HasDeleted after remove(). */
    public TIMMessageStatus status() {
        return removed ? TIMMessageStatus.HasDeleted : TIMMessageStatus.SendSucc;
    }

    /** Every message here was made on this device. */
    public boolean isSelf() {
        return true;
    }

    /** Deletes the message from its conversation; returns true. */
    public boolean remove() {
        removed = true;
        if (conversation != null) {
            conversation.forget(this);
        }
        return true;
    }

    public long getMsgUniqueId() {
        return uniqueId;
    }

    /** The conversation the message belongs to; null for a message made here and not sent. */
    public TIMConversation getConversation() {
        return conversation;
    }

    void attach(TIMConversation conversation) {
        this.conversation = conversation;
    }
}
