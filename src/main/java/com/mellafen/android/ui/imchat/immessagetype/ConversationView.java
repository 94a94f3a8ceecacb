/*
 * ConversationPresenter calls initView with the full list, then updateMessage once for each
 * conversation's last message; the presenter calls none of the other methods.
 */
package com.mellafen.android.ui.imchat.immessagetype;

import com.tencent.TIMConversation;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMMessage;

import java.util.List;

/** A screen that lists conversations, as ConversationPresenter sees it. */
public interface ConversationView extends MvpView {

    void initView(List<TIMConversation> conversationList);

    void updateMessage(TIMMessage message);

    void updateFriendshipMessage();

    void removeConversation(String identify);

    void updateGroupInfo(TIMGroupCacheInfo info);

    void refresh();
}
