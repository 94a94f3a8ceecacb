/*
 * Handles broadcasts from a push SDK: it reports a new registration id to the server, turns custom
 * messages into either an in-app broadcast or a local notification, sets or clears a launcher
 * badge, and picks an activity to open when a pushed notification is tapped. onReceive dispatches
 * on the intent action, sending custom messages to setData and taps to AnalyticData. Both read the
 * JSON "channel" value and, together with the class name from Util.getTopActivityClassName, map it
 * onto ServiceOrderListActivity, InviteActivity or IncomeActivity with a "type" extra.
 * addregistrationid sends a signed GET through xUtils and only logs the outcome.
 */
package com.mellafen.android;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import com.mellafen.android.app.App;
import com.mellafen.android.ui.MainActivity;
import com.mellafen.android.ui.order.ServiceOrderListActivity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.personalcenter.IncomeActivity;
import com.mellafen.android.ui.personalcenter.InviteActivity;
import com.mellafen.android.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    /**
     * Log tag shared by every log call in this receiver.
     */
    private static final String TAG = "LJL";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The whole dispatch sits in one try, so a missing extra, bad JSON or a null channel only
        // prints a stack trace and the broadcast is otherwise ignored.
        try {
            // getExtras can return null when the intent has no extras; printBundle on the next
            // line then throws before any action is checked, and the catch below takes it.
            Bundle bundle = intent.getExtras();
            Log.i(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
            // Each action is compared with the constant on the left, so a null action reaches the
            // final else instead of throwing.
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                // No check is made for a null or empty id before it is reported.
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Log.i(TAG, "[MyReceiver] 接收Registration Id : " + regId);
                //send the Registration Id to your server...
                addregistrationid(regId);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                // The badge is set to 1, not incremented, so several unread messages still show a
                // count of one.
                ShortcutBadger.applyCount(App.getApplication(), 1);
                Log.i(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                // The message body is parsed as a JSON object with a channel key; setData decides
                // between an in-app broadcast and a local notification.
                setData(context, bundle.getString("cn.jpush.android.MESSAGE"));
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Log.i(TAG, "[MyReceiver] 接收到推送下来的通知");
                // getInt returns 0 when the key is absent; the id is only logged.
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Log.i(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
                ShortcutBadger.applyCount(App.getApplication(), 1);
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Log.i(TAG, "[MyReceiver] 用户点击打开了通知");
                // The badge is cleared before navigation is decided, so it is cleared even when
                // AnalyticData returns null or throws.
                ShortcutBadger.removeCount(App.getApplication());
                // 打开自定义的Activity
                Intent mainIntent = AnalyticData(context, bundle);
                // A null result means the channel matched no route or the current screen excluded
                // it, so the tap opens nothing.
                if (mainIntent != null) {
                    // The context here is a receiver context, which is why AnalyticData adds
                    // FLAG_ACTIVITY_NEW_TASK.
                    context.startActivity(mainIntent);
                }
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Log.i(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Defaults to false when the extra is missing.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Log.i(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Log.i(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds a multi-line dump for logging only; known keys are read with the getter for their
        // type, since the notification id is an int and the connection flag a boolean, and
        // getString on them would yield null.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty extra is skipped and adds no line to the dump.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }
                try {
                    // Each top-level key of the extra JSON becomes its own line; for example
                    // {"channel":"x","id":5} yields one line ending [channel - x] and one ending
                    // [id - 5].
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // A malformed extra is logged and skipped; the other bundle keys are still
                    // dumped.
                    Log.i(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    // 根据通知附带的数据决定点击后打开的页面，返回 null 时不跳转
    private Intent AnalyticData(Context context, Bundle bundle) {
        // The class set here is replaced through setClass in whichever branch below matches.
        Intent mIntent = new Intent(context, MainActivity.class);
        // Holds the extra JSON flattened to string values; only the channel key is read
        // afterwards.
        HashMap<String, String> mMap = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.EXTRA")) {
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next();
                        // optString turns each value into text, so numbers and nested objects are
                        // stored in their string form.
                        mMap.put(myKey, json.optString(myKey));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed extra JSON means the tap opens no activity.
                    return null;
                }
                // Every branch below either sets a class or returns null, so the MainActivity
                // default is never returned. If there is no "channel" key, or the extra was empty,
                // mMap.get("channel") is null and equals throws; the catch in onReceive then drops
                // the tap without opening anything.
                break;
            }

        }
        //处理推送的消息
        if (mMap.get("channel").equals("video_talk_toserver")
                && !Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui.personalcenter" +
                ".InformationDetailsActivity")
                && !Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui.abouthair.CallActivity")
                && !Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui.abouthair" +
                ".BeingNotifiedActivity")
                && !Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui" +
                ".order.ServiceOrderListActivity")) {
            // For video_talk_toserver with CallActivity on top, this branch fails and no later
            // branch lists that channel, so the method returns null; the same holds for the other
            // three excluded screens.
            mIntent.setClass(App.getApplication(), ServiceOrderListActivity.class);
            mIntent.putExtra("type", 1);
        } else if (mMap.get("channel").equals("offline_appointment_toserver")
                && !Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui.personalcenter" +
                ".InformationDetailsActivity")
                && !Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui.abouthair" +
                ".CallActivity")
                && !Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui.abouthair" +
                ".BeingNotifiedActivity")
                && !Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui" +
                ".order.ServiceOrderListActivity")) {
            // offline_appointment_toserver uses the same four screen exclusions and the same
            // target as the branch above.
            Log.i(TAG, "有新消息1128");
            mIntent.setClass(App.getApplication(), ServiceOrderListActivity.class);
            mIntent.putExtra("type", 1);
        } else if (!"com.mellafen.android.ui.personalcenter.InviteActivity"
                .equals(Util.getTopActivityClassName(App.getApplication()))
                && (mMap.get("channel").equals("been_chosen_server")
                || mMap.get("channel").equals("new_evaluate_server")
                || mMap.get("channel").equals("progress_noattend_server")
                || mMap.get("channel").equals("progress_forcecancel_server")
                || mMap.get("channel").equals("attend_offline_server")
                || mMap.get("channel").equals("offline_choose_toserver")
                || mMap.get("channel").equals("offline_appointmenterror_touser")
                || mMap.get("channel").equals("offline_choosecancel_toserver")
                || mMap.get("channel").equals("progress_useragreecancel_server")
                || mMap.get("channel").equals("progress_waiteragreecancel_user")
                || mMap.get("channel").equals("progress_userapplycancel_server")
                || mMap.get("channel").equals("progress_accusal_server"))) {
            // These channels open InviteActivity with type 0 unless InviteActivity is already on
            // top; then no later branch lists them, so the tap returns null.
            mIntent.setClass(context, InviteActivity.class);
            mIntent.putExtra("type", 0);
        } else if (!Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui" +
                ".personalcenter.InviteActivity") && (mMap.get("channel").equals("progress_applyfinish_user")
                || mMap.get("channel").equals("progress_applycancel_user")
                || mMap.get("channel").equals("offline_checkin_touser")
                || mMap.get("channel").equals("progress_arrive_user")
                || mMap.get("channel").equals("attend_offline_user"))) {
            // Mirrors the branch above for a second channel group, using type 1; with
            // InviteActivity on top these taps also open nothing.
            mIntent.setClass(context, InviteActivity.class);
            mIntent.putExtra("type", 1);
        } else if ((mMap.get("channel").equals("apponintment_timeout_server")
                || mMap.get("channel").equals("unstart_cancel_server"))
                && !Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui.personalcenter" +
                ".InformationDetailsActivity")
                && !Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui.abouthair" +
                ".CallActivity")
                && !Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui.abouthair" +
                ".BeingNotifiedActivity")
                && !Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui" +
                ".order.ServiceOrderListActivity")) {
            // apponintment_timeout_server and unstart_cancel_server share the order-list target
            // and four screen exclusions of the first two branches.
            mIntent.setClass(App.getApplication(), ServiceOrderListActivity.class);
            Log.i(TAG, "有新消息1125");
            mIntent.putExtra("type", 1);
        } else if (!Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui.personalcenter" +
                ".IncomeActivity")
                && mMap.get("channel").equals("video_over_toserver")
                || mMap.get("channel").equals("offline_complete_toserver")) {
            // Because && binds tighter than ||, offline_complete_toserver opens IncomeActivity
            // whatever screen is on top, while video_over_toserver does so only when
            // IncomeActivity is not on top; no type extra is added.
            Log.i(TAG, "有新消息1124");
            mIntent.setClass(App.getApplication(), IncomeActivity.class);
        } else {
            Log.i(TAG, "有新消息11");
            // Any other channel, offline_invite_server among them, opens nothing.
            return null;
        }
        // NEW_TASK lets the receiver context start the activity; CLEAR_TOP finishes the activities
        // above an existing instance of the target so that instance is reused.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return mIntent;
    }

    // 处理自定义的消息
    private void processCustomMessage(Context context, Bundle bundle) {


    }

    /**
     * 上报registration_id
     */
    private void addregistrationid(final String regId) {
        // LinkedHashMap keeps insertion order, so the map given to Util.encryptionString iterates
        // operate, device_mark, client_type, registration_id, the order the query parameters are
        // added below.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "addregistrationid");
        map.put("device_mark", Util.getSerialNumber());
        // client_type is the fixed string "2" in both the map and the query parameters.
        map.put("client_type", "2");
        map.put("registration_id", regId);
        RequestParams rParams = new RequestParams(Util.URL);
        // The Authorization header is built from the encrypted parameter map and the stored
        // userToken, or an empty string when none is saved.
        rParams.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(map), App
                .sharedPreferences.getString("userToken", ""), 0));
        // The header is computed from the map only, so changing a parameter here without changing
        // the map makes the two differ.
        rParams.addParameter("operate", "addregistrationid");
        rParams.addParameter("device_mark", Util.getSerialNumber());
        rParams.addParameter("client_type", "2");
        rParams.addParameter("registration_id", regId);
        // The GET runs asynchronously: onReceive returns before any callback fires, and the
        // results are only logged.
        x.http().get(rParams, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "注册设备" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // code is read only to check it is present; a missing key or a non-JSON body
                    // throws JSONException, which is printed and ignored.
                    jsonObject.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only HTTP errors are logged with code, message and body; other failures, such as
                // connection errors, are dropped silently.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i(TAG, "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" +
                            errorResult);
                }
            }

            // Cancellation and completion need no handling because the request keeps no state in
            // this receiver.
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * getString throws for a missing key, so a message without channel, or without title or
     * content outside the gift channel, ends in the catch below before anything is sent or posted.
     */
    private void setData(Context context, String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            // The gift channel posts no notification; its gift_effect value is rebroadcast under a
            // custom action for whatever component listens for it.
            if (jsonObject.getString("channel").equals("appointment_gift_server")) {
                Log.i(TAG, "解析数据正常" + jsonObject.getString("gift_effect"));
                Intent intent = new Intent();
                intent.setAction("com.dessert.mojito.CHANGE_STATUS");
                intent.putExtra("gifturl", jsonObject.getString("gift_effect"));
                App.getApplication().sendBroadcast(intent);
            } else {
                // The builder and setChannelId both use new_face_01; from Android 8.0 on, a
                // notification is shown only if a channel with that id exists.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getApplication(), "new_face_01");
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setLargeIcon(BitmapFactory.decodeResource(App.getApplication().getResources(), R.mipmap
                        .ic_launcher));
                builder.setContentTitle(jsonObject.getString("title"));
                //设置新消息的灯光提醒、声音提醒、震动提醒等
                builder.setDefaults(NotificationCompat.DEFAULT_ALL);
                builder.setContentText(jsonObject.getString("content"));
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                // setOngoing(true) keeps the notification from being swiped away, so tapping it,
                // with auto-cancel, is how it is removed.
                builder.setAutoCancel(true).setChannelId("new_face_01").setOngoing(true);
                // The tap intent starts with only the package set; if no branch below sets a
                // class, the PendingIntent carries no component.
                Intent intent = new Intent();
                intent.setPackage(App.getApplication().getPackageName());
                // Routing follows AnalyticData, but a match here only sets the tap target; the
                // notification is posted whether or not a branch matches.
                if (jsonObject.getString("channel").equals("video_talk_toserver")
                        && !Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui" +
                        ".personalcenter.InformationDetailsActivity")
                        && !Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui" +
                        ".abouthair.CallActivity")
                        && !Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui" +
                        ".abouthair.BeingNotifiedActivity")) {
                    // The order-list check is nested, so with the order list on top this channel
                    // keeps the class-less intent and tries no later branch.
                    if (!Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui" +
                            ".order.ServiceOrderListActivity")) {
                        intent.setClass(App.getApplication(), ServiceOrderListActivity.class);
                        intent.putExtra("type", 1);
                    }
                } else if (jsonObject.getString("channel").equals("offline_appointment_toserver")
                        && !Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui" +
                        ".personalcenter.InformationDetailsActivity")
                        && !Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui" +
                        ".abouthair.CallActivity")
                        && !Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui" +
                        ".abouthair.BeingNotifiedActivity")
                        && !Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui" +
                        ".order.ServiceOrderListActivity")) {
                    // Same exclusions and target as the offline_appointment_toserver branch in
                    // AnalyticData.
                    intent.setClass(App.getApplication(), ServiceOrderListActivity.class);
                    intent.putExtra("type", 1);
                } else if (!"com.mellafen.android.ui.personalcenter.InviteActivity"
                        .equals(Util.getTopActivityClassName(App.getApplication()))
                        && (jsonObject.getString("channel").equals("been_chosen_server")
                        || jsonObject.getString("channel").equals("new_evaluate_server")
                        || jsonObject.getString("channel").equals("progress_noattend_server")
                        || jsonObject.getString("channel").equals("progress_forcecancel_server")
                        || jsonObject.getString("channel").equals("attend_offline_server")
                        || jsonObject.getString("channel").equals("offline_choose_toserver")
                        || jsonObject.getString("channel").equals("offline_appointmenterror_touser")
                        || jsonObject.getString("channel").equals("offline_choosecancel_toserver")
                        || jsonObject.getString("channel").equals("progress_useragreecancel_server")
                        || jsonObject.getString("channel").equals("progress_waiteragreecancel_user")
                        || jsonObject.getString("channel").equals("progress_userapplycancel_server")
                        || jsonObject.getString("channel").equals("progress_accusal_server"))) {
                    // Same channel list, condition and InviteActivity type 0 as in AnalyticData.
                    intent.setClass(context, InviteActivity.class);
                    intent.putExtra("type", 0);
                } else if (!Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui" +
                        ".personalcenter.InviteActivity")
                        && (jsonObject.getString("channel").equals("progress_applyfinish_user")
                        || jsonObject.getString("channel").equals("progress_applycancel_user")
                        || jsonObject.getString("channel").equals("offline_checkin_touser")
                        || jsonObject.getString("channel").equals("progress_arrive_user")
                        || jsonObject.getString("channel").equals("attend_offline_user"))) {
                    // Same channel group and InviteActivity type 1 as in AnalyticData.
                    intent.setClass(context, InviteActivity.class);
                    intent.putExtra("type", 1);
                } else if ((!Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui" +
                        ".order.ServiceOrderListActivity") && jsonObject.getString("channel")
                        .equals("apponintment_timeout_server"))
                        || (jsonObject.getString("channel").equals("unstart_cancel_server")
                        && !Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui" +
                        ".personalcenter.InformationDetailsActivity")
                        && !Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui" +
                        ".abouthair.CallActivity")
                        && !Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui" +
                        ".abouthair.BeingNotifiedActivity")
                        && !Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui" +
                        ".order.ServiceOrderListActivity"))) {
                    // Grouping differs from AnalyticData: apponintment_timeout_server is excluded
                    // only when the order list is on top, while unstart_cancel_server keeps all
                    // four screen exclusions.
                    intent.setClass(App.getApplication(), ServiceOrderListActivity.class);
                    intent.putExtra("type", 1);
                } else if ((!Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui" +
                        ".personalcenter.IncomeActivity") && jsonObject.getString("channel")
                        .equals("video_over_toserver"))
                        || jsonObject.getString("channel").equals("offline_complete_toserver")) {
                    // As in AnalyticData, && binds tighter than ||, so offline_complete_toserver
                    // targets IncomeActivity whatever screen is on top.
                    intent.setClass(App.getApplication(), IncomeActivity.class);
                }
                // 当前在服务订单列表页时通知其刷新
                if (Util.getTopActivityClassName(App.getApplication()).equals("com.mellafen.android.ui" +
                        ".order.ServiceOrderListActivity")
                        && (jsonObject.getString("channel").equals("video_talk_toserver")
                        || jsonObject.getString("channel")
                        .equals("offline_appointment_toserver") || jsonObject.getString
                        ("channel")
                        .equals("offline_invite_server"))) {
                    // This refresh is independent of the routing above, and it is the only effect
                    // offline_invite_server has in this class apart from the notification.
                    Log.i(TAG, "有新消息333");
                    Intent intent1 = new Intent();
                    intent1.setAction("com.mellafen.refresh");
                    App.getApplication().sendBroadcast(intent1);
                }
                // The badge is set to 1 again, the same value onReceive already applied before
                // calling setData.
                ShortcutBadger.applyCount(App.getApplication(), 1);
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                // SINGLE_TOP reuses the target when it is already at the top of its task instead
                // of creating another instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // FLAG_IMMUTABLE exists from API 23 on, and from API 31 a PendingIntent must
                // declare its mutability, so older releases get only FLAG_UPDATE_CURRENT, which
                // replaces the extras of an existing pending intent.
                int pendingFlags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)
                        | PendingIntent.FLAG_UPDATE_CURRENT;
                builder.setContentIntent(PendingIntent.getActivity(App.getApplication(), 0, intent, pendingFlags));
                Notification notification = builder.build();
                // FLAG_AUTO_CANCEL is set on the built notification too, alongside the builder's
                // auto-cancel.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                NotificationManagerCompat manager = NotificationManagerCompat.from(App.getApplication());
                // Notification id 0 is reused, so each new message replaces the previous
                // notification rather than stacking.
                manager.notify(0, notification);
            }
        } catch (JSONException e1) {
            // All key lookups run before any broadcast or notify call, so a parse failure leaves
            // nothing sent or posted.
            Log.i(TAG, "解析数据异常");
            e1.printStackTrace();
        }
    }
}
