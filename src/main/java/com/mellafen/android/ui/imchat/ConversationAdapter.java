package com.mellafen.android.ui.imchat;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mellafen.android.R;
import com.mellafen.android.ui.imchat.immessagetype.Conversation;
import com.mellafen.android.ui.imchat.immessagetype.TimeUtil;
import com.mellafen.android.util.RoundImageViewMain;

import java.util.List;

/**
 * 会话列表adapter
 */
public class ConversationAdapter extends ArrayAdapter<Conversation> {

    private int resourceId;

    private Context context;

    private View view;

    public class ViewHolder {
        public TextView tvName;
        public RoundImageViewMain avatar;
        public TextView lastMessage;
        public TextView time;
        public TextView unread;
    }

    private ViewHolder viewHolder;


    public ConversationAdapter(Context context, int textViewResourceId, List<Conversation> objects) {
        super(context, textViewResourceId, objects);
        Log.i("LJL",objects.size()+"====<=");
        resourceId = textViewResourceId;
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) view.findViewById(R.id.name);
            viewHolder.avatar = (RoundImageViewMain) view.findViewById(R.id.avatar);
            viewHolder.lastMessage = (TextView) view.findViewById(R.id.last_message);
            viewHolder.time = (TextView) view.findViewById(R.id.message_time);
            viewHolder.unread = (TextView) view.findViewById(R.id.unread_num);
            view.setTag(viewHolder);
        }


        Conversation conversation = getItem(position);

        assert conversation != null;
        viewHolder.lastMessage.setText(Html.fromHtml("<font color=\"#777777\">"+conversation.getLastMessageSummary()+"</font>"));
        viewHolder.time.setText(TimeUtil.getTimeStr(conversation.getLastMessageTime()));

        viewHolder.tvName.setText(conversation.getName());

        if (TextUtils.isEmpty(conversation.getAvatarUrl())) {
            viewHolder.avatar.setImageResource(R.drawable.default_head_image);
        } else {
            Glide.with(context).load(conversation.getAvatarUrl()).into(viewHolder.avatar);
        }

        long unreadCount = conversation.getUnreadNum();
        if (unreadCount <= 0) {
            viewHolder.unread.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.unread.setVisibility(View.VISIBLE);
            String num;
            if (unreadCount < 10) {
                num = String.valueOf(unreadCount);
                viewHolder.unread.setBackground(getContext().getResources().getDrawable(R.drawable.point1));
            } else {
                num = String.valueOf(unreadCount);
                viewHolder.unread.setBackground(getContext().getResources().getDrawable(R.drawable.point2));
            }
            if (unreadCount > 99) {
                num = "99+";
            }
            viewHolder.unread.setText(num);
        }


        return view;
    }

}
