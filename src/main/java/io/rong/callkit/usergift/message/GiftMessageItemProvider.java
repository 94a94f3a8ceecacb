/*
 * Renders GiftMessage rows as a bubble with an image and a name. The bubble sits left or right by
 * message direction and gets the same tint either way. The content must be a JSON array whose
 * third element has a "MsgContent" string holding JSON with a "Data" field. Data is split on "||"
 * into a name and an image source. A parse error blanks the name and image, and a tap is forwarded
 * to the listener passed to the constructor.
 */
package io.rong.callkit.usergift.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.callkit.R;
import io.rong.callkit.newface.utils.LogUtils;
import io.rong.callkit.usergift.IGiftClickListener;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import org.json.JSONArray;
import org.json.JSONObject;

@ProviderTag(messageContent = GiftMessage.class,showReadState = true,showProgress = false)
public class GiftMessageItemProvider extends IContainerItemProvider.MessageProvider<GiftMessage> {

    /**
     * May be null, in which case onItemClick does nothing.
     */
    private IGiftClickListener giftClickListener;

    public GiftMessageItemProvider(IGiftClickListener giftClickListener) {
        this.giftClickListener = giftClickListener;
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.gift_message_item,null);
        ViewHolder holder = new ViewHolder();
        holder.mImage = (AsyncImageView) view.findViewById(R.id.gift_icon_view);
        holder.mName = (TextView) view.findViewById(R.id.gift_name);
        holder.mLayout = (LinearLayout) view.findViewById(R.id.gift_layout);
        // The holder is stored in the view's tag so bindView can reuse the looked-up views on
        // recycled rows.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int i, GiftMessage giftMessage, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder)view.getTag();
        // Null or empty content skips binding entirely, leaving the row's views as they were.
        if (!TextUtils.isEmpty(giftMessage.getContent())){
            LogUtils.i("礼物Provider");
            LogUtils.i(""+giftMessage.getContent());

            try {
                // Stays empty if the array has fewer than three elements.
                String data = "";
                JSONArray jsonArray = new JSONArray(giftMessage.getContent());

                // Every element must be an object whose MsgContent is a JSON string, even though
                // only index 2 is used. Any malformed element throws into the catch below.
                for (int i1=0;i1<jsonArray.length();i1++){
                    String obj = jsonArray.getJSONObject(i1).toString();

                    JSONObject jsonObj = new JSONObject(obj);

                    JSONObject jsonObject1 = new JSONObject(jsonObj.getString("MsgContent"));

                    // Only the third element supplies Data. For example, Data "Rose||rose.png"
                    // splits into the name "Rose" and the image "rose.png".
                    if (i1==2){
                        data = jsonObject1.getString("Data");

                    }
                }

                // split takes a regex, so the pipes are escaped. If data has no "||", d has one
                // element and d[1] throws into the catch.
                String[] d = data.split("\\|\\|");

                // d[1] is the image source, with the default portrait as fallback.
                holder.mImage.setAvatar(d[1],R.drawable.rc_default_portrait);
                if (!TextUtils.isEmpty(d[0])){
                    SpannableStringBuilder name = new SpannableStringBuilder(d[0]);
                    // Emoji in the name are processed in place before the text is set.
                    AndroidEmoji.ensure(name);
                    holder.mName.setText(name);
                } else {
                    holder.mName.setText("");
                }
                holder.mName.setTextColor(Color.WHITE);

                // Both directions use the same tint; only the left or right bubble drawable
                // differs.
                if (uiMessage.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                    // 接收的消息
                    holder.mLayout.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
                    // SRC_ATOP paints the color over the bubble's drawn pixels while keeping its
                    // shape.
                    holder.mLayout.getBackground().setColorFilter(Color.parseColor("#FF7F7E"), PorterDuff.Mode.SRC_ATOP);
                } else {
                    // 发送的消息
                    holder.mLayout.setBackgroundResource(R.drawable.rc_ic_bubble_right_file);
                    holder.mLayout.getBackground().setColorFilter(Color.parseColor("#FF7F7E"), PorterDuff.Mode.SRC_ATOP);
                }

            } catch (Exception e) {
                // Any parse failure is logged, and the row's name and image are reset.
                LogUtils.i("解析数据异常");
                holder.mName.setText("");
                holder.mImage.setAvatar((String) null, R.drawable.rc_default_portrait);
            }


        }


    }

    @Override
    public Spannable getContentSummary(GiftMessage giftMessage) {
        // The context-free overload returns null; the overload below supplies the fixed summary
        // text.
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, GiftMessage giftMessage) {
        return new SpannableString("[礼物信息]");
    }

    @Override
    public void onItemClick(View view, int i, GiftMessage giftMessage, UIMessage uiMessage) {
        if(null != giftClickListener){
            giftClickListener.onGiftClick(view,giftMessage);
        }
    }

    private static class ViewHolder{
        AsyncImageView mImage;
        TextView mName;
        LinearLayout mLayout;
    }
}
