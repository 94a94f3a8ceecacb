// Stand-in for JPush's Xiaomi plugin receiver (cn.jpush.android.service), written from the app's calls.
package cn.jpush.android.service;

import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * JPush's handler for Xiaomi push callbacks. There is no JPush server to hand them to here, so
 * every callback keeps the no-op behaviour of {@link PushMessageReceiver}.
 */
public class PluginXiaomiPlatformsReceiver extends PushMessageReceiver {
}
