/*
 * Renders system notifications in the chat. Every message is read as text at index 0 and a custom
 * marker at index 1, and the marker selects one of three layouts that are filled from index 2. The
 * first variant parses a '||'-separated payload for a title and a tap action, which opens a video
 * screen or an Intent built by ChannelJump. The other two variants show one line of text, with no
 * click handling set here. getSummary wraps the index 0 text in brackets for conversation
 * previews.
 */
package com.mellafen.android.ui.imchat.immessagetype;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.ui.abouthair.ShowVideoActivity;
import com.mellafen.android.ui.imchat.ChatAdapter;
import com.mellafen.android.util.ChannelJump;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

public class SystemNotificationMessage extends Message {
    public SystemNotificationMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        // The bubble is emptied before the marker check, so an unrecognised marker leaves it
        // blank.
        getBubbleView(viewHolder).removeAllViews();
        TIMTextElem textElem = (TIMTextElem) message.getElement(0);
        String text = textElem.getText();
        // Index 1 must be a custom element here, unlike OrderMessage, which also accepts text at
        // that position.
        TIMCustomElem elems = (TIMCustomElem) message.getElement(1);
        String elems1 = new String(elems.getData());
        if("nfcustomeinfo3".equals(elems1)){
            TIMCustomElem transfers= (TIMCustomElem) message.getElement(2);
            String transfers1=new String(transfers.getData());
            View view = View.inflate(context, R.layout.system_message_item, null);
            String[] split = transfers1.split("\\|\\|");
            //动态设置部分文字颜色
            int start=text.indexOf("【");
            int end=text.indexOf("】");
            Log.i("LJL",start+"<===>"+end);
            if (start!=-1&&end!=-1){
                SpannableString span = new SpannableString(text);
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")),start,end+1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ((TextView)view.findViewById(R.id.notice_content)).setText(span);
            }else {
                ((TextView)view.findViewById(R.id.notice_content)).setText(text);
            }
            ((TextView)view.findViewById(R.id.notice_title)).setText(split[0]);
            ((TextView)view.findViewById(R.id.notice_title)).setTextColor(Color.parseColor("#000000"));
            ((TextView)view.findViewById(R.id.notice_title)).setTextSize(18);
            //添加显示
            clearView(viewHolder);
            getBubbleView(viewHolder).addView(view);
            getBubbleView(viewHolder).setBackgroundResource(R.drawable.im_news_bgs);
            getBubbleView(viewHolder).setOnClickListener(view1 -> {
                //跳转类型 1-视频，2-交给ChannelJump处理
                Log.i("LJL",transfers1+"<=-=-=->");
                // Payload fields are: index 0 the title, index 1 the jump type, then its
                // arguments. Type '2' needs at least four fields and passes fields 2 and 3 plus
                // serviceID to ChannelJump, starting the Intent only if it is non-null. Type '1'
                // needs three fields and opens ShowVideoActivity with field 2 as the url. Any
                // other case makes the tap do nothing.
                if (split.length > 3 && split[1].equals("2")){
                    Intent intent = ChannelJump.getInstance().init(split[2],split[3],serviceID);
                    if (intent!=null){
                        context.startActivity(intent);
                    }
                }else if (split.length > 2 && split[1].equals("1")){
                    Intent intent = new Intent(context, ShowVideoActivity.class);
                    intent.putExtra("url",split[2]);
                    intent.putExtra("type","2");
                    context.startActivity(intent);
                }
            });
            showStatus(viewHolder);
        }else if("nfcustomeinfo5".equals(elems1)){
            String desc;
            // Index 2 may be text, which is shown whole, or custom data, of which only the part
            // before the first '||' is shown.
            if (message.getElement(2) instanceof TIMTextElem){
                TIMTextElem textElem1 = (TIMTextElem) message.getElement(2);
                desc= textElem1.getText();
            }else {
                TIMCustomElem elems2 = (TIMCustomElem) message.getElement(2);
                String string = new String(elems2.getData());
                String[] split = string.split("\\|\\|");
                desc=split[0];
            }
            View view = View.inflate(context, R.layout.system_message_item1, null);
            // Full width is set explicitly because inflating with a null parent does not apply the
            // layout root's own layout params.
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView)view.findViewById(R.id.notice_content)).setText(desc);
            //添加显示
            clearView(viewHolder);
            getBubbleView(viewHolder).addView(view);
            getBubbleView(viewHolder).setBackgroundResource(0);
            showStatus(viewHolder);
        }else if("nfcustomeinfo4".equals(elems1)){
            // In this variant index 2 must be text, and only its first '||' field is displayed.
            TIMTextElem textElem1 = (TIMTextElem) message.getElement(2);
            String transform= textElem1.getText();
            View view = View.inflate(context, R.layout.system_message_item2, null);
            String[] split = transform.split("\\|\\|");
            ((TextView)view.findViewById(R.id.notice_content)).setText(split[0]);
            //添加显示
            clearView(viewHolder);
            getBubbleView(viewHolder).addView(view);
            getBubbleView(viewHolder).setBackgroundResource(0);
            showStatus(viewHolder);
        }
    }


    @Override
    public String getSummary() {
        // Uses the same index 0 text that showMessage displays as the notice body, wrapped in
        // brackets.
        TIMTextElem elem = (TIMTextElem) message.getElement(0);
        return "[" + elem.getText() + "]";
    }

    private void navToImageview(){

    }

    private static int getNumLength(int number) {
        return String.valueOf(number).length();
    }

    @Override
    public void save() {

    }
}
