/*
 * Renders a SystemMessage as either an image card or a text card, and handles taps on it. bindView
 * and onItemClick both go through parseSysMsg, which takes the title from the Text of content
 * entry 0 and a "||"-delimited data string from the Data of entry 2. It then passes these to
 * showSysMsgUI to render the card or to clickMsg to navigate. The data's first segment is the card
 * heading, and its last segment is the image URL when it names a png, jpg or jpeg. A title
 * containing both 【 and 】 makes the card tappable and shows a detail hint.
 */
package com.mellafen.android.ui.rongim.sysmessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.mellafen.android.R;
import com.mellafen.android.ui.abouthair.ShowVideoActivity;
import com.mellafen.android.util.ChannelJump;
import com.mellafen.android.util.CornerTransform;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.TextViewStroke;

import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

@ProviderTag(
        messageContent = SystemMessage.class,
        showPortrait=false,
        showProgress=false,
        showSummaryWithName = false,
        centerInHorizontal = true
)
public class SystemMessageItemProvider extends IContainerItemProvider.MessageProvider<SystemMessage> {

    @Override
    public View newView(Context context, ViewGroup viewGroup) {

        View view = LayoutInflater.from(context).inflate(R.layout.system_message_item, null);
        LogUtils.i("屏幕宽度==》"+Util.getScreenWidth(context));
        // The card is the screen width minus 16dp wide, the same width setImageLayoutParams gives
        // the image.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.getScreenWidth(context) - Util.dp2px(16), LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        ViewHolder holder = new ViewHolder();
        holder.llImage = (LinearLayout) view.findViewById(R.id.llImage);
        holder.image = (ImageView) view.findViewById(R.id.image);
        holder.tvImageTitle = (TextViewStroke) view.findViewById(R.id.tvImageTitle);
        holder.tvImageTime = (TextView) view.findViewById(R.id.tvImageTime);
        holder.tvImageContent = (TextView) view.findViewById(R.id.tvImageContent);
        holder.llText = (LinearLayout) view.findViewById(R.id.llText);
        holder.tvTextTitle = (TextViewStroke) view.findViewById(R.id.tvTextTitle);
        holder.tvTextTime = (TextView) view.findViewById(R.id.tvTextTime);
        holder.tvTextContent = (TextView) view.findViewById(R.id.tvTextContent);
        holder.tvDetail = (TextView) view.findViewById(R.id.tvDetail);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, SystemMessage systemMessage, UIMessage uiMessage) {
        parseSysMsg(v, position, systemMessage, uiMessage,1);
    }

    /**
     * The image height is 0.4178273 times the width. With a 1064 px width the box is 1064 × 444
     * px, because the int cast truncates 444.57. Glide centre-crops the image into that box and
     * then rounds its corners with a 5dp radius.
     */
    private void setImageLayoutParams(ImageView image,String url,Context context) {
        int screenWidth = Util.getScreenWidth(context) - Util.dp2px(16);
        float mImagewidth = screenWidth;
        float mImageheight = mImagewidth * 0.4178273f;
        LinearLayout.LayoutParams mImageParams = new LinearLayout.LayoutParams((int) mImagewidth, (int) mImageheight);
        image.setLayoutParams(mImageParams);

        CornerTransform cornerTransform = new CornerTransform(context, Util.dp2px(5));
        //只是绘制左上角和右上角圆角
        cornerTransform.setExceptCorner(false, false, true, true);
        Glide.with(context).load(url).transform(new CenterCrop(), cornerTransform).into(image);
    }

    @Override
    public Spannable getContentSummary(SystemMessage systemMessage) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, SystemMessage systemMessage) {
        return new SpannableString("[系统消息]");
    }

    @Override
    public void onItemClick(View view, int i, SystemMessage systemMessage, UIMessage uiMessage) {
        parseSysMsg(view, i, systemMessage, uiMessage,2);
    }


    /**
     * type selects the outcome: 1 renders into v and 2 handles a click. Exceptions thrown inside
     * showSysMsgUI or clickMsg also land in this catch. When rendering, the catch hides both
     * layouts and the detail hint, so a bad payload shows an empty card instead of whatever the
     * view showed before.
     */
    private void parseSysMsg(View v, int position,SystemMessage systemMessage,UIMessage uiMessage,int type){
        try {
            LogUtils.i("消息："+systemMessage.getContent());
            String title = "";
            String data = "";

            JSONArray modularList = new JSONArray(systemMessage.getContent());
            // Every entry must parse and carry a MsgContent, or the whole call fails, but only
            // entries 0 and 2 are kept. With fewer than three entries, data stays empty.
            for (int j = 0; j < modularList.length(); j++) {
                JSONObject jsonObject1 = modularList.getJSONObject(j);
                String itemStr = jsonObject1.toString();
                JSONObject object = new JSONObject(itemStr);
                JSONObject msgContent = new JSONObject(object.getString("MsgContent"));
                if(j==0){
                    title = msgContent.getString("Text");
                }else if(j == 2){
                    data = msgContent.getString("Data");
                }
            }

            if(type==1){
                showSysMsgUI(title,data,uiMessage,v);
            }else if(type==2){
                clickMsg(title,data,v);
            }



        }catch (Exception e){
            LogUtils.i("解析数据异常");
            if(type==1){
                ViewHolder holder = (ViewHolder) v.getTag();
                holder.llImage.setVisibility(View.GONE);
                holder.llText.setVisibility(View.GONE);
                holder.tvDetail.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Navigation happens only when the title holds both brackets and the data has at least five
     * segments. Example: for the data "Sale||2||a||b||c", segment 1 is "2", so ChannelJump builds
     * an intent from a, b and c, which is started if it is non-null. If segment 1 is "1",
     * ShowVideoActivity opens with segment 2, and the cast requires the view's context to be an
     * Activity. Any other value of segment 1 does nothing.
     */
    private void clickMsg(String title,String data,View v){
        if (!TextUtils.isEmpty(title)) {
            int indexOf = title.indexOf("【");
            int indexOf2 = title.indexOf("】");

            if (indexOf >= 0 && indexOf2 >= 0) {
                // split takes a regex, so each pipe is escaped to split on the literal
                // two-character "||".
                String[] split = data.split("\\|\\|");
                LogUtils.i("点击："+split.toString());

                if(split!=null&&split.length>=5){
                    if(split[1].equals("2")){
                        Intent intent = ChannelJump.getInstance().init(split[2], split[3], split[4]);
                        if (intent != null) {
                            v.getContext().startActivity(intent);
                        }
                    }else if(split[1].equals("1")){
                        ShowVideoActivity.openActivity((Activity) v.getContext(),false,split[2],"","0");
                    }
                }
            }
        }
    }

    private void showSysMsgUI(String title,String data,UIMessage uiMessage,View v){
        //time
        String formatTime = Util.formatSysMsgTime(new Date(uiMessage.getSentTime()));

        ViewHolder holder = (ViewHolder) v.getTag();

        boolean isImage = false;

        String[] split = data.split("\\|\\|");

        if(split!=null){
            String lastText = split[split.length-1];
            // The extension test is a substring match, so a segment like "x.jpg?w=2" also counts
            // as an image and is passed to Glide unchanged as the URL.
            if(!TextUtils.isEmpty(lastText)&&(lastText.contains(".png")||lastText.contains(".jpg")||lastText.contains(".jpeg"))){

                //image
                isImage = true;
                holder.llImage.setVisibility(View.VISIBLE);
                holder.llText.setVisibility(View.GONE);

                setImageLayoutParams(holder.image,lastText,v.getContext().getApplicationContext());
                holder.tvImageTitle.setStrokeWidth(0.5F);
                holder.tvImageTitle.setText(split[0]);
                holder.tvImageTime.setText(formatTime);

            }else {

                //text or other
                isImage = false;
                holder.llImage.setVisibility(View.GONE);
                holder.llText.setVisibility(View.VISIBLE);

                holder.tvTextTitle.setStrokeWidth(0.5F);
                holder.tvTextTitle.setText(split[0]);
                holder.tvTextTime.setText(formatTime);
            }

            //content
            if(!TextUtils.isEmpty(title)){
                int indexOf = title.indexOf("【");
                int indexOf2 = title.indexOf("】");

                if (indexOf == -1 || indexOf2 == -1) {
                    if(isImage){
                        holder.tvImageContent.setText(title);
                    }else {
                        holder.tvTextContent.setText(title);
                    }
                    holder.tvDetail.setVisibility(View.GONE);

                } else {
                    if(isImage){
                        holder.tvImageContent.setText(title.substring(0, indexOf));
                    }else {
                        holder.tvTextContent.setText(title.substring(0, indexOf));
                    }
                    holder.tvDetail.setVisibility(View.VISIBLE);
                }
            } else {
                // With an empty title, both content views are cleared, because either layout may
                // be the one showing.
                holder.tvImageContent.setText("");
                holder.tvTextContent.setText("");
                holder.tvDetail.setVisibility(View.GONE);
            }
        }
    }


    private static class ViewHolder {
        LinearLayout llImage,llText;
        TextViewStroke tvImageTitle,tvTextTitle;
        TextView tvImageTime,tvImageContent;
        TextView tvTextTime,tvTextContent;
        TextView tvDetail;
        ImageView image;
    }
}
