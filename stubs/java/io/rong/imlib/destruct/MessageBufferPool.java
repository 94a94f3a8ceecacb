// Stand-in for Rong IMLib 2.x's MessageBufferPool (io.rong.imlib.destruct), written from the app's calls.
package io.rong.imlib.destruct;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * Queue of burn-after-reading commands. The SDK batches them to the server; here each one is
 * handed straight to the client's sendMessage (the command type is not stored).
 */
public class MessageBufferPool {
    private static final MessageBufferPool INSTANCE = new MessageBufferPool();

    public static MessageBufferPool getInstance() {
        return INSTANCE;
    }

    public void putMessageInBuffer(Message message) {
        RongIMClient.getInstance().sendMessage(message, null, null, null);
    }
}
