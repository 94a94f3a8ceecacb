// Stand-in for Rong IMKit 2.x's RongIM (io.rong.imkit), written from the app's calls.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import io.rong.common.MediaFetcher;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.model.Event;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The IM kit's entry point. It works on RongIMClient's local store, opens the conversation
 * screens by their rong:// URIs, posts every change on the kit's EventBus (a changed or received Message,
 * Event.MessageDeleteEvent, Event.MessagesClearEvent, a refreshed UserInfo), asks the app's UserInfoProvider for
 * users it has not cached, keeps the unread observers up to date and hands
 * each received message to the extension modules and the app's receive listener.
 */
public class RongIM {
    /** Why a sent message failed, as told to OnSendMessageListener.onSent. */
    public enum SentMessageErrorCode {
        UNKNOWN
    }

    /** Sees each message before it is sent (null cancels it) and after (null error = sent). */
    public interface OnSendMessageListener {
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
    }

    /** Taps in the conversation screen; true means handled. */
    public interface ConversationClickListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user,
                                    String targetId);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user,
                                        String targetId);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    /** Gives the kit a user it has not cached; null means the app calls refreshUserInfoCache once it has one. */
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    static String appKey;
    private static RongIM instance = new RongIM();

    private OnSendMessageListener sendMessageListener;
    private RongIMClient.OnReceiveMessageListener receiveMessageListener;
    private ConversationClickListener conversationClickListener;
    private final Map<IUnReadMessageObserver, Conversation.ConversationType[]> unreadObservers = new LinkedHashMap<>();
    private final Set<Integer> downloads = new HashSet<>();
    private final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private final Set<String> userInfoAsked = new HashSet<>();
    private UserInfoProvider userInfoProvider;

    /**
     * Starts the kit for the application: a fresh client (new store), no listeners, an empty user
     * cache. The app key is the manifest meta-data RONG_CLOUD_APP_KEY (null if absent).
     */
    public static void init(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            appKey = metaData == null ? null : metaData.getString("RONG_CLOUD_APP_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            appKey = null;
        }
        RongIMClient.init(context);
        instance = new RongIM();
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                return instance.received(message, left);
            }
        });
    }

    /** A message arrived: the kit's screens and the extension modules see it, then the app's listener. */
    private boolean received(Message message, int left) {
        post(message);
        notifyUnread();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onReceivedMessage(message);
        }
        return receiveMessageListener != null && receiveMessageListener.onReceived(message, left);
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    /** Connects (see RongIMClient.connect) and tells the extension modules. */
    public static void connect(String token, final RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
                    module.onConnect(userId);
                }
                instance.notifyUnread();
                if (callback != null) {
                    callback.onSuccess(userId);
                }
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus status) {
                if (callback != null) {
                    callback.onDatabaseOpened(status);
                }
            }
        });
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onDisconnect();
        }
    }

    public void logout() {
        disconnect();
        RongIMClient.getInstance().logout();
        notifyUnread();
    }

    /** Opens rong://&lt;package&gt;/conversation/&lt;type&gt;?targetId=…&amp;title=… (ACTION_VIEW). */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri.Builder uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(type.getName());
        if (targetId != null) {
            uri.appendQueryParameter("targetId", targetId);
        }
        if (title != null) {
            uri.appendQueryParameter("title", title);
        }
        start(context, uri.build());
    }

    /** Opens rong://&lt;package&gt;/conversationlist?&lt;type name&gt;=&lt;aggregated&gt;… (ACTION_VIEW). */
    public void startConversationList(Context context, Map<String, Boolean> supportedConversation) {
        Uri.Builder uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversationlist");
        for (Map.Entry<String, Boolean> entry : supportedConversation.entrySet()) {
            uri.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        start(context, uri.build());
    }

    private static void start(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Sends through the client after the send listener has seen it; both listener and callback hear the result. */
    public void sendMessage(Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        final Message toSend = sendMessageListener == null ? message : sendMessageListener.onSend(message);
        if (toSend == null) {
            return;
        }
        RongIMClient.getInstance().sendMessage(toSend, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message m) {
                if (callback != null) {
                    callback.onAttached(m);
                }
            }

            @Override
            public void onSuccess(Message m) {
                if (callback != null) {
                    callback.onSuccess(m);
                }
                if (sendMessageListener != null) {
                    sendMessageListener.onSent(m, null);
                }
                post(m);
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(m, errorCode);
                }
                if (sendMessageListener != null && m != null) {
                    sendMessageListener.onSent(m, SentMessageErrorCode.UNKNOWN);
                }
                post(m);
            }
        });
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().insertOutgoingMessage(type, targetId, sentStatus, content, relay(callback));
    }

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content,
                                      RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().insertIncomingMessage(type, targetId, senderUserId, receivedStatus, content,
                relay(callback));
    }

    /** Posts the stored message and updates the unread observers before handing it on. */
    private RongIMClient.ResultCallback<Message> relay(final RongIMClient.ResultCallback<Message> callback) {
        return new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                post(message);
                notifyUnread();
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        };
    }

    public void deleteMessages(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(messageIds, callback);
        RongContext.getInstance().getEventBus().post(new Event.MessageDeleteEvent(messageIds));
        notifyUnread();
    }

    public void clearMessages(Conversation.ConversationType type, String targetId,
                              RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessages(type, targetId, callback);
        RongContext.getInstance().getEventBus().post(new Event.MessagesClearEvent(type, targetId));
        notifyUnread();
    }

    /** Marks the conversation read and updates the unread observers. */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, callback);
        notifyUnread();
    }

    public void addToBlacklist(String userId, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().addToBlacklist(userId, callback);
    }

    public void removeFromBlacklist(String userId, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().removeFromBlacklist(userId, callback);
    }

    public void getBlacklist(RongIMClient.ResultCallback<String[]> callback) {
        RongIMClient.getInstance().getBlacklist(callback);
    }

    /**
     * Fetches the media of an image or sight message (its remote URL, else its local one) into the
     * cache and points the message's local path at the file. Results come on the main thread.
     */
    public void downloadMediaMessage(final Message message, final IRongCallback.IDownloadMediaMessageCallback callback) {
        final MessageContent content = message.getContent();
        String source = null;
        if (content instanceof SightMessage) {
            SightMessage sight = (SightMessage) content;
            source = sight.getMediaUrl() != null ? sight.getMediaUrl()
                    : sight.getLocalPath() == null ? null : sight.getLocalPath().toString();
        } else if (content instanceof ImageMessage) {
            ImageMessage image = (ImageMessage) content;
            Uri uri = image.getRemoteUri() != null ? image.getRemoteUri() : image.getLocalUri();
            source = uri == null ? null : uri.toString();
        }
        if (source == null) {
            callback.onError(message, RongIMClient.ErrorCode.PARAMETER_ERROR);
            return;
        }
        final Integer id = message.getMessageId();
        downloads.add(id);
        MediaFetcher.fetch(RongIMClient.getInstance().getContext(), source, new MediaFetcher.Callback() {
            @Override
            public void onProgress(int current, int total) {
                if (downloads.contains(id)) {
                    callback.onProgress(message, (int) (100L * current / total));
                }
            }

            @Override
            public void onDone(File file, Exception error) {
                if (!downloads.remove(id)) {
                    callback.onCanceled(message);
                } else if (error != null) {
                    callback.onError(message, RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
                } else {
                    if (content instanceof SightMessage) {
                        ((SightMessage) content).setLocalPath(Uri.fromFile(file));
                    } else {
                        ((ImageMessage) content).setLocalUri(Uri.fromFile(file));
                    }
                    callback.onSuccess(message);
                }
            }
        });
    }

    /** Stops a running download of the message; its callback then gets onCanceled. */
    public void cancelDownloadMediaMessage(Message message, RongIMClient.OperationCallback callback) {
        boolean running = downloads.remove(message.getMessageId());
        if (callback != null) {
            if (running) {
                callback.onSuccess();
            } else {
                callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
            }
        }
    }

    /** The provider getUserInfo asks, once per user, for a user not in the cache (the cache lives in memory only). */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        instance.userInfoProvider = provider;
    }

    /** Puts the user's name and portrait in the cache and posts it, so the kit's screens show it. */
    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
        post(userInfo);
    }

    /** The cached user; else the provider is asked (once) and its answer, if any, cached; else null. */
    public UserInfo getUserInfo(String userId) {
        if (!userInfoCache.containsKey(userId) && userInfoProvider != null && userInfoAsked.add(userId)) {
            UserInfo user = userInfoProvider.getUserInfo(userId);
            if (user != null) {
                refreshUserInfoCache(user);
            }
        }
        return userInfoCache.get(userId);
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    /** Told of each incoming message, after the kit's own screens. */
    public void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public void setConversationClickListener(ConversationClickListener listener) {
        conversationClickListener = listener;
    }

    /** The listener the conversation screen reports taps to, or null. */
    public ConversationClickListener getConversationClickListener() {
        return conversationClickListener;
    }

    /** Adds the observer and tells it the current unread count of those conversation types. */
    public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer,
                                                     Conversation.ConversationType... types) {
        unreadObservers.put(observer, types);
        observer.onCountChanged(RongIMClient.getInstance().getUnreadCount(types));
    }

    public void removeUnReadMessageCountChangedObserver(IUnReadMessageObserver observer) {
        unreadObservers.remove(observer);
    }

    private void notifyUnread() {
        for (Map.Entry<IUnReadMessageObserver, Conversation.ConversationType[]> entry
                : new LinkedHashMap<>(unreadObservers).entrySet()) {
            entry.getKey().onCountChanged(RongIMClient.getInstance().getUnreadCount(entry.getValue()));
        }
    }

    private static void post(Object event) {
        if (event != null) {
            RongContext.getInstance().getEventBus().post(event);
        }
    }
}
