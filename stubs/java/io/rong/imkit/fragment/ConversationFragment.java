// Stand-in for Rong IMKit 2.x's ConversationFragment (io.rong.imkit.fragment), written from the app's calls.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongCommonDefine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The message list of a conversation screen. The conversation comes from the activity's data URI
 * (rong://&lt;package&gt;/conversation/&lt;type&gt;?targetId=…). Each row is drawn by the provider
 * registered for its content class (newView, then bindView); a tap goes to the
 * ConversationClickListener and, if it does not handle it, to the provider's onItemClick. An image or
 * sight without a provider shows as the kit draws it (its thumbnail; a sight's with a play mark and its
 * duration) and a tap opens the picture pager; other content shows as a line of text.
 * Rows with a portrait show the sender's name from RongIM.getUserInfo (the id until known); tapping it
 * calls onUserPortraitClick. The screen's RongExtension is bound to the same conversation, and the
 * list follows the changes RongIM posts on the EventBus.
 */
public class ConversationFragment extends Fragment {
    private final List<Message> messages = new ArrayList<>();
    private Conversation.ConversationType conversationType;
    private String targetId;
    private BaseAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RongContext.getInstance().getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri data = getActivity().getIntent().getData();
        if (data != null && data.getLastPathSegment() != null) {
            conversationType = Conversation.ConversationType.valueOf(data.getLastPathSegment().toUpperCase(Locale.US));
            targetId = data.getQueryParameter("targetId");
        }
        ListView list = new ListView(inflater.getContext());
        list.setStackFromBottom(true);
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new MessageAdapter();
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RongExtension extension = findExtension(getActivity().getWindow().getDecorView());
        if (extension != null) {
            extension.setFragment(this);
            extension.setConversation(conversationType, targetId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    @Override
    public void onDestroy() {
        RongContext.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(Message message) {
        if (message.getConversationType() == conversationType && targetId != null
                && targetId.equals(message.getTargetId())) {
            reload();
        }
    }

    public void onEventMainThread(UserInfo userInfo) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(Event.MessageDeleteEvent event) {
        reload();
    }

    public void onEventMainThread(Event.MessagesClearEvent event) {
        if (event.getType() == conversationType && targetId != null && targetId.equals(event.getTargetId())) {
            reload();
        }
    }

    /** Reads the conversation's stored messages, oldest first; while shown they count as read. */
    private void reload() {
        if (conversationType == null || adapter == null) {
            return;
        }
        // Every stored message is read in one call here, while the real fragment loads history a
        // page at a time as the list is scrolled up.
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, null, -1, Integer.MAX_VALUE,
                RongCommonDefine.GetMessageDirection.FRONT, new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> result) {
                        messages.clear();
                        if (result != null) {
                            messages.addAll(result);
                        }
                        Collections.reverse(messages);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        if (isResumed()) {
            RongIM.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
        }
    }

    /**
     * Opens the kit's picture and sight pager (action io.rong.imkit.intent.action.picturepagerview,
     * which an app may take over): "message" for an image, type 2 with "SightMessage" and "Message"
     * for a sight.
     */
    private static void openPicturePager(Context context, Message message) {
        Intent intent = new Intent("io.rong.imkit.intent.action.picturepagerview");
        intent.setPackage(context.getPackageName());
        if (message.getContent() instanceof SightMessage) {
            intent.putExtra("type", 2);
            intent.putExtra("SightMessage", message.getContent());
            intent.putExtra("Message", message);
        } else {
            intent.putExtra("message", message);
        }
        context.startActivity(intent);
    }

    /** The thumbnail at a bounded size, centre-cropped on a grey ground; a sight's has a play mark and its duration. */
    private static View mediaView(Context context, MessageContent content) {
        float dp = context.getResources().getDisplayMetrics().density;
        FrameLayout frame = new FrameLayout(context);
        AsyncImageView thumb = new AsyncImageView(context);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumb.setBackgroundColor(Color.LTGRAY);
        frame.addView(thumb, new FrameLayout.LayoutParams((int) (120 * dp), (int) (120 * dp)));
        if (content instanceof ImageMessage) {
            thumb.setResource(((ImageMessage) content).getThumUri());
            return frame;
        }
        SightMessage sight = (SightMessage) content;
        thumb.setResource(sight.getThumbUri());
        GradientDrawable disc = new GradientDrawable();
        disc.setShape(GradientDrawable.OVAL);
        disc.setColor(0x88000000);
        TextView play = new TextView(context);
        play.setBackground(disc);
        play.setGravity(Gravity.CENTER);
        play.setText("▶");
        play.setTextColor(Color.WHITE);
        frame.addView(play, new FrameLayout.LayoutParams((int) (40 * dp), (int) (40 * dp), Gravity.CENTER));
        TextView duration = new TextView(context);
        duration.setPadding((int) (6 * dp), 0, (int) (6 * dp), (int) (4 * dp));
        duration.setText(String.format(Locale.US, "%02d:%02d", sight.getDuration() / 60, sight.getDuration() % 60));
        duration.setTextColor(Color.WHITE);
        frame.addView(duration, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        return frame;
    }

    private static RongExtension findExtension(View view) {
        if (view instanceof RongExtension) {
            return (RongExtension) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RongExtension found = findExtension(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The sender's name (the id until known); a tap goes to onUserPortraitClick. */
    private View senderView(final Context context, Message message) {
        UserInfo cached = RongIM.getInstance().getUserInfo(message.getSenderUserId());
        final UserInfo user = cached != null ? cached : new UserInfo(message.getSenderUserId(), null, null);
        // The stub shows the sender's name as plain text where the real rows show the sender's
        // portrait image.
        TextView name = new TextView(context);
        name.setText(user.getName() != null ? user.getName() : user.getUserId());
        name.setPadding(8, 0, 8, 0);
        name.setOnClickListener(v -> {
            RongIM.ConversationClickListener listener = RongIM.getInstance().getConversationClickListener();
            if (listener != null) {
                listener.onUserPortraitClick(context, conversationType, user, targetId);
            }
        });
        return name;
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Context context = parent.getContext();
            final Message message = messages.get(position);
            final MessageContent content = message.getContent();
            final UIMessage uiMessage = UIMessage.obtain(message);
            final IContainerItemProvider.MessageProvider provider =
                    RongContext.getInstance().getMessageTemplate(content.getClass());
            ProviderTag tag = provider == null ? null : provider.getClass().getAnnotation(ProviderTag.class);

            LinearLayout row = new LinearLayout(context);
            row.setPadding(16, 8, 16, 8);
            boolean center = tag != null ? tag.centerInHorizontal() : content instanceof InformationNotificationMessage;
            row.setGravity(center ? Gravity.CENTER_HORIZONTAL
                    : message.getMessageDirection() == Message.MessageDirection.SEND ? Gravity.END : Gravity.START);
            final View item;
            if (provider != null) {
                item = provider.newView(context, row);
                provider.bindView(item, position, content, uiMessage);
            } else if (content instanceof ImageMessage || content instanceof SightMessage) {
                item = mediaView(context, content);
            } else {
                TextView text = new TextView(context);
                text.setText(content instanceof TextMessage ? ((TextMessage) content).getContent()
                        : content instanceof InformationNotificationMessage
                        ? ((InformationNotificationMessage) content).getMessage()
                        : "[" + message.getObjectName() + "]");
                item = text;
            }
            row.addView(item);
            if (!center && (tag == null || tag.showPortrait()) && message.getSenderUserId() != null) {
                row.addView(senderView(context, message), message.getMessageDirection() == Message.MessageDirection.SEND ? 1 : 0);
            }
            // Only plain taps are wired in this stub, so onMessageLongClick and onMessageLinkClick
            // are never called here, unlike the real fragment, which reports long presses and taps
            // on links in text to them.
            row.setOnClickListener(v -> {
                RongIM.ConversationClickListener listener = RongIM.getInstance().getConversationClickListener();
                boolean handled = listener != null && listener.onMessageClick(context, item, message);
                if (!handled && provider != null) {
                    provider.onItemClick(item, position, content, uiMessage);
                } else if (!handled && (content instanceof ImageMessage || content instanceof SightMessage)) {
                    openPicturePager(context, message);
                }
            });
            return row;
        }
    }
}
