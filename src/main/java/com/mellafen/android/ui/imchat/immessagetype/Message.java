package com.mellafen.android.ui.imchat.immessagetype;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.mellafen.android.ui.imchat.ChatAdapter;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;

/**
 * One chat message of the Tencent IM layer: wraps a TIMMessage and draws it into a row of
 * ChatAdapter (left bubble for the peer, right bubble for this user).
 */
public abstract class Message {

    /** Seconds between two messages after which a row shows the time again. */
    private static final long TIME_GAP = 300;

    protected TIMMessage message;
    protected String serviceID;

    private boolean hasTime = true;
    private String desc;

    /** Draws the message into the row. */
    public abstract void showMessage(ChatAdapter.ViewHolder viewHolder, Context context);

    /** Short text for the conversation list, e.g. "[图片]". */
    public abstract String getSummary();

    /** Saves the message's file to the device, where it has one. */
    public abstract void save();

    public TIMMessage getMessage() {
        return message;
    }

    public boolean isSelf() {
        return message.isSelf();
    }

    public boolean isSendFail() {
        return message.status() == TIMMessageStatus.SendFail;
    }

    /** Deletes the message from its conversation. */
    public void remove() {
        message.remove();
    }

    /** Note shown under this user's bubble, e.g. why sending failed. */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    /** The row shows the time when there is no earlier message or the gap to it is large. */
    public void setHasTime(TIMMessage previous) {
        hasTime = previous == null || message.timestamp() - previous.timestamp() > TIME_GAP;
    }

    /** Shows the side of the row this message belongs to and returns its bubble. */
    protected RelativeLayout getBubbleView(ChatAdapter.ViewHolder viewHolder) {
        viewHolder.systemMessage.setVisibility(hasTime ? View.VISIBLE : View.GONE);
        viewHolder.systemMessage.setText(TimeUtil.getTimeStr(message.timestamp()));
        if (isSelf()) {
            viewHolder.leftPanel.setVisibility(View.GONE);
            viewHolder.rightPanel.setVisibility(View.VISIBLE);
            return viewHolder.rightMessage;
        }
        viewHolder.leftPanel.setVisibility(View.VISIBLE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        return viewHolder.leftMessage;
    }

    /** Empties the bubble before the message draws into it. */
    protected void clearView(ChatAdapter.ViewHolder viewHolder) {
        RelativeLayout bubble = getBubbleView(viewHolder);
        bubble.removeAllViews();
        bubble.setOnClickListener(null);
    }

    /** Shows the send state: the error mark for a failed message and the note, if any. */
    protected void showStatus(ChatAdapter.ViewHolder viewHolder) {
        viewHolder.sending.setVisibility(View.GONE);
        viewHolder.error.setVisibility(isSendFail() ? View.VISIBLE : View.GONE);
        if (TextUtils.isEmpty(desc)) {
            viewHolder.rightDesc.setVisibility(View.GONE);
        } else {
            viewHolder.rightDesc.setVisibility(View.VISIBLE);
            viewHolder.rightDesc.setText(desc);
        }
    }
}
