/*
 * Declares both what ChatPresenter calls back (loaded messages, send results, the draft) and what
 * ChatInput triggers (the send actions, voice start and end, the typing signal), so one screen
 * implements both sides.
 */
package com.mellafen.android.ui.imchat.immessagetype;

import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;

import java.util.List;

/** The chat screen as ChatPresenter and ChatInput see it. */
public interface ChatView extends MvpView {

    void showMessage(TIMMessage message);

    void showMessage(List<TIMMessage> messages);

    void clearAllMessage();

    void onSendMessageSuccess(TIMMessage message);

    void onSendMessageFail(int code, String desc, TIMMessage message);

    void sendImage();

    void sendPhoto();

    void sendGift();

    void sendLocation();

    void sendText();

    void sendFile();

    void sendVideo();

    void sendVideo(String fileName, long length);

    void startSendVoice();

    /**
     * send is true on finger up and false when ChatInput sees the gesture cancelled.
     */
    void endSendVoice(boolean send);

    void cancelSendVoice();

    /**
     * ChatInput calls this whenever characters are inserted into the field.
     */
    void sending();

    void showDraft(TIMMessageDraft draft);
}
