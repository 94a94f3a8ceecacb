// Stand-in for Rong push's PushNotificationMessage (io.rong.push.notification), written from the app's calls.
package io.rong.push.notification;

/** A push notification of an IM message; the app only logs it. */
public class PushNotificationMessage {
}
