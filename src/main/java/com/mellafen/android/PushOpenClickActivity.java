/*
 * Handles a tapped push notification in a short-lived activity. It reads the notification JSON
 * from the intent's data URI, or else from the JMessageExtra extra, and digs the channel out of
 * nested JSON. It then reports the open to JPush, refreshes through PushChannelUtils and starts
 * the channel's target screen. The activity finishes on every path, whether the data is empty,
 * parsed or malformed.
 */
package com.mellafen.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.mellafen.android.util.PushChannelUtils;

import io.rong.callkit.newface.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushOpenClickActivity extends Activity {
	private static final String KEY_MSGID = "msg_id";
	private static final String KEY_WHICH_PUSH_SDK = "rom_type";
	private static final String KEY_TITLE = "n_title";
	private static final String KEY_CONTENT = "n_content";
	private static final String KEY_EXTRAS = "n_extras";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		handleOpenClick();
	}

	private void handleOpenClick() {
		LogUtils.i("用户点击打开了通知");

		//获取 intent data 附带的jpush信息
		String data = null;
		// The data URI takes priority, and the extras are read only when it is absent or empty.
		if (getIntent().getData() != null)
			data = getIntent().getData().toString();
		//没有 data 时从 extras 获取jpush信息
		if (TextUtils.isEmpty(data) && getIntent().getExtras() != null)
			data = getIntent().getExtras().getString("JMessageExtra");
		LogUtils.i("msg content is：" + data);
		if (TextUtils.isEmpty(data)) {
			finish();
			return;
		}
		String channel_extra = null;
		JSONObject nObject = null;
		try {
			nObject = new JSONObject(data);

			// 获取平台
			byte type = (byte) nObject.optInt(KEY_WHICH_PUSH_SDK);
			// 获取消息id
			String msg_id = nObject.optString(KEY_MSGID);
			// 获取标题
			String title = nObject.optString(KEY_TITLE);
			// 获取内容
			String content = nObject.optString(KEY_CONTENT);
			// 获取自定义参数
			String extraJson = nObject.optString(KEY_EXTRAS);
			// n_extras and then its "info" field are each JSON text, so three parses are needed.
			// For example, n_extras
			// {"info":"{\"channel\":\"date_recommend_waiter\",\"date\":\"d\"}"} yields that
			// channel and date d. A missing n_extras becomes "" from optString, which fails to
			// parse and lands in the catch.
			JSONObject extraObject = new JSONObject(extraJson);
			channel_extra = extraObject.getString("info");
			JSONObject channelObject = new JSONObject(channel_extra);
			String channel = channelObject.getString("channel");
			String channel_date = null;
			if ("date_recommend_waiter".equals(channel)) {
				// For this channel a missing date throws, so nothing is reported or started.
				channel_date = channelObject.getString("date");
			}
			LogUtils.i("channel:" + channel);
			// 上报通知点击事件
			JPushInterface.reportNotificationOpened(PushOpenClickActivity.this, msg_id, type);

			PushChannelUtils.reflesh(this, channel, false);

			// When a null intent is returned, nothing is started before finish.
			Intent i = PushChannelUtils.getChannelIntent(this, channel, channel_date);
			if (i != null)
				PushOpenClickActivity.this.startActivity(i);
			finish();

		} catch (JSONException e) {
			LogUtils.i("parse notification error");

			finish();
		}
	}

	private String getPushSDKName(byte whichPushSDK) {
		String name;
		switch (whichPushSDK) {
			case 0:
				name = "jpush";
				break;
			case 1:
				name = "xiaomi";
				break;
			case 2:
				name = "huawei";
				break;
			case 3:
				name = "meizu";
				break;
			case 4:
				name = "oppo";
				break;
			case 5:
				name = "vivo";
				break;
			case 8:
				name = "fcm";
				break;
			default:
				name = "jpush";
		}
		return name;
	}
}
