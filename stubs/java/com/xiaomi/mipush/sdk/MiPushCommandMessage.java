// Stand-in for Xiaomi MiPush's MiPushCommandMessage (com.xiaomi.mipush.sdk), written from the app's calls.
package com.xiaomi.mipush.sdk;

/** Result of a Xiaomi push command such as registration. The app only logs it. */
public class MiPushCommandMessage {
}
