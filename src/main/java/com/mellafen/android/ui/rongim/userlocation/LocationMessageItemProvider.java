/*
 * Renders location messages as chat rows and opens a map screen when a row is tapped. newView
 * inflates the row once and caches its text, image and bubble views in a ViewHolder stored as the
 * view's tag. bindView reads that holder back for every bind and fills in the place name and
 * preview image. It then picks the bubble and text margin from the message direction. onItemClick
 * passes the coordinates and place text to SeeMapActivity as intent extras, and both summary
 * overloads return the same fixed label.
 */
package com.mellafen.android.ui.rongim.userlocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.ui.imchat.SeeMapActivity;
import com.mellafen.android.util.Util;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.RCMessageFrameLayout;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;

/**
 * im 位置消息展示Provider
 */
@ProviderTag(messageContent = LocationMessage.class, showReadState = true)
public class LocationMessageItemProvider extends IContainerItemProvider.MessageProvider<LocationMessage> {

    @Override
    @SuppressLint("WrongViewCast")
    public View newView(Context context, ViewGroup group) {
        // With a null parent, the layout root's XML layout params are not applied during
        // inflation, and the list container attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_location_message, null);
        ViewHolder holder = new ViewHolder();
        holder.mLocationContent = (TextView) view.findViewById(R.id.rc_content);
        holder.mImage = (AsyncImageView) view.findViewById(R.id.rc_img);
        holder.mLoactionLayout=(RCMessageFrameLayout)view.findViewById(R.id.rc_layout) ;
        // bindView casts this tag back to ViewHolder, so only views built here can be bound.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, LocationMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.mLocationContent.setText(content.getPoi());
        holder.mImage.setResource(content.getImgUri());
        // Rows are recycled, so both branches reset the background and margins. Otherwise a sent
        // row could keep a received row's 6dp left margin.
        if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            holder.mLoactionLayout.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
            // This cast requires the text view's parent in the layout to be a FrameLayout, or
            // binding throws ClassCastException.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.mLocationContent.getLayoutParams();
            layoutParams.setMargins(Util.dp2px(6), 0, 0, 0);
            holder.mLocationContent.setLayoutParams(layoutParams);
        } else {
            holder.mLoactionLayout.setBackgroundResource(R.drawable.rc_ic_bubble_right_file);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.mLocationContent.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            holder.mLocationContent.setLayoutParams(layoutParams);
        }

    }

    @Override
    public Spannable getContentSummary(LocationMessage message) {
        return new SpannableString("[位置]");
    }

    @Override
    public Spannable getContentSummary(Context context, LocationMessage data) {
        return new SpannableString("[位置]");
    }

    @Override
    public void onItemClick(View view, int i, LocationMessage locationMessage, UIMessage message) {
        // The map screen gets latitude and longitude as numbers and the place text under "desc",
        // read back by these key names.
        Intent intent = new Intent(view.getContext(), SeeMapActivity.class);
        intent.putExtra("latitude", locationMessage.getLat());
        intent.putExtra("longitude", locationMessage.getLng());
        intent.putExtra("desc",locationMessage.getPoi());
        view.getContext().startActivity(intent);
    }

    /**
     * All fields are assigned once in newView and reused on every bind of the same row.
     */
    private static class ViewHolder {
        TextView mLocationContent;
        AsyncImageView mImage;
        RCMessageFrameLayout mLoactionLayout ;
    }
}
