/*
 * Binds chat Message items to rows of the given layout and reuses each row's child views through a
 * ViewHolder kept in the row's tag. For every row, the message first gets the service id from
 * setserviceId and then draws itself into the holder. The adapter then uses Glide to load the left
 * avatar from the FriendshipInfo profile of identify and the right avatar from Util.USERHEAD. It
 * also wires avatar taps to the listener set by setOnItemClickListener.
 */
package com.mellafen.android.ui.imchat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mellafen.android.R;
import com.mellafen.android.ui.imchat.immessagetype.FriendProfile;
import com.mellafen.android.ui.imchat.immessagetype.FriendshipInfo;
import com.mellafen.android.ui.imchat.immessagetype.Message;
import io.rong.callkit.newface.OnItemIntClickListener;
import com.mellafen.android.util.RoundImageViewMain;
import com.mellafen.android.util.Util;

import java.util.List;

/**
 * 会话界面，消息列表的adapter
 */
public class ChatAdapter extends ArrayAdapter<Message> {

    /**
     * Layout resource inflated for every new row.
     */
    private int resourceId;

    /**
     * Peer identifier whose profile supplies the left avatar.
     */
    private String identify;
    /**
     * Service id copied into each message before it is shown; it is null until setserviceId is
     * called.
     */
    private String servicrId;
    private OnItemIntClickListener mOnItemIntClickListener;

    private Context context;
    /**
     * Last row returned by getView; the avatar click lambdas read this field when tapped, not the
     * row they were attached to.
     */
    private View view;
    private ChatAdapter.ViewHolder viewHolder;


    public ChatAdapter(Context context, int textViewResourceId, List<Message> objects, String identify) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        this.identify = identify;
        this.context = context;
    }

    /**
     * This must be set before any avatar is tapped, because the click handlers call it without a
     * null check.
     */
    public void setOnItemClickListener(OnItemIntClickListener mOnItemIntClickListener) {
        this.mOnItemIntClickListener = mOnItemIntClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView != null) {
            view = convertView;
            viewHolder = (ChatAdapter.ViewHolder) view.getTag();
        } else {
            // The row is inflated with a null root, so the layout_ attributes on the row's root
            // element are not applied.
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder = new ChatAdapter.ViewHolder();
            viewHolder.leftMessage = (RelativeLayout) view.findViewById(R.id.leftMessage);
            viewHolder.customMessage = (RelativeLayout) view.findViewById(R.id.custom_message);
            viewHolder.customMessage1 = (RelativeLayout) view.findViewById(R.id.custom_message1);
            viewHolder.rightMessage = (RelativeLayout) view.findViewById(R.id.rightMessage);
            viewHolder.leftPanel = (RelativeLayout) view.findViewById(R.id.leftPanel);
            viewHolder.rightPanel = (RelativeLayout) view.findViewById(R.id.rightPanel);
            viewHolder.sending = (ProgressBar) view.findViewById(R.id.sending);
            viewHolder.error = (ImageView) view.findViewById(R.id.sendError);
            viewHolder.sender = (TextView) view.findViewById(R.id.sender);
            viewHolder.rightDesc = (TextView) view.findViewById(R.id.rightDesc);
            viewHolder.leftAvatar = (RoundImageViewMain) view.findViewById(R.id.leftAvatar);
            viewHolder.rightAvatar = (RoundImageViewMain) view.findViewById(R.id.rightAvatar);
            viewHolder.systemMessage = (TextView) view.findViewById(R.id.systemMessage);
            viewHolder.otherPartyId = (TextView) view.findViewById(R.id.other_party_id);
            // Stored in the tag so a recycled row skips the findViewById lookups above.
            view.setTag(viewHolder);
        }
        // Positions at or past the item count return the row without binding it.
        if (position < getCount()) {
            Message msg = getItem(position);
            // Set on every bind, so a changed service id reaches messages already in the list.
            msg.setServiceID(servicrId);
            msg.showMessage(viewHolder, getContext());

            FriendProfile friendProfile = FriendshipInfo.getInstance().getProfile(identify);

            RequestOptions opt = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.default_head_image)
                    .error(R.drawable.default_head_image);
            // With no profile for identify, the default head drawable is loaded; the placeholder
            // and error image are the same drawable, centre-cropped.
            if (friendProfile == null) {
                Glide.with(context).load(R.drawable.default_head_image).apply(opt).into(viewHolder.leftAvatar);
            } else {
                Glide.with(context).load(friendProfile.getAvatarUrl()).apply(opt).into(viewHolder.leftAvatar);
            }

            // The left avatar reports 1 and the right avatar reports 2 to the listener, along with
            // the row view.
            viewHolder.leftAvatar.setOnClickListener(v -> {
                mOnItemIntClickListener.onItemIntClickListener(view, 1);
            });
            viewHolder.rightAvatar.setOnClickListener(v -> {
                mOnItemIntClickListener.onItemIntClickListener(view, 2);
            });
            Glide.with(context).load(Util.USERHEAD).apply(opt).into(viewHolder.rightAvatar);
        }
        return view;
    }

    /**
     * Child views of one row, filled once at inflation; Message.showMessage receives this holder
     * to draw its content.
     */
    public class ViewHolder {
        public RelativeLayout leftMessage;
        public RelativeLayout customMessage;
        public RelativeLayout customMessage1;
        public RelativeLayout rightMessage;
        public RelativeLayout leftPanel;
        public RelativeLayout rightPanel;
        public TextView sender;
        public TextView rightDesc;
        public TextView systemMessage;
        RoundImageViewMain leftAvatar;
        RoundImageViewMain rightAvatar;
        public ProgressBar sending;
        public ImageView error;

        public TextView otherPartyId;

    }

    /**
     * Redraws the list so every visible row rebinds with the new id.
     */
    public void setserviceId(String serviceId) {
        servicrId = serviceId;
        notifyDataSetChanged();
    }

}
