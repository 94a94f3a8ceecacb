/*
 * Displays WtouMessage rows in the chat list. newView inflates a row whose width is tied to the
 * screen width and caches its text view and container in a ViewHolder on the view's tag. bindView
 * pulls the first entry's text out of the message's JSON array content. It then colours the text
 * and bubble by message direction. The context-taking summary repeats the same parse but
 * substitutes a fixed label when parsing fails, and tapping a row does nothing.
 */
package com.mellafen.android.ui.rongim.wtou;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.util.Util;

import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import org.json.JSONArray;
import org.json.JSONObject;

@ProviderTag(messageContent = WtouMessage.class, showProgress = false, showReadState = true)
public class WtouMessageItemProvider extends IContainerItemProvider.MessageProvider<WtouMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.wtou_message_layout, null);
        // Width is the screen width minus Util.dp2px(115). For example, if that returns 345 on a
        // 1080px-wide screen, the row is 735px wide, and the height wraps the content.
        view.setLayoutParams(new ViewGroup.LayoutParams(Util.getScreenWidth(context) - Util.dp2px(115), ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewHolder holder = new ViewHolder();
        holder.mName = (TextView) view.findViewById(R.id.wtou_content);
        holder.mLayout = (LinearLayout) view.findViewById(R.id.wtou_layout);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, WtouMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The raw content string is logged on every bind, including content that later fails to
        // parse.
        LogUtils.i("模特消息提示==>" + content.getContent());
        try {
            // Content is expected to be a JSON array whose entries each hold "MsgContent", a JSON
            // string with a "Text" field. Only the first entry's Text is shown, but every entry is
            // parsed. A bad entry anywhere clears the text; an empty array sets empty text.
            JSONArray jsonArray = new JSONArray(content.getContent());
            String text = "";
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws when an entry is not an object, which sends control to the
                // catch block.
                String itemStr = jsonArray.getJSONObject(i).toString();
                JSONObject jsonObject = new JSONObject(itemStr);


                // MsgContent is read as a string and then parsed, so it must hold JSON text with a
                // "Text" field.
                JSONObject msgContent = new JSONObject(jsonObject.getString("MsgContent"));
                if (i == 0) {
                    text = msgContent.getString("Text");
                }
            }
            holder.mName.setText(text);
        } catch (Exception e) {
            LogUtils.i("解析数据异常");
            // Clearing the text matters because rows are recycled and would otherwise keep the
            // previous message's text.
            holder.mName.setText("");
        }
        // Received rows get black text on the left bubble, and sent rows get white text on the
        // right bubble. Both the colour and the background are reset on each bind for recycled
        // rows.
        if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            holder.mName.setTextColor(Color.parseColor("#000000"));
            holder.mLayout.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);

        } else {
            holder.mName.setTextColor(Color.parseColor("#FFFFFF"));
            holder.mLayout.setBackgroundResource(R.drawable.rc_ic_bubble_right_file);
        }
    }

    @Override
    public Spannable getContentSummary(WtouMessage data) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, WtouMessage wtouMessage) {
        // Example: content [{"MsgContent":"{\"Text\":\"hi\"}"}] gives "hi", an empty array gives
        // an empty summary, and non-array content gives "[消息提示]".
        try {
            JSONArray jsonArray = new JSONArray(wtouMessage.getContent());
            String text = "";
            for (int i = 0; i < jsonArray.length(); i++) {
                String itemStr = jsonArray.getJSONObject(i).toString();
                JSONObject jsonObject = new JSONObject(itemStr);


                JSONObject msgContent = new JSONObject(jsonObject.getString("MsgContent"));
                if (i == 0) {
                    text = msgContent.getString("Text");
                }
            }
            return new SpannableString(text);
        } catch (Exception e) {
            return new SpannableString("[消息提示]");
        }
    }

    /**
     * Taps on this message type have no effect.
     */
    @Override
    public void onItemClick(View view, int i, WtouMessage wtouMessage, UIMessage uiMessage) {

    }

    /**
     * Both fields are set once in newView and reused across binds of the recycled row.
     */
    private static class ViewHolder {
        TextView mName;
        LinearLayout mLayout;
    }
}
