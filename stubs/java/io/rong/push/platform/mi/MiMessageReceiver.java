// Stand-in for Rong push's MiMessageReceiver (io.rong.push.platform.mi), written from the app's calls.
package io.rong.push.platform.mi;

import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * Rong's receiver of Xiaomi push callbacks. With no Rong push server here there is nothing to
 * register or open, so it keeps the (no-op) callbacks of the Xiaomi receiver.
 */
public class MiMessageReceiver extends PushMessageReceiver {
}
