/*
 * Wraps a voice message whose first element holds a local recording path and a length in seconds.
 * The bubble shows the length, such as 7". A tap opens the file and hands the stream to the shared
 * media player. A missing file plays nothing.
 */
package com.mellafen.android.ui.imchat.immessagetype;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.ui.imchat.ChatAdapter;
import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;

import java.io.FileInputStream;
import java.io.IOException;

/** A voice message; tapping it plays the recording. */
public class VoiceMessage extends Message {

    public VoiceMessage(TIMMessage message) {
        this.message = message;
    }

    /** duration in seconds. */
    public VoiceMessage(long duration, String filePath) {
        message = new TIMMessage();
        TIMSoundElem elem = new TIMSoundElem();
        elem.setPath(filePath);
        elem.setDuration(duration);
        message.addElement(elem);
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        final TIMSoundElem elem = (TIMSoundElem) message.getElement(0);
        clearView(viewHolder);
        TextView tv = new TextView(context);
        tv.setTextSize(16);
        tv.setText(elem.getDuration() + "\"");
        if (isSelf()) {
            getBubbleView(viewHolder).setBackgroundResource(R.drawable.bg_bubble_blue);
            tv.setTextColor(Color.WHITE);
        } else {
            getBubbleView(viewHolder).setBackgroundResource(R.drawable.bubble_gray_hover);
            tv.setTextColor(Color.BLACK);
        }
        getBubbleView(viewHolder).addView(tv);
        getBubbleView(viewHolder).setOnClickListener(v -> {
            // The stream is closed as soon as play returns.
            try (FileInputStream in = new FileInputStream(elem.getPath())) {
                MediaUtil.getInstance().play(in);
            } catch (IOException ignored) {
                // The recording is gone; nothing plays.
            }
        });
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        return "[语音]";
    }

    @Override
    public void save() {
    }
}
