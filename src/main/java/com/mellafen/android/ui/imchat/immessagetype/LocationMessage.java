/*
 * Wraps a TIM message whose first element is a location. The message can be an incoming one, one
 * built from coordinates and a description, or one rebuilt from a draft's elements. showMessage
 * inflates a location card into the chat bubble and splits the description on "||" into a name
 * line and a detail line. It styles the card by sender and opens SeeMapActivity with the
 * coordinates when the bubble is tapped. getSummary gives a fixed list label.
 */
package com.mellafen.android.ui.imchat.immessagetype;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.ui.imchat.ChatAdapter;
import com.mellafen.android.ui.imchat.SeeMapActivity;
import com.tencent.TIMElem;
import com.tencent.TIMLocationElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;

/**
 * 位置消息
 */
public class LocationMessage extends Message {
    public LocationMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * The location element is the only element, so the getElement(0) cast in showMessage finds it.
     */
    public LocationMessage(double latitude, double longitude, String desc){
        message = new TIMMessage();
        TIMLocationElem locationElem = new TIMLocationElem();
        locationElem.setLatitude(latitude);
        locationElem.setLongitude(longitude);
        locationElem.setDesc(desc);
        message.addElement(locationElem);
    }

    /**
     * Copies every draft element in order; showMessage casts element 0 to TIMLocationElem, so the
     * draft's first element must be a location element.
     */
    public LocationMessage(TIMMessageDraft draft){
        message = new TIMMessage();
        for (TIMElem elem : draft.getElems()){
            message.addElement(elem);
        }
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {
        final TIMLocationElem elem = (TIMLocationElem) message.getElement(0);
        clearView(viewHolder);
        View location = View.inflate(context, R.layout.location_items, null);
        // Splits on the literal "||" (escaped for regex). "Park||North Gate" gives name "Park" and
        // detail "North Gate". "Park" or "Park||" gives one part, so the detail is blank. Parts
        // after the second are not shown.
        String[] split = elem.getDesc().split("\\|\\|");
        if(split.length == 1){
            ((TextView)location.findViewById(R.id.address_name)).setText(split[0]);
            ((TextView)location.findViewById(R.id.address_desc)).setText("");
        }else {
            ((TextView)location.findViewById(R.id.address_name)).setText(split[0]);
            ((TextView)location.findViewById(R.id.address_desc)).setText(split[1]);
        }
            getBubbleView(viewHolder).addView(location);
            // The tap handler passes the whole unsplit description, not the two shown parts.
            getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navToMap(elem.getLatitude(),elem.getLongitude(),elem.getDesc(), context);
                }
            });
        if (isSelf()){
            getBubbleView(viewHolder).setBackgroundResource(R.drawable.bg_bubble_blue);
            // Own messages get the blue bubble tinted with a fixed colour and white text.
            getBubbleView(viewHolder).getBackground().setColorFilter(Color.parseColor("#5CC4CF"), PorterDuff.Mode.SRC_ATOP);
            ((TextView)location.findViewById(R.id.address_name)).setTextColor(Color.WHITE);
            ((TextView)location.findViewById(R.id.address_desc)).setTextColor(Color.WHITE);
        }else {
            getBubbleView(viewHolder).setBackgroundResource(R.drawable.bubble_gray_hover);
            // Other senders' bubbles have any colour filter cleared so only the gray drawable
            // shows, with black text.
            getBubbleView(viewHolder).getBackground().clearColorFilter();
            ((TextView)location.findViewById(R.id.address_name)).setTextColor(Color.BLACK);
            ((TextView)location.findViewById(R.id.address_desc)).setTextColor(Color.BLACK);
        }
        showStatus(viewHolder);
    }

    /**
     * Location messages keep nothing on save.
     */
    @Override
    public void save() {

    }

    @Override
    public String getSummary() {
        return "[位置]";
    }
    /**
     * The extra keys "latitude", "longitude" and "desc" are the names SeeMapActivity has to read.
     */
    private void navToMap(double lat,double lng,String addr,Context context) {
        Intent intent = new Intent(context, SeeMapActivity.class);
        intent.putExtra("latitude",lat);
        intent.putExtra("longitude",lng);
        intent.putExtra("desc",addr);
        context.startActivity(intent);
    }
}
