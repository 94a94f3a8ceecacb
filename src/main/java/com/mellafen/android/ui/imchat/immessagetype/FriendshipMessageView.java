package com.mellafen.android.ui.imchat.immessagetype;

import com.tencent.TIMFriendFutureItem;

import java.util.List;

/**
 * Receives friend requests and friendship notices; the latest one comes with its unread count.
 */
public interface FriendshipMessageView {

    /**
     * 获取好友关系链管理系统消息 及申请好友消息
     *
     * @param msgs 消息
     */
    void onGetFriendshipMessage(List<TIMFriendFutureItem> msgs);

    /**
     * 获取最后一条好友关系链管理系统消息 及申请好友消息
     *
     * @param msg 消息
     */

    void onGetFriendshipLastMessage(TIMFriendFutureItem msg, long unreads);
}
