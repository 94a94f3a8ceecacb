/*
 * Builds and renders a gift chat message stored as a TIMMessage with three elements: a text label
 * at index 0, a marker at index 1 and a payload at index 2. The string constructor assembles that
 * layout. showMessage reads the marker and payload back as either text or custom elements, stops
 * if the marker differs, and otherwise inflates a gift layout whose name and icon come from the
 * payload. getSummary brackets the index-0 text.
 */
package com.mellafen.android.ui.imchat.immessagetype;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mellafen.android.R;
import com.mellafen.android.ui.imchat.ChatAdapter;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

/**
 * 礼物消息
 */

public class GiftMessage extends Message {

    /**
     * Wraps a received message unchanged; showMessage expects elements 1 and 2 to share one
     * element type.
     */
    public GiftMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * str is the payload in the form "name||iconUrl"; it becomes element 2, after the label and
     * marker.
     */
    public GiftMessage(String str) {
        this.message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText("礼物信息");
        message.addElement(elem);

        TIMCustomElem selem = new TIMCustomElem();
        // showMessage renders only messages whose element 1 equals this marker.
        selem.setData("nfcustomeinfo2".getBytes());
        message.addElement(selem);

        TIMCustomElem belem = new TIMCustomElem();
        belem.setData(str.getBytes());
        message.addElement(belem);
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        String marker = "";
        String payload = "";
        // The type of element 1 decides how both marker and payload are read, and element 2 is
        // cast to that same type.
        if (message.getElement(1) instanceof TIMTextElem) {
            TIMTextElem selem = (TIMTextElem) message.getElement(1);
            TIMTextElem belem = (TIMTextElem)message.getElement(2);
            marker = selem.getText();
            payload = belem.getText();
        } else {
            TIMCustomElem selem = (TIMCustomElem) message.getElement(1);
            TIMCustomElem belem = (TIMCustomElem)message.getElement(2);
            marker = new String(selem.getData());
            payload = new String(belem.getData());
        }

        // A mismatched marker returns before clearView, so the bubble is left untouched.
        if (!"nfcustomeinfo2".equals(marker)) {
            return;
        }

        // Empties the reused bubble first so earlier content does not stack with the gift layout.
        clearView(viewHolder);

        View layoutView = View.inflate(context, R.layout.gift_message_item, null);
        // Splits on the literal "||", so "Rose||u" gives the name "Rose" at [0] and the icon URL
        // "u" at [1].
        final String[] giftStr = payload.split("\\|\\|");
        final TextView message_text = layoutView.findViewById(R.id.gift_name);
        message_text.setText(giftStr[0]);

        final RequestOptions options3 =
                new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.default_head_image)
                        .error(R.drawable.default_head_image);

        // Glide loads the icon asynchronously, showing the default head image while loading and on
        // error.
        Glide.with(context)
                .load(giftStr[1])
                .apply(options3)
                .into((ImageView) layoutView.findViewById(R.id.gift_icon_view));

        getBubbleView(viewHolder).addView(layoutView);

        // Both branches apply the same tint and white text; only the bubble drawable depends on
        // the sender.
        if (isSelf()) {
            getBubbleView(viewHolder).setBackgroundResource(R.drawable.bg_bubble_blue);
            getBubbleView(viewHolder)
                    .getBackground()
                    .setColorFilter(Color.parseColor("#FF7F7E"), PorterDuff.Mode.SRC_ATOP);
            message_text.setTextColor(Color.WHITE);
        } else {
            getBubbleView(viewHolder).setBackgroundResource(R.drawable.bubble_gray_hover);
            getBubbleView(viewHolder)
                    .getBackground()
                    .setColorFilter(Color.parseColor("#FF7F7E"), PorterDuff.Mode.SRC_ATOP);
            message_text.setTextColor(Color.WHITE);
        }

        getBubbleView(viewHolder).setOnClickListener(v -> {
        });

        showStatus(viewHolder);
    }

    private void navToImageview(String url, Context context) {

    }

    @Override
    public String getSummary() {
        // For a message built by the string constructor, this gives "[礼物信息]".
        return "[" + ((TIMTextElem)message.getElement(0)).getText() + "]";
    }

    @Override
    public void save() {

    }

    /**
     * 返回整数的十进制位数（含负号）
     */
    private static int getNumLength(int i) {
        // For example, -123 becomes "-123", which has length 4.
        return String.valueOf(i).length();
    }

}
