/*
 * Wraps a text message built from a string, from a conversation draft's elements, or from a
 * received message. Only text elements are shown: getString joins their text for both the bubble
 * and the conversation-list summary. The bubble is blue with white text for this user's messages
 * and grey with black text for the peer's. There is no file to save.
 */
package com.mellafen.android.ui.imchat.immessagetype;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.ui.imchat.ChatAdapter;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMTextElem;

import java.util.ArrayList;
import java.util.List;

/** A text message. */
public class TextMessage extends Message {

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    public TextMessage(CharSequence text) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text.toString());
        message.addElement(elem);
    }

    /**
     * Copies every element of the draft, text or not, into the new message.
     */
    public TextMessage(TIMMessageDraft draft) {
        message = new TIMMessage();
        for (TIMElem elem : draft.getElems()) {
            message.addElement(elem);
        }
    }

    /** The text of the text elements, joined. */
    public static CharSequence getString(List<TIMElem> elems, Context context) {
        StringBuilder sb = new StringBuilder();
        for (TIMElem elem : elems) {
            if (elem instanceof TIMTextElem) {
                sb.append(((TIMTextElem) elem).getText());
            }
        }
        return sb.toString();
    }

    /**
     * Collects the message's elements in order, for getString.
     */
    private List<TIMElem> elems() {
        List<TIMElem> elems = new ArrayList<>();
        for (int i = 0; i < message.getElementCount(); i++) {
            elems.add(message.getElement(i));
        }
        return elems;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        // clearView runs first so that the bubble is empty and has no leftover click listener from
        // an earlier row.
        clearView(viewHolder);
        TextView tv = new TextView(context);
        tv.setTextSize(16);
        tv.setText(getString(elems(), context));
        if (isSelf()) {
            getBubbleView(viewHolder).setBackgroundResource(R.drawable.bg_bubble_blue);
            tv.setTextColor(Color.WHITE);
        } else {
            getBubbleView(viewHolder).setBackgroundResource(R.drawable.bubble_gray_hover);
            tv.setTextColor(Color.BLACK);
        }
        getBubbleView(viewHolder).addView(tv);
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        return getString(elems(), null).toString();
    }

    @Override
    public void save() {
    }
}
