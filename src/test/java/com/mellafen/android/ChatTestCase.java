package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.mellafen.android.ui.rongim.ConversationActivity;
import com.mellafen.android.util.Util;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.time.Duration;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ChatOps;
import server.WalletOps;

/** A chat job's test: users logged in as the app keeps them, chats opened as the app opens them, the IM's side. */
public abstract class ChatTestCase extends AppTestCase {

    @Before
    public void newProcess() {
        Util.RONG_ID = ""; // a phone just started has no IM connection yet
    }

    // --- the user's side ---

    /** The chat as the profile's "chat" button opens it, once connected and its talk known. */
    ConversationActivity openChat(String userId, String title) {
        RongIM.getInstance().startConversation(RuntimeEnvironment.getApplication(), Conversation.ConversationType.PRIVATE,
            im(userId), title);
        Activity chat = device.follow();
        assertEquals(ConversationActivity.class, chat.getClass());
        assertTrue(device.until(() -> {
            synchronized (server.state()) {
                return !chat().talks.isEmpty() && RongIMClient.getInstance().getCurrentUserId() != null;
            }
        }, Duration.ofSeconds(15)));
        device.pass(Duration.ofMillis(500));
        return (ConversationActivity) chat;
    }

    /** The "+" of the input bar, then its gift button; waits for the gift picker. */
    void openGifts(ConversationActivity chat) {
        tap(button(chat.findViewById(R.id.rc_extension), "+"));
        tap(button(chat.findViewById(R.id.rc_extension), "礼物信息"));
        assertTrue(device.until(() -> ShadowDialog.getLatestDialog() != null
            && ShadowDialog.getLatestDialog().isShowing()
            && ShadowDialog.getLatestDialog().findViewById(R.id.gift_price_show) != null, Duration.ofSeconds(15)));
    }

    /** The "确定" of the confirmation that follows the picker. */
    void confirm() {
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    static int giftCount(Dialog gifts) {
        ViewPager pager = gifts.findViewById(R.id.viewpager);
        return ((GridView) pager.getChildAt(0)).getAdapter().getCount();
    }

    void send(ConversationActivity chat, String text) {
        RongExtension bar = chat.findViewById(R.id.rc_extension);
        EditText input = find(bar, EditText.class);
        input.setText(text);
        tap(button(bar, "发送"));
    }

    static ListView list(Activity chat) {
        return (ListView) ((ConversationActivity) chat).getSupportFragmentManager().findFragmentByTag("conversation").getView();
    }

    static int rows(Activity chat) {
        return list(chat).getAdapter().getCount();
    }

    /** The row view the list shows for this message. */
    static View row(Activity chat, int position) {
        ListView list = list(chat);
        return list.getAdapter().getView(position, null, list);
    }

    static MessageContent message(Activity chat, int row) {
        return ((Message) list(chat).getAdapter().getItem(row)).getContent();
    }

    static String rowText(Activity chat, int row) {
        return ((TextMessage) message(chat, row)).getContent();
    }

    static Button button(View root, String text) {
        return find(root, Button.class, button -> text.equals(button.getText().toString()));
    }

    /** Another user logs in on this phone: the screens close and the IM connection of the one before ends. */
    protected void changeUser(String userId) {
        device.closeAll();
        RongIM.getInstance().logout();
        Util.RONG_ID = "";
        logIn(userId);
    }

    // --- the server's side ---

    static String im(String userId) {
        return Util.userToIM(userId);
    }

    ChatOps chat() {
        return ChatOps.of(server.state());
    }

    WalletOps wallets() {
        return WalletOps.of(server.state());
    }

    /** Earlier the customer sent the provider a gift of this value, not yet claimed. */
    void giftSent(String customer, String provider, int value) {
        synchronized (server.state()) {
            ChatOps.SentGift gift = new ChatOps.SentGift();
            gift.gift_id = "2";
            gift.sender = customer;
            gift.receiver = provider;
            gift.value = value;
            chat().sentGifts.add(gift);
            wallets().wallet(customer).currentcoin -= value;
            wallets().wallet(customer).frozencoin += value;
        }
    }
}
