// Stand-in for Rong IMLib 2.x's Conversation (io.rong.imlib.model), written from the app's calls.
package io.rong.imlib.model;

import java.util.Locale;

/** A conversation of the local store: its type, the other side, its newest message and unread count. */
public class Conversation {
    private ConversationType conversationType;
    private String targetId;
    private Message latestMessage;
    private int unreadMessageCount;

    /** A conversation as the store reports it. */
    public static Conversation obtain(ConversationType type, String targetId, Message latestMessage,
                                      int unreadMessageCount) {
        Conversation conversation = new Conversation();
        conversation.conversationType = type;
        conversation.targetId = targetId;
        conversation.latestMessage = latestMessage;
        conversation.unreadMessageCount = unreadMessageCount;
        return conversation;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    /** The newest stored message. */
    public Message getLatestMessage() {
        return latestMessage;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    /** The kinds of conversation. getName() is the lower-case name used in conversation URIs. */
    public enum ConversationType {
        PRIVATE(1),
        DISCUSSION(2),
        GROUP(3),
        CUSTOMER_SERVICE(5),
        SYSTEM(6),
        APP_PUBLIC_SERVICE(7),
        PUBLIC_SERVICE(8);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name().toLowerCase(Locale.US);
        }

        /** The type with the given getValue(), or null. */
        public static ConversationType setValue(int value) {
            for (ConversationType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }
}
