/*
 * Base for conversation list rows: subclasses supply the display data and the last-message time.
 * Equality and hashing use only identify and type, so a lookup finds a row by its peer whatever
 * its name or avatar. compareTo orders rows by last-message time, newest first.
 */
package com.mellafen.android.ui.imchat.immessagetype;

import android.content.Context;

import com.tencent.TIMConversationType;

/**
 * A row of the conversation list. Two conversations are equal when they have the same peer and
 * type; the list sorts the newest first.
 */
public abstract class Conversation implements Comparable<Conversation> {

    protected String identify;
    protected TIMConversationType type;
    protected String name;
    protected String avatar;

    public abstract int getAvatar();

    public abstract String getAvatarUrl();

    public abstract void navToDetail(Context context, boolean isNew);

    public abstract String getLastMessageSummary();

    public abstract String getName();

    public abstract long getUnreadNum();

    public abstract void readAllMessage();

    public abstract long getLastMessageTime();

    public String getIdentify() {
        return identify;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Conversation)) {
            return false;
        }
        Conversation other = (Conversation) o;
        // A null identify equals only another null identify.
        return type == other.type && (identify == null ? other.identify == null : identify.equals(other.identify));
    }

    @Override
    public int hashCode() {
        return (identify == null ? 0 : identify.hashCode()) * 31 + (type == null ? 0 : type.hashCode());
    }

    @Override
    public int compareTo(Conversation another) {
        // The arguments are reversed so the larger time comes first: times 200 and 100 sort 200
        // before 100, and Long.compare avoids the overflow a subtraction could cause.
        return Long.compare(another.getLastMessageTime(), getLastMessageTime());
    }
}
