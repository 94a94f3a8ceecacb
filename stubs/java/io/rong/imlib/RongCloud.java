// Stand-in for Rong Cloud, the IM service IMLib connects to: it carries each message to its receiver, and takes
// the app server's system messages (what Rong's server API message/system/publish does).
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Messages on their way, by receiver: a message is kept (as its object name and encoded content) until its
 * receiver is connected on this device, which then takes it at once, or when it connects. One service for the
 * whole JVM, started afresh with the app's server stand-in.
 */
public final class RongCloud {

    /** One message on its way. */
    static final class Envelope {
        final Conversation.ConversationType type;
        final String from;
        final String objectName;
        final byte[] content;
        final long sentTime;

        Envelope(Conversation.ConversationType type, String from, String objectName, byte[] content, long sentTime) {
            this.type = type;
            this.from = from;
            this.objectName = objectName;
            this.content = content;
            this.sentTime = sentTime;
        }
    }

    private static final Map<String, List<Envelope>> mail = new HashMap<>();

    private RongCloud() {
    }

    /** A service with nothing on its way. */
    public static synchronized void start() {
        mail.clear();
    }

    /**
     * The app server sends a private message from one IM user to another: its object name (a registered type's
     * MessageTag, e.g. "RC:OrderMsg") and its content as JSON, as Rong's server API takes them.
     */
    public static void publish(String fromUserId, String toUserId, String objectName, String json) {
        carry(new Envelope(Conversation.ConversationType.PRIVATE, fromUserId, objectName,
            json.getBytes(StandardCharsets.UTF_8), System.currentTimeMillis()), toUserId);
    }

    /** A message a connected client sent to its conversation's target. */
    static void send(Conversation.ConversationType type, String from, String to, MessageContent content,
                     long sentTime) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        if (tag == null) {
            return;
        }
        carry(new Envelope(type, from, tag.value(), content.encode(), sentTime), to);
    }

    private static void carry(Envelope envelope, String to) {
        synchronized (RongCloud.class) {
            mail.computeIfAbsent(to, k -> new ArrayList<>()).add(envelope);
        }
        new Handler(Looper.getMainLooper()).post(() -> RongIMClient.getInstance().receive());
    }

    /** Hands over, and forgets, what is on its way to the user. */
    static synchronized List<Envelope> take(String userId) {
        List<Envelope> out = mail.remove(userId);
        return out == null ? new ArrayList<>() : out;
    }
}
