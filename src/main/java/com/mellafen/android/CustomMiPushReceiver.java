/*
 * Receives Xiaomi push callbacks and splits them between two SDKs. Notification clicks and
 * arrivals go to the JPush Xiaomi plugin when isJushPush matches, and otherwise to the Rong
 * receiver this class extends. Pass-through messages and command results always go to the JPush
 * plugin. Register results go to both, Rong first.
 */
package com.mellafen.android;

import android.content.Context;

import cn.jpush.android.service.PluginXiaomiPlatformsReceiver;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import io.rong.callkit.newface.utils.LogUtils;
import io.rong.push.platform.mi.MiMessageReceiver;

public class CustomMiPushReceiver extends MiMessageReceiver {
	/**
	 * One plugin instance serves every forwarded callback.
	 */
	final PluginXiaomiPlatformsReceiver receiver = new PluginXiaomiPlatformsReceiver();

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		LogUtils.i("小米推送1");

		receiver.onReceivePassThroughMessage(context, message);
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		LogUtils.i("小米推送2:" + message.getExtra() + " 内容：" + message.getContent());
		//判断是否是极光推送，如果是极光推送，特殊处理， 否则，走正常逻辑。
		if (isJushPush(message)) {
			receiver.onNotificationMessageClicked(context, message);
		} else {
			super.onNotificationMessageClicked(context, message);
		}
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		LogUtils.i("小米推送3");
		if (isJushPush(message)) {
			receiver.onNotificationMessageArrived(context, message);
		} else {
			super.onNotificationMessageArrived(context, message);
		}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		LogUtils.i("小米推送4");

		receiver.onCommandResult(context, message);
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		LogUtils.i("小米推送5:" + message);
		super.onReceiveRegisterResult(context, message);
		receiver.onReceiveRegisterResult(context, message);
	}

	/**
	 * A plain substring test on the content. It returns true only when the content is non-null and
	 * contains each of "info", "channel" and "popup" anywhere, as in
	 * {"info":"...","channel":"x","popup":1}.
	 */
	private boolean isJushPush(MiPushMessage message) {
		String content = message.getContent();
		if (content != null && content.indexOf("info") >= 0 && content.indexOf("channel") >= 0 && content.indexOf("popup") >= 0) {
			return true;
		}
		return false;
	}
}
