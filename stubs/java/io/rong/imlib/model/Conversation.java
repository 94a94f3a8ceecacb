// Stand-in for Rong IMLib 2.x's Conversation (io.rong.imlib.model), written from the app's calls.
package io.rong.imlib.model;

import java.util.Locale;

/** A conversation; only its type is used. */
public class Conversation {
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
