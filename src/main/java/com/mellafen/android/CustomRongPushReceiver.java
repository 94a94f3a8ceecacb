/*
 * Logs Rong push notification arrivals and clicks and returns false from both, doing no other
 * handling.
 */
package com.mellafen.android;

import android.content.Context;

import io.rong.callkit.newface.utils.LogUtils;
import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class CustomRongPushReceiver extends PushMessageReceiver {
	@Override
	public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
		LogUtils.i("融云推送：" + pushType + ",message:" + pushNotificationMessage);
		// Returned for every push type and message; no path here returns true.
		return false;
	}

	@Override
	public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
		LogUtils.i("融云推送点击：" + pushType + ",message:" + pushNotificationMessage);
		return false;
	}
}
