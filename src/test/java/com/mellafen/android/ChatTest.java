/*
 * Exercises a private chat between customer 10003 and provider 10001 against the test server and
 * the IM library. Each test opens the chat through ChatTestCase and acts in the input bar or the
 * gift panel. It then checks the conversation rows and the server's chat and wallet records under
 * the state lock. The gift cases follow the diamonds: a paid gift moves its value from the
 * sender's current coins to frozen coins, and the provider's reply claims it. Other cases cover
 * the panel's catalogue size and paging, the recharge screen when diamonds are too few, and an
 * unknown user id.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellafen.android.ui.RechargeDialogActivity;
import com.mellafen.android.ui.personalcenter.InformationDetailsActivity;
import com.mellafen.android.ui.rongim.ConversationActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.ChatOps;

/** A private chat with a provider, sending a gift in it and claiming one by replying. */
public class ChatTest extends ChatTestCase {

    @Test
    public void chatWithAProviderSendsAndShowsMessages() {
        server.stopHttp();
        logIn("10003");
        ConversationActivity chat = openChat("10001", "小雨");
        assertEquals("小雨", ((TextView) chat.findViewById(R.id.title_name)).getText().toString());
        synchronized (server.state()) {
            // Opening the chat has recorded a talk with the customer and the provider as plain
            // user ids; the first talk is read.
            ChatOps.Talk talk = chat().talks.values().iterator().next();
            assertEquals("10003", talk.user_id);
            assertEquals("10001", talk.server_id);
        }
        // The gray cover stays visible until the customer has sent this provider a gift.
        assertEquals("no gift yet: the mask asks for one", View.VISIBLE,
            chat.findViewById(R.id.rlGiftGrayCover).getVisibility());

        send(chat, "你好");
        // The sent text shows as a row only once the IM has stored it, hence the wait.
        assertTrue(device.until(() -> rows(chat) == 1, Duration.ofSeconds(5)));
        assertEquals("你好", rowText(chat, 0));

        // the provider answers
        RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, im("10001"), im("10001"),
            null, TextMessage.obtain("在的"), null);
        assertTrue(device.until(() -> rows(chat) == 2, Duration.ofSeconds(5)));
        assertEquals("在的", rowText(chat, 1));

        // the title opens her profile
        tap(chat.findViewById(R.id.title_name));
        // The profile gets the plain user id, not the IM id used for the conversation.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InformationDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10001", next.getStringExtra("searchId"));
    }

    @Test
    public void giftFromTheChatPanelIsPaidAndSent() {
        logIn("10003");
        ConversationActivity chat = openChat("10001", "小雨");
        openGifts(chat);
        Dialog gifts = ShadowDialog.getLatestDialog();
        // 10003 starts with 300 diamonds, which the panel shows as the remaining balance.
        assertEquals("剩余钻石\n300", ((TextView) gifts.findViewById(R.id.gift_price_show)).getText().toString());
        // The gift count is read from the first page's grid adapter.
        assertEquals("before a relation only the small gifts", 2, giftCount(gifts));

        tap(gifts.findViewById(R.id.gifts_btn)); // the first gift is selected
        confirm();
        assertTrue(device.until(() -> rows(chat) == 1, Duration.ofSeconds(15)));
        assertEquals("io.rong.callkit.usergift.message.GiftNewMessage", message(chat, 0).getClass().getName());
        synchronized (server.state()) {
            // The first gift costs 10: 300 - 10 leaves 290 current, and the 10 is held as frozen
            // until the provider claims it.
            assertEquals(290L, wallets().wallet("10003").currentcoin);
            assertEquals(10L, wallets().wallet("10003").frozencoin);
            assertEquals("10001", chat().sentGifts.get(0).receiver);
        }
        // After a gift has been sent, the cover is gone.
        assertEquals(View.GONE, chat.findViewById(R.id.rlGiftGrayCover).getVisibility());
    }

    @Test
    public void giftsAfterARelationComeFromTheWholeList() {
        logIn("10003");
        // giftSent seeds an unclaimed 10-diamond gift, which gives the pair a relation before the
        // chat opens.
        giftSent("10003", "10001", 10);
        ConversationActivity chat = openChat("10001", "小雨");
        assertTrue(device.until(() -> chat.findViewById(R.id.rlGiftGrayCover).getVisibility() == View.GONE,
            Duration.ofSeconds(5)));
        openGifts(chat);
        assertEquals(4, giftCount(ShadowDialog.getLatestDialog()));
        // The panel is dismissed so that no open dialog is left behind.
        ShadowDialog.getLatestDialog().onBackPressed(); // the panel closes before the app does
    }

    @Test
    public void aCatalogueOfFourPagesOpensOnItsFirstPageEachTime() {
        logIn("10003");
        giftSent("10003", "10001", 10);
        synchronized (server.state()) {
            // This adds gifts with ids 5 to 25, 21 more, so the catalogue spans the four pages
            // checked by the dot count.
            for (int i = 5; i <= 25; i++) {
                chat().addGift(String.valueOf(i), "礼物" + i, 10);
            }
        }
        ConversationActivity chat = openChat("10001", "小雨");
        assertTrue(device.until(() -> chat.findViewById(R.id.rlGiftGrayCover).getVisibility() == View.GONE,
            Duration.ofSeconds(5)));
        openGifts(chat);
        LinearLayout dots = ShadowDialog.getLatestDialog().findViewById(R.id.ll_dot);
        assertEquals(4, dots.getChildCount());
        ((ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.viewpager)).setCurrentItem(3);
        // Moving the pager to page 3 marks the fourth dot as selected.
        assertEquals(R.drawable.dot_selected, dot(dots, 3));
        ShadowDialog.getLatestDialog().onBackPressed();

        openGifts(chat); // opened again, it starts on page 0: paging on leaves only the new page's dot marked
        LinearLayout again = ShadowDialog.getLatestDialog().findViewById(R.id.ll_dot);
        ((ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals(R.drawable.dot_normal, dot(again, 0));
        assertEquals(R.drawable.dot_selected, dot(again, 1));
        ShadowDialog.getLatestDialog().onBackPressed();
    }

    private static int dot(LinearLayout dots, int page) {
        // The selected and normal states are told apart by the drawable resource the dot's
        // background was created from.
        return shadowOf(dots.getChildAt(page).findViewById(R.id.v_dot).getBackground()).getCreatedFromResId();
    }

    @Test
    public void giftWithTooFewDiamondsOpensTheRecharge() {
        logIn("10002"); // no diamonds
        ConversationActivity chat = openChat("10001", "小雨");
        openGifts(chat);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.gifts_btn));
        confirm();
        assertTrue(device.until(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && RechargeDialogActivity.class.getName().equals(next.getComponent().getClassName());
        }, Duration.ofSeconds(15)));
        // A failed payment adds no row and records no gift on the server.
        assertEquals(0, rows(chat));
        synchronized (server.state()) {
            assertEquals(0, chat().sentGifts.size());
        }
    }

    @Test
    public void messagesReachTheProviderWhenSheLogsInAndHerReplyClaimsTheGift() {
        logIn("10003");
        ConversationActivity his = openChat("10001", "小雨");
        send(his, "你好");
        openGifts(his);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.gifts_btn));
        confirm();
        // Two rows appear on his side: the text first, then the gift.
        assertTrue(device.until(() -> rows(his) == 2, Duration.ofSeconds(15)));

        // he logs out; she logs in on this phone and opens the chat with him
        changeUser("10001");
        ConversationActivity hers = openChat("10003", "阿杰");
        assertTrue("both came through the IM service", device.until(() -> rows(hers) == 2, Duration.ofSeconds(5)));
        assertEquals("你好", rowText(hers, 0));
        assertEquals("io.rong.callkit.usergift.message.GiftNewMessage", message(hers, 1).getClass().getName());
        // On her phone, the gift row's message direction is RECEIVE.
        assertEquals(Message.MessageDirection.RECEIVE,
            ((Message) list(hers).getAdapter().getItem(1)).getMessageDirection());
        // Exactly two "onReceived():" log lines mean that the chat's listener ran once for each
        // message.
        assertTrue("the chat heard of each", ShadowLog.getLogs().stream()
            .filter(log -> log.msg.startsWith("onReceived():")).count() == 2);

        send(hers, "谢谢");
        // The claim happens on the server after her reply goes out, so the test polls under the
        // lock.
        assertTrue("the reply claims it", device.until(() -> {
            synchronized (server.state()) {
                return chat().sentGifts.get(0).claimed;
            }
        }, Duration.ofSeconds(15)));
        synchronized (server.state()) {
            // After the claim, her wallet reads 110 and his frozen coins are back to 0.
            assertEquals(110L, wallets().wallet("10001").currentcoin);
            assertEquals(0L, wallets().wallet("10003").frozencoin);
        }
    }

    @Test
    public void chatWithAnUnknownUserSaysSo() {
        logIn("10003");
        // 99999 is not a known user, so the chat has to report it.
        RongIM.getInstance().startConversation(RuntimeEnvironment.getApplication(), Conversation.ConversationType.PRIVATE,
            im("99999"), "?");
        device.follow();
        // The chat shows the invalid-id toast, and no talk is recorded on the server.
        assertTrue(device.until(() -> "无效的用户ID".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(15)));
        synchronized (server.state()) {
            assertTrue(chat().talks.isEmpty());
        }
    }
}
