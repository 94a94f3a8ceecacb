// Stand-in for Rong IMLib 2.x's RongIMClient (io.rong.imlib), written from the app's calls.
package io.rong.imlib;

import android.content.Context;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The IM client. Connecting accepts any non-empty token; messages live in an in-memory store per
 * connected user (a new store on every init, as in a new process). A message sent while connected
 * goes through {@link RongCloud} to its target; what RongCloud holds for the connected user is stored
 * as received and told to the receive listener, on connecting and whenever more comes. Callbacks are
 * called at once, on the caller's thread.
 */
public class RongIMClient {
    /** Why an operation failed. */
    public enum ErrorCode {
        /** A bad argument, or no such message. */
        PARAMETER_ERROR,
        /** Not connected, or a media download failed. */
        RC_NET_UNAVAILABLE
    }

    /** Why connecting failed. */
    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT
    }

    /** Result of opening the local store, reported while connecting. */
    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS
    }

    /** Holds the connection states. */
    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED,
            DISCONNECTED
        }
    }

    /** Result of connect: the IM user id on success. */
    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus status);
    }

    /** Result of an operation that yields a value. */
    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /** Result of an operation without a value. */
    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    /** Told of each received message; left is how many more are queued. */
    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    /** Messages and blacklist of one user. */
    private static class UserStore {
        final List<Message> messages = new ArrayList<>();
        final Set<String> blacklist = new LinkedHashSet<>();
    }

    private static final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
    private static RongIMClient instance = new RongIMClient(null);
    private static OnReceiveMessageListener receiveListener;

    static {
        registerMessageType(io.rong.message.TextMessage.class);
        registerMessageType(io.rong.message.ImageMessage.class);
        registerMessageType(io.rong.message.SightMessage.class);
        registerMessageType(io.rong.message.LocationMessage.class);
    }

    private final Context context;
    private final Map<String, UserStore> stores = new HashMap<>();
    private String userId;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private int lastMessageId;

    private RongIMClient(Context context) {
        this.context = context;
    }

    /** Starts a fresh client (not connected, empty store) for the application. */
    public static void init(Context context) {
        instance = new RongIMClient(context.getApplicationContext());
        receiveListener = null;
    }

    /** Told of each message that arrives for the connected user, after it is stored. */
    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    /** The application context given to init, or null before init. */
    public Context getContext() {
        return context;
    }

    /** Registers a content type under its @MessageTag value. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        messageTypes.put(tag.value(), type);
    }

    /**
     * Connects as the user the token stands for: the token up to its first '@' (the whole token
     * if it has none) is the IM user id. An empty token is refused.
     */
    public static void connect(String token, ConnectCallback callback) {
        RongIMClient client = instance;
        if (token == null || token.isEmpty()) {
            if (callback != null) {
                callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
            }
            return;
        }
        int at = token.indexOf('@');
        client.userId = at < 0 ? token : token.substring(0, at);
        client.status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
        if (callback != null) {
            callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
            callback.onSuccess(client.userId);
        }
        client.receive();
    }

    /** Takes what RongCloud holds for the connected user: stored as received, each told to the listener. */
    void receive() {
        if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED || userId == null) {
            return;
        }
        List<RongCloud.Envelope> arrived = RongCloud.take(userId);
        for (int i = 0; i < arrived.size(); i++) {
            RongCloud.Envelope e = arrived.get(i);
            Class<? extends MessageContent> type = messageTypes.get(e.objectName);
            if (type == null) {
                continue;
            }
            MessageContent content;
            try {
                content = type.getConstructor(byte[].class).newInstance(e.content);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(type.getName() + " cannot be decoded", ex);
            }
            Message message = Message.obtain(e.from, e.type, content);
            message.setMessageDirection(Message.MessageDirection.RECEIVE);
            message.setSenderUserId(e.from);
            message.setReceivedStatus(new Message.ReceivedStatus(0));
            store(message, e.sentTime);
            message.setReceivedTime(System.currentTimeMillis());
            if (receiveListener != null) {
                receiveListener.onReceived(message, arrived.size() - 1 - i);
            }
        }
    }

    /** The connected user's IM id, or null after logout. */
    public String getCurrentUserId() {
        return userId;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /** Goes offline; the user's messages stay. */
    public void disconnect() {
        status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    }

    /** Goes offline and forgets the user. */
    public void logout() {
        disconnect();
        userId = null;
    }

    private UserStore store() {
        String key = userId == null ? "" : userId;
        UserStore store = stores.get(key);
        if (store == null) {
            store = new UserStore();
            stores.put(key, store);
        }
        return store;
    }

    private static int flagOf(MessageContent content) {
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? 0 : tag.flag();
    }

    /** Gives the message an id, a UId and times, and keeps it if its type is persisted. */
    private void store(Message message, long time) {
        message.setMessageId(++lastMessageId);
        message.setUId(UUID.randomUUID().toString());
        message.setSentTime(time);
        if ((flagOf(message.getContent()) & MessageTag.ISPERSISTED) != 0) {
            store().messages.add(message);
        }
    }

    /** Sends a message to its conversation: it is stored and reported sent (failed when offline). */
    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        if (message == null || message.getConversationType() == null || message.getTargetId() == null
                || message.getContent() == null) {
            if (callback != null) {
                callback.onError(message, ErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSenderUserId(userId);
        boolean online = status == ConnectionStatusListener.ConnectionStatus.CONNECTED;
        message.setSentStatus(online ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
        store(message, System.currentTimeMillis());
        if (online) {
            RongCloud.send(message.getConversationType(), userId, message.getTargetId(), message.getContent(),
                message.getSentTime());
        }
        if (callback != null) {
            callback.onAttached(message);
            if (online) {
                callback.onSuccess(message);
            } else {
                callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE);
            }
        }
    }

    /** Stores a message as sent by the current user, without sending it. */
    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSenderUserId(userId);
        message.setSentStatus(sentStatus);
        store(message, System.currentTimeMillis());
        if (callback != null) {
            callback.onSuccess(message);
        }
    }

    /** Stores a message as received from senderUserId. */
    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content,
                                      ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSenderUserId(senderUserId);
        message.setReceivedStatus(receivedStatus == null ? new Message.ReceivedStatus(0) : receivedStatus);
        long now = System.currentTimeMillis();
        store(message, now);
        message.setReceivedTime(now);
        if (callback != null) {
            callback.onSuccess(message);
        }
    }

    /** Deletes the messages with these ids; ids not in the store are skipped. */
    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        if (messageIds == null) {
            if (callback != null) {
                callback.onError(ErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        for (Iterator<Message> it = store().messages.iterator(); it.hasNext(); ) {
            int id = it.next().getMessageId();
            for (int wanted : messageIds) {
                if (wanted == id) {
                    it.remove();
                    break;
                }
            }
        }
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    /** Deletes every message of the conversation. */
    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        for (Iterator<Message> it = store().messages.iterator(); it.hasNext(); ) {
            if (inConversation(it.next(), type, targetId)) {
                it.remove();
            }
        }
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    /** Marks every received message of the conversation read. */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          ResultCallback<Boolean> callback) {
        for (Message m : store().messages) {
            if (inConversation(m, type, targetId) && m.getReceivedStatus() != null) {
                m.getReceivedStatus().setRead();
            }
        }
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    /** Unread received messages of counted types in conversations of the given types. */
    public int getUnreadCount(Conversation.ConversationType... types) {
        int count = 0;
        for (Message m : store().messages) {
            boolean wantedType = false;
            for (Conversation.ConversationType type : types) {
                wantedType |= type == m.getConversationType();
            }
            if (wantedType && m.getMessageDirection() == Message.MessageDirection.RECEIVE
                    && !m.getReceivedStatus().isRead()
                    && (flagOf(m.getContent()) & MessageTag.ISCOUNTED) != 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Up to count messages of the conversation with the given object name (any when null) on one
     * side of oldestMessageId: FRONT gives older ones newest first (-1 means from the newest),
     * BEHIND gives newer ones oldest first. When there are none the result is null.
     */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, String objectName,
                                   int oldestMessageId, int count, RongCommonDefine.GetMessageDirection direction,
                                   ResultCallback<List<Message>> callback) {
        boolean front = direction == RongCommonDefine.GetMessageDirection.FRONT;
        List<Message> all = new ArrayList<>(store().messages);
        if (front) {
            Collections.reverse(all);
        }
        List<Message> result = new ArrayList<>();
        for (Message m : all) {
            if (result.size() >= count) {
                break;
            }
            boolean side = front ? (oldestMessageId < 0 || m.getMessageId() < oldestMessageId)
                    : m.getMessageId() > oldestMessageId;
            if (side && inConversation(m, type, targetId)
                    && (objectName == null || objectName.equals(m.getObjectName()))) {
                result.add(m);
            }
        }
        if (callback != null) {
            callback.onSuccess(result.isEmpty() ? null : result);
        }
    }

    /**
     * The conversations of the given types that have stored messages, the one with the newest
     * message first, each with its newest message and its count of unread counted messages.
     */
    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        Map<String, Conversation> byKey = new LinkedHashMap<>();
        List<Message> all = new ArrayList<>(store().messages);
        Collections.reverse(all);
        for (Message m : all) {
            String key = m.getConversationType() + "/" + m.getTargetId();
            if (!byKey.containsKey(key) && Arrays.asList(types).contains(m.getConversationType())) {
                byKey.put(key, Conversation.obtain(m.getConversationType(), m.getTargetId(), m,
                        unread(m.getConversationType(), m.getTargetId())));
            }
        }
        callback.onSuccess(new ArrayList<>(byKey.values()));
    }

    private int unread(Conversation.ConversationType type, String targetId) {
        int count = 0;
        for (Message m : store().messages) {
            if (inConversation(m, type, targetId) && m.getMessageDirection() == Message.MessageDirection.RECEIVE
                    && !m.getReceivedStatus().isRead() && (flagOf(m.getContent()) & MessageTag.ISCOUNTED) != 0) {
                count++;
            }
        }
        return count;
    }

    /** Records when the current user read the message. */
    public void setMessageReadTime(int messageId, long readTime, OperationCallback callback) {
        for (Message m : store().messages) {
            if (m.getMessageId() == messageId) {
                m.setReadTime(readTime);
                if (callback != null) {
                    callback.onSuccess();
                }
                return;
            }
        }
        if (callback != null) {
            callback.onError(ErrorCode.PARAMETER_ERROR);
        }
    }

    /** Clears the conversation's history on the server; there is none here, so it just succeeds. */
    public void cleanRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long recordTime,
                                           OperationCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void addToBlacklist(String userId, OperationCallback callback) {
        store().blacklist.add(userId);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void removeFromBlacklist(String userId, OperationCallback callback) {
        store().blacklist.remove(userId);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The blacklisted IM user ids, in the order they were added. */
    public void getBlacklist(ResultCallback<String[]> callback) {
        callback.onSuccess(store().blacklist.toArray(new String[0]));
    }

    private static boolean inConversation(Message m, Conversation.ConversationType type, String targetId) {
        return m.getConversationType() == type && targetId != null && targetId.equals(m.getTargetId());
    }
}
