package com.mellafen.android.ui.imchat.immessagetype;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

import java.util.List;

/** Loads and deletes conversations for a ConversationView. */
public class ConversationPresenter {

    private final ConversationView view;

    public ConversationPresenter(ConversationView view) {
        this.view = view;
    }

    /** Hands the conversations to the view, then the last message of each. */
    public void getConversation() {
        List<TIMConversation> list = TIMManager.getInstance().getConversionList();
        view.initView(list);
        for (TIMConversation conversation : list) {
            view.updateMessage(conversation.getLastMsg());
        }
    }

    public boolean delConversation(TIMConversationType type, String identify) {
        return TIMManager.getInstance().deleteConversation(type, identify);
    }
}
