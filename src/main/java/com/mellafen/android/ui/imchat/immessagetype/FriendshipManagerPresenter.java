package com.mellafen.android.ui.imchat.immessagetype;

/**
 * Friendship notices (requests, decisions) for a FriendshipMessageView. It loads none: the view
 * is told there is no notice and nothing unread.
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
