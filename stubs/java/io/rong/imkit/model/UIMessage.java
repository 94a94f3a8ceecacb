// Stand-in for Rong IMKit 2.x's UIMessage (io.rong.imkit.model), written from the app's calls.
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

/** A message as a row of the conversation screen sees it. */
public class UIMessage {
    private final Message message;

    private UIMessage(Message message) {
        this.message = message;
    }

    public static UIMessage obtain(Message message) {
        return new UIMessage(message);
    }

    public Message getMessage() {
        return message;
    }

    public Message.MessageDirection getMessageDirection() {
        return message.getMessageDirection();
    }

    public long getSentTime() {
        return message.getSentTime();
    }
}
