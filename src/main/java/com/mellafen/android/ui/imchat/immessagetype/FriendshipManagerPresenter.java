package com.mellafen.android.ui.imchat.immessagetype;

/**
 * Friendship notices (requests, decisions) for a FriendshipMessageView. None arrives through the
 * IM stand-in, so the view hears "no notice, nothing unread".
 */
public class FriendshipManagerPresenter {

    private final FriendshipMessageView view;

    public FriendshipManagerPresenter(FriendshipMessageView view) {
        this.view = view;
    }

    public void getFriendshipLastMessage() {
        view.onGetFriendshipLastMessage(null, 0);
    }
}
