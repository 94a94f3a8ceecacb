/*
 * Wraps a video message whose first element holds the video path and a duration in seconds. The
 * bubble shows a video label with the formatted duration. A tap passes the path to the video
 * player screen. There is nothing to save and no thumbnail is drawn.
 */
package com.mellafen.android.ui.imchat.immessagetype;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.ui.abouthair.ShowVideoActivity;
import com.mellafen.android.ui.imchat.ChatAdapter;
import com.mellafen.android.util.Util;
import com.tencent.TIMMessage;
import com.tencent.TIMVideoElem;

/** A video message; tapping it plays the video. */
public class VideoMessage extends Message {

    public VideoMessage(TIMMessage message) {
        this.message = message;
    }

    /** length in milliseconds, as the video picker reports it. */
    public VideoMessage(String fileName, long length) {
        message = new TIMMessage();
        TIMVideoElem elem = new TIMVideoElem();
        elem.setVideoPath(fileName);
        // Milliseconds to whole seconds, rounded down: 15400 gives 15.
        elem.setDuration(length / 1000);
        message.addElement(elem);
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {
        // Expects element 0 to be a video element; any other type throws ClassCastException.
        final TIMVideoElem elem = (TIMVideoElem) message.getElement(0);
        clearView(viewHolder);
        TextView tv = new TextView(context);
        tv.setTextSize(16);
        tv.setText("[视频] " + Util.getTime(elem.getDuration()));
        if (isSelf()) {
            getBubbleView(viewHolder).setBackgroundResource(R.drawable.bg_bubble_blue);
            tv.setTextColor(Color.WHITE);
        } else {
            getBubbleView(viewHolder).setBackgroundResource(R.drawable.bubble_gray_hover);
            tv.setTextColor(Color.BLACK);
        }
        getBubbleView(viewHolder).addView(tv);
        getBubbleView(viewHolder).setOnClickListener(v -> {
            Intent intent = new Intent(context, ShowVideoActivity.class);
            // The player receives the path under the extra "url".
            intent.putExtra("url", elem.getVideoPath());
            context.startActivity(intent);
        });
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        return "[视频]";
    }

    @Override
    public void save() {
    }
}
