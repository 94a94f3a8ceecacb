/*
 * Renders GiftNewMessage rows as a single gift image whose width comes from a width-to-height
 * ratio. The content is parsed as in GiftMessageItemProvider, reading Data from the MsgContent of
 * the third array element. Data must split on "||" into exactly three parts: the image for
 * received messages, the image for sent messages, and the ratio. The image is cleared before each
 * bind, so a parse failure or malformed Data leaves the row blank. Taps do nothing.
 */
package io.rong.callkit.usergift.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import io.rong.callkit.R;
import io.rong.callkit.newface.utils.LogUtils;
import io.rong.callkit.usergift.IGiftClickListener;
import io.rong.callkit.util.CallKitUtils;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import org.json.JSONArray;
import org.json.JSONObject;

@ProviderTag(messageContent = GiftNewMessage.class, showReadState = true, showProgress = false)
public class GiftNewMessageItemProvider extends IContainerItemProvider.MessageProvider<GiftNewMessage> {

    private IGiftClickListener giftClickListener;

    public GiftNewMessageItemProvider(IGiftClickListener giftClickListener) {
        this.giftClickListener = giftClickListener;
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.gift_new_message_item,null);
        ViewHolder holder = new ViewHolder();
        holder.ivGift = (ImageView) view.findViewById(R.id.ivGift);
        holder.llRoot = (LinearLayout) view.findViewById(R.id.llRoot);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int i, GiftNewMessage giftNewMessage, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder)view.getTag();
        // Cleared first, so a recycled row does not keep the previous message's gift when this
        // bind fails or is skipped.
        holder.ivGift.setImageDrawable(null);
        if (!TextUtils.isEmpty(giftNewMessage.getContent())){
            LogUtils.i(""+giftNewMessage.getContent());

            try {
                String data = "";
                JSONArray jsonArray = new JSONArray(giftNewMessage.getContent());

                // Every element must be an object with a MsgContent JSON string; a malformed one
                // throws into the catch. Data stays empty with fewer than three elements.
                for (int i1=0;i1<jsonArray.length();i1++){
                    String obj = jsonArray.getJSONObject(i1).toString();

                    JSONObject jsonObj = new JSONObject(obj);

                    JSONObject jsonObject1 = new JSONObject(jsonObj.getString("MsgContent"));

                    if (i1==2){
                        data = jsonObject1.getString("Data");

                    }
                }

                // Exactly three parts are required, otherwise no image is loaded. For example,
                // "in.gif||out.gif||2" loads in.gif for a received message, loads out.gif for a
                // sent one, and uses ratio 2.
                String[] d = data.split("\\|\\|");
                if(d!=null && d.length==3){

                    // The view is resized before the image load starts.
                    setLayoutParams(holder.ivGift,d[2]);

                    if(uiMessage.getMessageDirection() == Message.MessageDirection.RECEIVE){
                        Glide.with(holder.ivGift.getContext())
                                .load(d[0])
                                .into(holder.ivGift);
                    }else{
                        Glide.with(holder.ivGift.getContext())
                                .load(d[1])
                                .into(holder.ivGift);
                    }
                }

            } catch (Exception e) {
                // A parse failure is only logged; the image was already cleared above.
                LogUtils.i("解析数据异常");
            }


        }


    }

    /**
     * The context-free overload returns null; the overload below supplies the fixed summary text.
     */
    @Override
    public Spannable getContentSummary(GiftNewMessage giftNewMessage) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, GiftNewMessage giftNewMessage) {
        return new SpannableString("[礼物信息]");
    }

    @Override
    public void onItemClick(View view, int i, GiftNewMessage giftNewMessage, UIMessage uiMessage) {
    }

    /**
     * The height is fixed at 50dp and the width is the height times the ratio, truncated to an
     * int. An empty ratio falls back to 3.25. For example, if dp2px gives 150px, ratio 2 yields
     * 300px wide. A non-numeric ratio makes parseFloat throw, and bindView's catch handles it.
     */
    private void setLayoutParams(ImageView ivGift,String scale){
        float showScale = 3.25f;

        if(TextUtils.isEmpty(scale)){

        }else{
            showScale = Float.parseFloat(scale);
        }

        int height = CallKitUtils.dp2px(50,ivGift.getContext());
        int width = (int) (height*showScale);

        LogUtils.i("height:"+height+",width:"+width+",showScale:"+showScale+",scale:"+scale);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
        ivGift.setLayoutParams(params);
    }

    private static class ViewHolder{
        ImageView ivGift;
        LinearLayout llRoot;
    }
}
