// Stand-in for Tencent IM (old API) TIMConversation (com.tencent), written from the app's calls.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversation with one peer. There is no IM server here: sending keeps the message in this
 * conversation and succeeds, nothing arrives from the peer, so nothing is unread. Callbacks run on
 * the main thread.
 */
public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    private final List<TIMMessage> messages = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TIMMessageDraft draft;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public boolean hasDraft() {
        return draft != null;
    }

    public TIMMessageDraft getDraft() {
        return draft;
    }

    /** Saves the draft; null clears it. */
    public void setDraft(TIMMessageDraft draft) {
        this.draft = draft;
    }

    public long getUnreadMessageNum() {
        return 0;
    }

    public void setReadMessage() {
    }

    /** Keeps the message in this conversation and reports success. */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback) {
        synchronized (messages) {
            msg.attach(this);
            messages.add(msg);
        }
        post(callback, msg);
    }

    /** An online message (such as "typing") is delivered and not kept. */
    public void sendOnlineMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback) {
        post(callback, msg);
    }

    /**
     * Up to count kept messages older than last (all when last is null), newest first.
     */
    public void getMessage(int count, TIMMessage last, final TIMValueCallBack<List<TIMMessage>> callback) {
        List<TIMMessage> result = new ArrayList<>();
        synchronized (messages) {
            int end = last == null ? messages.size() : messages.indexOf(last);
            for (int i = end - 1; i >= 0 && result.size() < count; i--) {
                result.add(messages.get(i));
            }
        }
        post(callback, result);
    }

    /** The newest kept message, or null. */
    public TIMMessage getLastMsg() {
        synchronized (messages) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    void forget(TIMMessage msg) {
        synchronized (messages) {
            messages.remove(msg);
        }
    }

    private <T> void post(final TIMValueCallBack<T> callback, final T value) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(value);
            }
        });
    }
}
