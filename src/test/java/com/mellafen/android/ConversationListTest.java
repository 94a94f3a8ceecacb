/*
 * Follows a provider's path from her worktable to a chat. As user 10001, the test waits for the
 * worktable to connect the IM, then injects two incoming private messages. It opens the
 * conversation list, checks the rows and opens the newest conversation. line reads a row's text by
 * child position, so it depends on the row's children being TextViews in the order name, last
 * message, unread count.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mellafen.android.ui.order.ServiceOrderListActivity;
import com.mellafen.android.ui.rongim.ConversationActivity;
import com.mellafen.android.ui.rongim.ConversationListActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.time.Duration;

import org.junit.Test;

/** The conversation list the provider's worktable opens, and a chat opened from it. */
public class ConversationListTest extends ChatTestCase {

    @Test
    public void worktableChatListsTheConversationsAndOpensOne() {
        logIn("10001");
        ServiceOrderListActivity worktable = device.launch(ServiceOrderListActivity.class);
        // The inserts below run only after the IM client reports a current user, that is, once the
        // worktable has connected it.
        assertTrue("the worktable connects the IM",
            device.until(() -> RongIMClient.getInstance().getCurrentUserId() != null, Duration.ofSeconds(15)));
        // two customers wrote to her, 阿杰 last
        received("10005", "你好呀");
        received("10003", "在吗");

        tap(worktable.findViewById(R.id.chat_view));
        Activity list = device.follow();
        assertEquals(ConversationListActivity.class, list.getClass());
        ListView rows = find(list.getWindow().getDecorView(), ListView.class);
        // There is one row per sender, and row 0 belongs to 10003, who wrote last.
        assertEquals(2, rows.getAdapter().getCount());
        // The row's name appears only some time after the row exists, so the test keeps building a
        // fresh row view and polls it instead of reading once.
        assertTrue("the IM asks the app for his name", device.until(
            () -> "阿杰".equals(line(rows.getAdapter().getView(0, null, rows), 0)), Duration.ofSeconds(15)));
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("在吗", line(first, 1));
        assertEquals("1", line(first, 2)); // unread

        // The clicked view is a freshly built row that is not attached to the list; position 0 and
        // id 0 select the first conversation.
        rows.performItemClick(first, 0, 0);
        Activity chat = device.follow();
        assertEquals(ConversationActivity.class, chat.getClass());
        assertEquals("阿杰", ((TextView) chat.findViewById(R.id.title_name)).getText().toString());
        assertTrue(device.until(() -> rows(chat) == 1, Duration.ofSeconds(5)));
        assertEquals("在吗", rowText(chat, 0));
        assertEquals("his name beside his message", "阿杰", line(row(chat, 0), 0));
    }

    void received(String from, String text) {
        // Passing im(from) as both target and sender files the message under a private
        // conversation with that customer, as if it had arrived over the network.
        RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, im(from), im(from), null,
            TextMessage.obtain(text), null);
    }

    /**
     * A row with a different layout throws ClassCastException from these casts instead of failing
     * an assertion.
     */
    static String line(View row, int index) {
        return ((TextView) ((ViewGroup) row).getChildAt(index)).getText().toString();
    }
}
