/*
 * Exercises the app's push and IM entry points by playing the sender's part. The test sends JPush
 * broadcasts to the app package, delivers a vendor click intent to PushOpenClickActivity, inserts
 * a system message into the RongIM conversation, and passes launch extras to WelcomeActivity. Each
 * test then checks what reached the in-process server, or which screen device.follow() reports as
 * started next, where null means nothing was started. The JSON helpers build the shape the app
 * parses: an extras object whose info field is itself a JSON string holding the channel and an
 * optional date. System messages are built as three modules, with the text first and the
 * pipe-separated data third.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mellafen.android.ui.abouthair.ShowVideoActivity;
import com.mellafen.android.ui.imchat.RecommendActivity;
import com.mellafen.android.ui.login.WelcomeActivity;
import com.mellafen.android.ui.personalcenter.OrderDetailedActivity;
import com.mellafen.android.ui.personalcenter.OrderListActivity;
import com.mellafen.android.ui.rongim.ConversationActivity;
import com.mellafen.android.ui.rongim.sysmessage.SystemMessage;
import com.mellafen.android.ui.vip.VipActivity;
import com.mellafen.android.util.Util;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Orders;
import server.PushOps;

/**
 * The device registers for push; a tapped push notification, a tapped IM system message and an
 * OPPO push open the matching screen. The test plays the push SDKs and the IM server: it sends the broadcasts and
 * starts the screens as they do.
 */
public class PushTest extends AppTestCase {

    /**
     * The Robolectric application that receives the broadcasts and starts the screens.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // ---- JPush ----

    @Test
    public void jPushRegistrationIdReachesTheServer() {
        logIn("10003");
        // The registration broadcast carries the SDK's id. The server entry should then hold that
        // id, client type 2 and the logged-in user.
        app.sendBroadcast(jPush("cn.jpush.android.intent.REGISTRATION")
            .putExtra("cn.jpush.android.REGISTRATION_ID", "1a0018970a8c1f4d"));

        assertTrue("addregistrationid reached the server", device.until(() -> registration() != null,
            Duration.ofSeconds(15)));
        synchronized (server.state()) {
            PushOps.Registration reg = registration();
            assertEquals("1a0018970a8c1f4d", reg.registration_id);
            assertEquals("2", reg.client_type);
            assertEquals("10003", reg.user_id);
        }
    }

    @Test
    public void withoutThePhonePermissionTheRegistrationIdIsNotSent() {
        // With the phone-state permission denied, the id is not sent, so after two seconds of
        // simulated time the server has no registrations at all.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        app.sendBroadcast(jPush("cn.jpush.android.intent.REGISTRATION")
            .putExtra("cn.jpush.android.REGISTRATION_ID", "1a0018970a8c1f4d"));

        device.pass(Duration.ofSeconds(2));
        synchronized (server.state()) {
            assertTrue(PushOps.of(server.state()).registrations.isEmpty());
        }
    }

    @Test
    public void receivedOrderNotificationRefreshesTheOpenOrderList() {
        logIn("10003");
        OrderListActivity list = device.launch(OrderListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv);
        assertTrue(device.until(() -> "进行中".equals(status(rv, 1)), Duration.ofSeconds(15)));

        // the provider asks to finish order 30002; the server tells the user
        synchronized (server.state()) {
            // The order's status is changed on the server first, so that the reload triggered by
            // the received notification shows the new status in row 1.
            Orders.of(server.state()).orders.get("30002").status = "5";
        }
        app.sendBroadcast(jPush("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
            .putExtra("cn.jpush.android.NOTIFICATION_ID", 7)
            .putExtra("cn.jpush.android.EXTRA", extras(info("progress_applyfinish_user", null))));

        assertTrue("the list reloaded", device.until(() -> "待完成".equals(status(rv, 1)), Duration.ofSeconds(15)));
    }

    @Test
    public void openedRecommendationNotificationOpensTheDaysRecommendations() {
        logIn("10003");
        // The opened recommendation notification carries a date and time, but the recommendation
        // screen receives only the date part.
        app.sendBroadcast(jPush("cn.jpush.android.intent.NOTIFICATION_OPENED")
            .putExtra("cn.jpush.android.EXTRA", extras(info("date_recommend_waiter", "2026-12-17 10:00:00"))));
        // Lets the receiver run and start its activity before follow() looks for it.
        device.pass(Duration.ofMillis(200));

        Activity screen = device.follow();
        assertEquals(RecommendActivity.class, screen.getClass());
        assertEquals("2026-12-17", screen.getIntent().getStringExtra("date"));
    }

    @Test
    public void openedNotificationOfAnUnknownChannelOpensNothing() {
        logIn("10003");
        app.sendBroadcast(jPush("cn.jpush.android.intent.NOTIFICATION_OPENED")
            .putExtra("cn.jpush.android.EXTRA", extras(info("no_such_channel", null))));
        device.pass(Duration.ofMillis(200));

        // An unknown channel starts nothing, so follow() returns null.
        assertNull(device.follow());
    }

    @Test
    public void vendorNotificationClickOpensTheChannelsScreen() {
        logIn("10003");
        // The click activity reads the message's extras, starts the channel's screen and finishes
        // itself.
        Activity click = device.launch(PushOpenClickActivity.class, vendorClick(extras(info("user_skip_vip", null))));

        assertEquals(VipActivity.class, device.follow().getClass());
        assertTrue(click.isFinishing());
    }

    @Test
    public void vendorNotificationClickWithoutExtrasOpensNothing() {
        logIn("10003");
        Activity click = device.launch(PushOpenClickActivity.class, vendorClick(null));

        // Without n_extras the click activity still finishes, but it starts nothing.
        assertTrue(click.isFinishing());
        assertNull(device.follow());
    }

    // ---- IM system messages ----

    @Test
    public void tappedSystemMessageOpensTheOrder() {
        // The data module's pipe-separated fields are a title, a display type, the channel and the
        // order id, and the order id reaches the order details screen as appointmentId. The
        // bracketed link text in the message is what makes the detail label visible.
        ConversationActivity screen = systemConversation("10003", "您的订单已取消【查看详情】",
            "订单取消||2||progress_cancel||30001||2026-12-17 10:00:00");
        assertEquals("系统消息", ((TextView) screen.findViewById(R.id.title_name)).getText().toString());
        assertEquals("订单取消", text(row(screen), R.id.tvTextTitle));
        assertEquals(View.VISIBLE, row(screen).findViewById(R.id.tvDetail).getVisibility());

        tap(row(screen));
        Activity order = device.follow();
        assertEquals(OrderDetailedActivity.class, order.getClass());
        assertEquals("30001", order.getIntent().getStringExtra("appointmentId"));
    }

    @Test
    public void tappedVideoSystemMessageOpensTheVideo() {
        // With display type 1, the third field holds the video address instead of a channel, and a
        // tap opens the player with that address as url.
        ConversationActivity screen = systemConversation("10003", "新的视频【去看看】",
            "视频推荐||1||http://api.app.example/files/v1.mp4||||http://api.app.example/files/20002.png");

        tap(row(screen));
        Activity video = device.follow();
        assertEquals(ShowVideoActivity.class, video.getClass());
        assertEquals("http://api.app.example/files/v1.mp4", video.getIntent().getStringExtra("url"));
    }

    @Test
    public void applyMessageTellsAProviderUnderReviewToWait() {
        ConversationActivity screen = systemConversation("10004", "成为模特【立即申请】",
            "模特招募||2||server_to_apply||||2026-12-17 10:00:00");
        // User 10004 is stored as a provider, so the apply channel only toasts a wait message and
        // opens nothing.
        assertTrue(AppSPUtils.isService(screen));

        tap(row(screen));
        assertEquals("您的申请已在审核列表中，请耐心等待审核", ShadowToast.getTextOfLatestToast());
        assertNull(device.follow());
    }

    @Test
    public void systemMessageWithoutADetailLinkOpensNothing() {
        // Text without the bracketed link leaves the detail label gone, and a tap opens nothing,
        // even though the vendor click test shows this channel opening a screen from a push.
        ConversationActivity screen = systemConversation("10003", "欢迎来到美拉芬",
            "欢迎||2||user_skip_vip||||2026-12-17 10:00:00");
        assertEquals(View.GONE, row(screen).findViewById(R.id.tvDetail).getVisibility());

        tap(row(screen));
        assertNull(device.follow());
    }

    // ---- OPPO push ----

    @Test
    public void oppoPushOpensTheChatWithTheSender() {
        logIn("10003");
        // The vendor push starts WelcomeActivity with the sender's id and name. The welcome screen
        // finishes and hands over to a private conversation whose URI carries the target id and
        // whose title is the sender's name.
        WelcomeActivity welcome = device.launch(WelcomeActivity.class, new Intent(app, WelcomeActivity.class)
            .putExtra("fromUserId", "u00000010002").putExtra("fromUserName", "Lily"));

        assertTrue(welcome.isFinishing());
        Activity chat = device.follow();
        assertEquals(ConversationActivity.class, chat.getClass());
        assertEquals("private", chat.getIntent().getData().getLastPathSegment());
        assertEquals("u00000010002", chat.getIntent().getData().getQueryParameter("targetId"));
        assertEquals("Lily", ((TextView) chat.findViewById(R.id.title_name)).getText().toString());
    }

    // ---- helpers ----

    private PushOps.Registration registration() {
        synchronized (server.state()) {
            // Registrations are looked up under this one key; the result is null until the app's
            // request arrives, which the waits poll for.
            return PushOps.of(server.state()).registrations.get("860000000000001");
        }
    }

    /** A broadcast as the JPush SDK sends it to the app. */
    private Intent jPush(String action) {
        // Setting the package confines delivery to the app's own receivers.
        return new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName());
    }

    /** The "info" field of a push: the channel (and its date) as a JSON string. */
    private static String info(String channel, String date) {
        try {
            // A null date is left out rather than stored as JSON null, matching a push that has no
            // date.
            JSONObject info = new JSONObject().put("channel", channel);
            if (date != null) {
                info.put("date", date);
            }
            return info.toString();
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked to let the helpers be called
            // inline inside builder chains.
            throw new IllegalStateException(e);
        }
    }

    /** The push's extras JSON, or null for none. */
    private static String extras(String info) {
        try {
            // The info object is nested as a string rather than an object, so the app has to parse
            // it twice.
            return info == null ? null : new JSONObject().put("info", info).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What JPush starts for a tap on a vendor channel's (here OPPO's) notification. */
    private Intent vendorClick(String extras) {
        try {
            // Here n_extras is an object parsed from the extras string, while the info inside it
            // stays a string.
            JSONObject message = new JSONObject().put("msg_id", "58546706").put("rom_type", 4)
                .put("n_title", "美拉芬").put("n_content", "您有新的消息");
            if (extras != null) {
                message.put("n_extras", new JSONObject(extras));
            }
            return new Intent(app, PushOpenClickActivity.class).putExtra("JMessageExtra", message.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The user's system conversation, open, after the IM server delivered one system message: its content is the
     * message's modules (0: the text, 2: the data).
     */
    private ConversationActivity systemConversation(String userId, String text, String data) {
        logIn(userId);
        // The conversation is opened before the message arrives so its list shows the insert. The
        // wait on the IM id makes sure the connection exists before inserting.
        RongIM.getInstance().startConversation(app, Conversation.ConversationType.SYSTEM, "admin", null);
        ConversationActivity screen = (ConversationActivity) device.follow();
        assertTrue("the IM is connected", device.until(() -> !TextUtils.isEmpty(Util.RONG_ID), Duration.ofSeconds(15)));
        try {
            // The empty middle module keeps the data module at index 2, matching the layout the
            // class comment gives.
            JSONArray modules = new JSONArray()
                .put(module("RC:TxtMsg", new JSONObject().put("Text", text)))
                .put(module("RC:TxtMsg", new JSONObject().put("Text", "")))
                .put(module("RC:CmdMsg", new JSONObject().put("Data", data)));
            RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.SYSTEM, "admin", "admin", null,
                SystemMessage.obtain(modules.toString()), null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Allows five seconds for the row to appear, then a short pass so the row's views are laid
        // out before tests read or tap them.
        assertTrue("the message shows", device.until(() -> list(screen).getCount() == 1, Duration.ofSeconds(5)));
        device.pass(Duration.ofMillis(200));
        return screen;
    }

    private static JSONObject module(String type, JSONObject content) throws JSONException {
        // MsgContent is the content object serialized to a string, nested the same way as the push
        // info.
        return new JSONObject().put("MsgType", type).put("MsgContent", content.toString());
    }

    private static ListView list(Activity screen) {
        // The conversation's message list is the ListView that find locates in the window's view
        // tree.
        return find(screen.getWindow().getDecorView(), ListView.class);
    }

    private static View row(Activity screen) {
        // Only the first child is used, since systemConversation inserts exactly one message.
        return list(screen).getChildAt(0);
    }

    private static String status(RecyclerView rv, int position) {
        // Returns null when the row is not laid out yet, so waits can poll until the holder
        // exists.
        RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(position);
        return row == null ? null : text(row.itemView, R.id.tvOrderType);
    }

}
