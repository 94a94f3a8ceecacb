// Stand-in for Rong IMKit 2.x's ConversationListFragment (io.rong.imkit.fragment), written from the app's calls.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of the screen RongIM.startConversationList opens (the activity's data URI
 * rong://&lt;package&gt;/conversationlist?&lt;type&gt;=…): the store's conversations of the named types,
 * newest first, each row the other side's name from RongIM.getUserInfo (its id until known; the system
 * conversation is 系统消息, as the app's chat screen names it), the newest
 * message's summary ("[图片]", "[小视频]" for a picture or a clip) and the unread count; a tap opens the
 * conversation with that name as its title. The list follows new messages and refreshed users while shown.
 */
public class ConversationListFragment extends Fragment {
    private final List<Conversation> conversations = new ArrayList<>();
    private final List<Conversation.ConversationType> types = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri data = getActivity().getIntent().getData();
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (data != null && data.getQueryParameter(type.getName()) != null) {
                types.add(type);
            }
        }
        ListView list = new ListView(inflater.getContext());
        adapter = new ConversationAdapter();
        list.setAdapter(adapter);
        // This stub handles only taps and has no long-press handler, unlike IMKit's list, where a
        // long press offers options such as pinning or deleting the conversation.
        list.setOnItemClickListener((parent, view, position, id) -> {
            Conversation c = conversations.get(position);
            RongIM.getInstance().startConversation(getActivity(), c.getConversationType(), c.getTargetId(), title(c));
        });
        RongContext.getInstance().getEventBus().register(this);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    @Override
    public void onDestroyView() {
        RongContext.getInstance().getEventBus().unregister(this);
        super.onDestroyView();
    }

    public void onEventMainThread(Message message) {
        reload();
    }

    public void onEventMainThread(UserInfo userInfo) {
        adapter.notifyDataSetChanged();
    }

    private void reload() {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> result) {
                conversations.clear();
                conversations.addAll(result);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, types.toArray(new Conversation.ConversationType[0]));
    }

    private static String title(Conversation c) {
        if (c.getConversationType() == Conversation.ConversationType.SYSTEM) {
            return "系统消息";
        }
        UserInfo user = RongIM.getInstance().getUserInfo(c.getTargetId());
        return user != null && user.getName() != null ? user.getName() : c.getTargetId();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private CharSequence summary(Message message) {
        MessageContent content = message.getContent();
        IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(content.getClass());
        CharSequence summary = provider == null ? null : provider.getContentSummary(getContext(), content);
        if (summary != null) {
            return summary;
        }
        return content instanceof TextMessage ? ((TextMessage) content).getContent()
                : content instanceof ImageMessage ? "[图片]" : content instanceof SightMessage ? "[小视频]"
                : "[" + message.getObjectName() + "]";
    }

    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Conversation getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Conversation c = conversations.get(position);
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(24, 16, 24, 16);
            TextView name = new TextView(getContext());
            name.setText(title(c));
            row.addView(name);
            TextView last = new TextView(getContext());
            last.setText(summary(c.getLatestMessage()));
            row.addView(last);
            if (c.getUnreadMessageCount() > 0) {
                TextView unread = new TextView(getContext());
                unread.setText(String.valueOf(c.getUnreadMessageCount()));
                row.addView(unread);
            }
            return row;
        }
    }
}
