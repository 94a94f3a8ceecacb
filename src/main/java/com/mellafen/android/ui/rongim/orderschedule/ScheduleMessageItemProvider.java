/*
 * Renders a ScheduleMessage as a centred bubble with no portrait that shows one text, and supplies
 * its conversation summary. The content is parsed as a JSON array in which each entry holds a
 * MsgContent string that is itself JSON. bindView shows the Text of entry 2, and the summary uses
 * the Text of entry 0. newView stores a ViewHolder in the view's tag and bindView reads it back,
 * so any view bound here must come from newView.
 */
package com.mellafen.android.ui.rongim.orderschedule;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.util.Util;

import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import org.json.JSONArray;
import org.json.JSONObject;

@ProviderTag(
        messageContent = ScheduleMessage.class,
        showPortrait=false,
        showProgress=false,
        showSummaryWithName = false,
        centerInHorizontal = true
)
public class ScheduleMessageItemProvider extends IContainerItemProvider.MessageProvider<ScheduleMessage>{
    @Override
    public View newView(Context context, ViewGroup viewGroup) {

        View view = LayoutInflater.from(context).inflate(R.layout.system_message_item2, null);
        // The bubble is the screen width minus 60dp wide, and its height wraps the text.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(Util.getScreenWidth(context) - Util.dp2px(60), ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        ViewHolder holder = new ViewHolder();
        holder.mContent = (TextView) view.findViewById(R.id.notice_content);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int i, ScheduleMessage scheduleMessage, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();

        LogUtils.i("订单进度==>"+scheduleMessage.getContent());
        try {
            String data = "";

            // Example: with three entries whose MsgContent Texts are A, B and C, the bubble shows
            // C. With fewer than three entries no index matches, so the text is set to empty.
            JSONArray modularList = new JSONArray(scheduleMessage.getContent());
            for (int j = 0; j < modularList.length(); j++) {
                JSONObject jsonObject1 = modularList.getJSONObject(j);
                String itemStr = jsonObject1.toString();
                // Every entry is parsed, even those not shown. A malformed entry at any index
                // throws and leaves the text empty.
                JSONObject object = new JSONObject(itemStr);
                JSONObject msgContent = new JSONObject(object.getString("MsgContent"));
                if(j==2){
                    data = msgContent.getString("Text");
                }
            }

            holder.mContent.setText(data);

        }catch (Exception e){
            holder.mContent.setText("");
            LogUtils.i("解析数据异常");
        }

    }

    @Override
    public Spannable getContentSummary(ScheduleMessage scheduleMessage) {
        // This overload returns null; the overload that takes a Context supplies the summary.
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, ScheduleMessage scheduleMessage) {
        String title = "无消息";

        try {
            // This is the same walk as in bindView, but it keeps entry 0. Because title is set
            // before the later entries are parsed, a malformed entry after index 0 still leaves
            // entry 0's Text in place. Only an empty array or a failure at entry 0 leaves the
            // fallback string. The result is wrapped in square brackets, for example [A].
            JSONArray modularList = new JSONArray(scheduleMessage.getContent());
            for (int j = 0; j < modularList.length(); j++) {
                JSONObject jsonObject1 = modularList.getJSONObject(j);
                String itemStr = jsonObject1.toString();
                JSONObject object = new JSONObject(itemStr);
                JSONObject msgContent = new JSONObject(object.getString("MsgContent"));
                if(j==0){
                    title = msgContent.getString("Text");
                }
            }
        }catch (Exception e){
            LogUtils.i("解析数据异常");
        }

        return new SpannableString("["+title+"]");
    }

    /**
     * Tapping this item does nothing.
     */
    @Override
    public void onItemClick(View view, int i, ScheduleMessage scheduleMessage, UIMessage uiMessage) {

    }

    private static class ViewHolder {
        TextView mContent;
    }
}
