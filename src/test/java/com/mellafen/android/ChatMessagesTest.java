/*
 * Feeds the conversation screen the app's own IM message types and checks how they show and what
 * they trigger. Messages from other users are simulated by receive, which puts incoming messages
 * into the IM store. Their content is the JSON array of text elements built by content, texts and
 * element. One test checks an order-progress card, a tip and a location row. Another checks where
 * a system notice's tap leads and how clearing works. A third forces an order cancel through a
 * real signed API call built by request. It checks that the resulting notice updates the order bar
 * but adds no chat row and no unread count.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.mellafen.android.ui.imchat.RecommendActivity;
import com.mellafen.android.ui.order.ServiceOrderListActivity;
import com.mellafen.android.ui.rongim.ConversationActivity;
import com.mellafen.android.ui.rongim.orderschedule.ScheduleMessage;
import com.mellafen.android.ui.rongim.sysmessage.SystemMessage;
import com.mellafen.android.ui.rongim.wtou.WtouMessage;

import com.mellafen.android.http.HttpCommon;
import com.mellafen.android.util.Util;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.LocationMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app's own IM messages as the chat shows them, a system notice's tap, and an order notice. */
public class ChatMessagesTest extends ChatTestCase {

    @Test
    public void chatShowsOrderProgressTipsAndLocation() throws Exception {
        logIn("10001");
        ConversationActivity chat = openChat("10003", "阿杰");
        // Three text elements go in; the card's content shows the third one, and the second is
        // empty.
        receive(Conversation.ConversationType.PRIVATE, "10003",
            ScheduleMessage.obtain(texts("订单进度", "", "对方已支付订金，请准时赴约")));
        receive(Conversation.ConversationType.PRIVATE, "10003", WtouMessage.obtain(texts("温馨提示：请勿私下交易")));
        receive(Conversation.ConversationType.PRIVATE, "10003",
            LocationMessage.obtain(31.2304, 121.4737, "人民广场", Uri.parse("http://api.service.example/files/20002.png")));
        // The rows appear in the order they were inserted, so positions 0 to 2 are the card, the
        // tip and the location.
        assertTrue(device.until(() -> rows(chat) == 3, Duration.ofSeconds(5)));

        assertEquals("对方已支付订金，请准时赴约", text(chat, 0, R.id.notice_content));
        assertEquals("温馨提示：请勿私下交易", text(chat, 1, R.id.wtou_content));
        assertEquals("人民广场", text(chat, 2, R.id.rc_content));
    }

    @Test
    public void systemNoticeTapJumpsToItsChannelAndTheListClears() throws Exception {
        logIn("10001");
        // The system conversation keeps the plain id "system" rather than an IM-mapped one, which
        // matches how receive treats the SYSTEM type.
        RongIM.getInstance().startConversation(RuntimeEnvironment.getApplication(), Conversation.ConversationType.SYSTEM,
            "system", null);
        Activity notices = device.follow();
        assertEquals(ConversationActivity.class, notices.getClass());
        // The notice is inserted only after the IM connection has a current user, since the store
        // needs that session.
        assertTrue(device.until(() -> RongIMClient.getInstance().getCurrentUserId() != null, Duration.ofSeconds(15)));
        // The Data element packs fields separated by "||"; after the tap, the date extra is
        // expected to be the date part of the last field, without its time.
        receive(Conversation.ConversationType.SYSTEM, "system", SystemMessage.obtain(content(
            element("Text", "今日推荐【查看】"), element("Text", ""),
            element("Data", "推荐||2||date_recommend_waiter||0||2026-12-17 08:00"))));
        assertTrue(device.until(() -> rows(notices) == 1, Duration.ofSeconds(5)));
        View row = row(notices, 0);
        // The row shows the text without its bracketed suffix and shows the separate detail label
        // instead.
        assertEquals("今日推荐", ((TextView) row.findViewById(R.id.tvTextContent)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvDetail).getVisibility());

        tap(row);
        // getNextStartedActivity removes the intent it returns, so each one is checked only once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RecommendActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2026-12-17", next.getStringExtra("date"));

        // The title bar's right button asks for confirmation before it clears the messages.
        tap(notices.findViewById(R.id.right_btn)); // 清空消息
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(sure.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(0, rows(notices));
    }

    @Test
    public void anOrderNoticeRefreshesTheChatsOrderBarAndIsNoMessage() throws Exception {
        logIn("10003");
        ConversationActivity chat = openChat("10005", "安琪");
        TextView count = chat.findViewById(R.id.order_prompt);
        // The order bar's count comes from the server, so the test waits until it reports two open
        // orders with this provider.
        assertTrue(device.until(() -> "2".equals(count.getText().toString()), Duration.ofSeconds(15)));

        // his order screen on his other phone cancels order 30002 by force
        assertEquals(0, new JSONObject(request(AppSPUtils.getUserToken(chat), "operate", "userforcecancelprog",
            "appointment_id", "30002")).getInt("code"));

        // The forced cancel makes the server push an order notice over the IM, and with one order
        // left the bar hides its count.
        assertTrue("the order notice refreshed the bar",
            device.until(() -> count.getVisibility() == View.GONE, Duration.ofSeconds(15)));
        assertEquals("the one order left", "待对方签到",
            ((TextView) chat.findViewById(R.id.tvOrderStatus)).getText().toString());
        // The notice is handled by the chat but never added to its list.
        assertEquals("the notice is no row of the chat", 0, rows(chat));

        // 安琪 logs in on this phone: the notice that waited for her raises no unread count on her worktable
        changeUser("10005");
        // The worktable is launched before the new user's IM connection exists, so the wait below
        // is for the connection as 10005.
        ServiceOrderListActivity worktable = device.launch(ServiceOrderListActivity.class);
        assertTrue(device.until(() -> im("10005").equals(RongIMClient.getInstance().getCurrentUserId()),
            Duration.ofSeconds(15)));
        // A pause lets any unread count from the waiting notice reach the worktable's badge before
        // the check.
        device.pass(Duration.ofMillis(500));
        assertEquals(View.GONE, worktable.findViewById(R.id.chat_number_show).getVisibility());
    }

    /** One request of the app's API as the app signs it. */
    private static String request(String token, String... fields) throws Exception {
        // fields comes in name and value pairs: the insertion-ordered map is what gets signed, and
        // the body form-encodes the same pairs in the same order. An odd number of fields makes
        // fields[i + 1] throw.
        Map<String, String> map = new LinkedHashMap<>();
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            map.put(fields[i], fields[i + 1]);
            // Only the first pair has no leading "&". For example, operate/userforcecancelprog
            // plus appointment_id/30002 gives operate=userforcecancelprog&appointment_id=30002.
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example/1.0/index.php").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The Authorization header is built by the app's HTTP helper from the signed field map and
        // the user's token.
        c.setRequestProperty("Authorization", HttpCommon.getInstance().getHenderFile(Util.encryptionString(map), token, 0));
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            // With the "\\A" delimiter, Scanner returns the whole response as a single token; an
            // empty body would make next throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    // --- the IM's side ---

    /** A message from the server's IM as the store keeps it. */
    void receive(Conversation.ConversationType type, String from, MessageContent content) {
        // SYSTEM conversations use the id as given, while private ones map the user id to its IM
        // id; the sender and the target are the same id.
        String target = type == Conversation.ConversationType.SYSTEM ? from : im(from);
        RongIM.getInstance().insertIncomingMessage(type, target, target, null, content, null);
    }

    /** The app's custom content: a JSON array of {"MsgType", "MsgContent": "{…}"} elements. */
    static String content(JSONObject... elements) {
        // Elements are put into the array in the order they were passed.
        JSONArray array = new JSONArray();
        for (JSONObject element : elements) {
            array.put(element);
        }
        return array.toString();
    }

    /**
     * Each string becomes one Text element, in the same order, so a position in texts matches a
     * position in the array.
     */
    static String texts(String... texts) throws Exception {
        JSONObject[] elements = new JSONObject[texts.length];
        for (int i = 0; i < texts.length; i++) {
            elements[i] = element("Text", texts[i]);
        }
        return content(elements);
    }

    static JSONObject element(String key, String value) throws Exception {
        // MsgContent holds the inner object serialized as a string, not a nested JSON object.
        return new JSONObject().put("MsgType", "TIMTextElem").put("MsgContent", new JSONObject().put(key, value).toString());
    }

    /**
     * row builds a fresh view through the adapter, so the text comes from what the adapter would
     * show at that position.
     */
    static String text(Activity chat, int position, int id) {
        return ((TextView) row(chat, position).findViewById(id)).getText().toString();
    }
}
