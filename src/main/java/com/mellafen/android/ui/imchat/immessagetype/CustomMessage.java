package com.mellafen.android.ui.imchat.immessagetype;

import android.content.Context;

import com.mellafen.android.ui.imchat.ChatAdapter;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;

/** A signal between the two sides (such as "typing"); it is never shown as a row. */
public class CustomMessage extends Message {

    /** What the signal says; INVALID when it could not be read. */
    public enum Type {
        TYPING,
        INVALID
    }

    private final Type type;

    public CustomMessage(Type type) {
        this.type = type;
        message = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(type.name().getBytes());
        message.addElement(elem);
    }

    public Type getType() {
        return type;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
    }

    @Override
    public String getSummary() {
        return "";
    }

    @Override
    public void save() {
    }
}
