/*
 * Provides a centred white-text overlay that starts hidden. The caller makes it visible, then
 * swaps its text between the recording prompt and empty.
 */
package com.mellafen.android.ui.imchat.immessagetype;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** The "recording" sign shown while the user holds the talk button. */
public class VoiceSendingView extends TextView {

    public VoiceSendingView(Context context) {
        this(context, null);
    }

    public VoiceSendingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
        setVisibility(GONE);
    }

    public void showRecording() {
        setText("正在录音，松开发送");
    }

    /**
     * Clears the text only; hiding the view is left to the caller.
     */
    public void release() {
        setText("");
    }
}
