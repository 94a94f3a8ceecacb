/*
 * Callback that receives the tapped view and its GiftMessage when a gift message row is clicked.
 */
package io.rong.callkit.usergift;

import android.view.View;

import io.rong.callkit.usergift.message.GiftMessage;

public interface IGiftClickListener {
    void onGiftClick(View view, GiftMessage giftMessage);
}
