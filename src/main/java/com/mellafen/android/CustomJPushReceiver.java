/*
 * Receives JPush broadcasts and acts on each by its action: a new registration ID is sent to the
 * app server, received and opened notifications are parsed for a channel, and other actions are
 * only logged. getChannel stores the parsed channel and date in instance fields, and onReceive
 * then passes those fields to PushChannelUtils, so getChannel must run first. printBundle only
 * builds log text. The server upload goes through xUtils as an asynchronous GET.
 */
package com.mellafen.android;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.PushChannelUtils;
import com.mellafen.android.util.Util;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*
 * 自定义接收器
 */
public class CustomJPushReceiver extends BroadcastReceiver {
	/**
	 * Set on each onReceive call and read by registerJPush to fetch the user token.
	 */
	private Context mContext;
	/**
	 * Holds the "channel" value from the latest getChannel call, or null when the extra had no
	 * such key.
	 */
	private String channelResult = "";
	/**
	 * Written only when the channel is date_recommend_waiter; for any other channel it keeps
	 * whatever value it had.
	 */
	private String date = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception, such as a null extras bundle reaching printBundle, is caught below and
		// only printed, so a bad broadcast does not crash the receiver.
		try {
			mContext = context;
			Bundle bundle = intent.getExtras();
			LogUtils.i("action:" + intent.getAction() + ", extras: " + printBundle(bundle));

			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
				String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
				LogUtils.i("Registration Id : " + regId);
				// 将推送 token 上传到自身服务器
				registerJPush(regId, mContext);
			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
				LogUtils.i("自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
				LogUtils.i("接收到推送下来的通知的ID: " + bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));
				// Fills channelResult before the refresh below reads it.
				getChannel(context, bundle);
				PushChannelUtils.reflesh(context, channelResult, true);
			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
				LogUtils.i("用户点击打开了通知");
				getChannel(context, bundle);
				// When PushChannelUtils returns null, no activity is started.
				Intent i = PushChannelUtils.getChannelIntent(context, channelResult, date);
				if (i != null)
					context.startActivity(i);
			} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
				LogUtils.i("ACTION_RICHPUSH_CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
			} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
				// Defaults to false when the extra is absent.
				boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
				LogUtils.i("连接改变ACTION_CONNECTION_CHANGE：" + intent.getAction() + "，connected：" + connected);
			} else {
				LogUtils.i("Unhandled intent - " + intent.getAction());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Builds one line per key. The notification ID is read as an int and the connection flag
		// as a boolean, and all other keys are read as strings. The JSON extra is expanded into
		// one line per top-level key, so {"a":"1","b":"2"} gives two lines.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals("cn.jpush.android.EXTRA")) {
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					LogUtils.i("This message has no Extra data");
					// An empty or absent extra adds no line at all.
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it = json.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					// Malformed extra JSON is logged and skipped, and lines already appended stay
					// in the output.
					LogUtils.i("Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * The extra holds JSON whose "info" field is itself a JSON string, hence two parses. For
	 * example, {"info":"{\"channel\":\"date_recommend_waiter\",\"date\":\"d\"}"} fills the map
	 * with channel and date, so both fields are set. A missing extra, a missing info or bad JSON
	 * leaves the map empty and channelResult null.
	 */
	private void getChannel(Context context, Bundle bundle) {
		JSONObject json;
		Map<String, String> map = new HashMap<>();
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.EXTRA")) {
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					continue;
				}
				try {
					json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));// 需要进行2次jsonobject解析
					// getString throws when "info" is absent, and the catch then leaves the map
					// empty.
					JSONObject json2 = new JSONObject(json.getString("info"));
					Iterator<String> it = json2.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						map.put(myKey, json2.optString(myKey));
						LogUtils.i("myKey:" + myKey + "," + "myValue:" + json2.optString(myKey));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (key.equals("cn.jpush.android.MSG_ID")) {
				// 获取该消息id
				String msg_id = bundle.getString("cn.jpush.android.MSG_ID");
			}
		}
		channelResult = map.get("channel");
		if ("date_recommend_waiter".equals(channelResult)) {
			date = map.get("date");
		}
		LogUtils.i("channelResult:" + channelResult);

	}


	/**
	 * Returns without any request when Util.getIMEI gives an empty value, so no registration is
	 * sent without a device mark.
	 */
	private void registerJPush(String registerId, Context context) {
		if (TextUtils.isEmpty(Util.getIMEI(context))) {
			return;
		}

		// LinkedHashMap keeps insertion order. The same four pairs go through
		// Util.encryptionString into the Authorization header and are also sent as query
		// parameters below.
		Map<String, String> params = new LinkedHashMap<>();

		params.put("operate", "addregistrationid");
		params.put("device_mark", Util.getIMEI(context));
		params.put("client_type", "2");
		params.put("registration_id", registerId);

		RequestParams requestParams = new RequestParams("https://api.app.example/1.0/index.php");
		requestParams.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(params), AppSPUtils.getUserToken(mContext), 0));

		requestParams.addParameter("operate", "addregistrationid");
		requestParams.addParameter("device_mark", Util.getIMEI(context));
		requestParams.addParameter("client_type", "2");
		requestParams.addParameter("registration_id", registerId);
		// The call is asynchronous and the callbacks run later. Only onSuccess does anything: it
		// logs the body and reads its "code" field, leaving -999999 when parsing fails.
		x.http().get(requestParams, new Callback.CommonCallback<String>() {
			@SuppressLint("CommitPrefEdits")
			@Override
			public void onSuccess(String result) {
				LogUtils.i("注册极光推送" + result);
				int responseCode = -999999;
				try {
					JSONObject jsonObject = new JSONObject(result);
					responseCode = jsonObject.getInt("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}


			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});

	}
}
