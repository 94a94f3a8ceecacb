package com.mellafen.android.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.ui.order.ServiceOrderListActivity;
import com.mellafen.android.ui.personalcenter.OrderListActivity;

import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imkit.RongContext;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Handles the "channel" of a push notification: refreshes the open order lists and chooses the
 * screen a tap on the notification opens.
 */
public class PushChannelUtils {

    /** Order events sent to the provider; they concern the provider's worktable. */
    private static final Set<String> SERVER_ORDER_CHANNELS = new HashSet<>(Arrays.asList(
            "video_talk_toserver", "offline_appointment_toserver", "apponintment_timeout_server",
            "unstart_cancel_server", "been_chosen_server", "new_evaluate_server",
            "progress_noattend_server", "progress_forcecancel_server", "attend_offline_server",
            "offline_choose_toserver", "offline_choosecancel_toserver",
            "progress_useragreecancel_server", "progress_userapplycancel_server",
            "progress_accusal_server", "video_over_toserver", "offline_complete_toserver"));

    /** Order events sent to the user who placed the order; they concern the user's order list. */
    private static final Set<String> USER_ORDER_CHANNELS = new HashSet<>(Arrays.asList(
            "offline_appointmenterror_touser", "progress_waiteragreecancel_user",
            "progress_applyfinish_user", "progress_applycancel_user", "offline_checkin_touser",
            "progress_arrive_user", "attend_offline_user", "progress_cancel"));

    private PushChannelUtils() {
    }

    /**
     * Tells the open order screens to reload for an order channel. isReceived is true when the
     * notification has just arrived (the launcher badge is set) and false when it was tapped (the
     * badge is cleared).
     */
    public static void reflesh(Context context, String channel, boolean isReceived) {
        LogUtils.i("push channel:" + channel + ",received:" + isReceived);
        if (isReceived) {
            ShortcutBadger.applyCount(context.getApplicationContext(), 1);
        } else {
            ShortcutBadger.removeCount(context.getApplicationContext());
        }
        if (channel == null) {
            return;
        }
        if (SERVER_ORDER_CHANNELS.contains(channel)) {
            RongContext.getInstance().getEventBus().post(new EventMsg("REFLESH_SERVICE_ORDER"));
        } else if (USER_ORDER_CHANNELS.contains(channel)) {
            RongContext.getInstance().getEventBus().post(new EventMsg("UPDATE_ORDER"));
            // OrderProgressActivity listens for the plain string.
            RongContext.getInstance().getEventBus().post("UPDATE_ORDER");
        }
    }

    /**
     * The screen for a tapped notification, or null when the channel has none. Order channels
     * open the provider worktable or the user's order list; the other channels open what an IM
     * system message of the same channel opens (see ChannelJump). date is used by
     * "date_recommend_waiter" only.
     */
    public static Intent getChannelIntent(Context context, String channel, String date) {
        if (TextUtils.isEmpty(channel)) {
            return null;
        }
        Intent intent;
        if (SERVER_ORDER_CHANNELS.contains(channel)) {
            intent = new Intent(context, ServiceOrderListActivity.class);
        } else if (USER_ORDER_CHANNELS.contains(channel)) {
            intent = new Intent(context, OrderListActivity.class);
        } else {
            if ("date_recommend_waiter".equals(channel) && (date == null || date.length() < 10)) {
                return null;
            }
            intent = ChannelJump.getInstance().init(channel, "", date);
            if (intent == null) {
                return null;
            }
        }
        // Started from a receiver or a pass-through screen, so it needs a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
