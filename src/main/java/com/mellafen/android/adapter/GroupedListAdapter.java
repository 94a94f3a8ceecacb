/*
 * Feeds a grouped RecyclerView list of account records, where each GroupEntity supplies a header
 * text, a footer text and a list of DetailedEntity rows. The grouped-adapter base asks for counts
 * and layouts, then calls the bind methods, which read from the shared mGroups list by group and
 * child position. A single flag set through setRecharge switches every row between two renderings.
 * A top-up row shows a plus amount taken from getMoney, and a withdrawal row shows a minus amount
 * taken from getAmount plus a status label. The flag is read at bind time.
 */
package com.mellafen.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.mellafen.android.R;
import com.mellafen.android.entity.DetailedEntity;
import com.mellafen.android.entity.GroupEntity;

import java.util.ArrayList;

public class GroupedListAdapter extends GroupedRecyclerViewAdapter {

    /**
     * Held by reference, not copied, so the adapter reads whatever the caller's list holds when
     * rows are bound. A null list gives zero groups.
     */
    private ArrayList<GroupEntity> mGroups;

    /**
     * Defaults to recharge rendering until setRecharge(false) is called.
     */
    private boolean isRecharge=true;

    public GroupedListAdapter(Context context, ArrayList<GroupEntity> groups) {
        super(context);
        mGroups = groups;
    }

    @Override
    public int getGroupCount() {
        return mGroups == null ? 0 : mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose children list is null counts as having no rows, so only its header and
        // footer are shown.
        ArrayList<DetailedEntity> childList = mGroups.get(groupPosition).getChildren();
        return childList == null ? 0 : childList.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // Every group gets both a header and a footer, so each group takes at least two slots in
        // the list even with no children.
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return true;
    }
    //用于区分是充值还是提现记录   true是充值 false是提现
    public void setRecharge(boolean recharge){
        // Nothing is refreshed here; rows that are already bound keep their old rendering until
        // they are bound again.
        isRecharge=recharge;
    }
    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.adapter_header;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return R.layout.adapter_footer;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.detailed_item;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        holder.setText(R.id.tv_header, mGroups.get(groupPosition).getHeader());
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
        holder.setText(R.id.tv_footer, mGroups.get(groupPosition).getFooter());
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        // The child position indexes into the same children list whose size getChildrenCount
        // reported for this group.
        DetailedEntity child = mGroups.get(groupPosition).getChildren().get(childPosition);
        holder.setText(R.id.detailed_time,child.getCreate_time());
        // Both recharge types hide the diamond icon and show the same yen-prefixed plus amount,
        // and only the label differs. For example, type "2" with money "50" shows the diamond
        // top-up label followed by the yen prefix and " +50".
        if(isRecharge){//这里主要是判断是充值记录还是提现记录
            if(child.getRecharge_type().equals("2")){//1人民币 2钻石
                holder.setTextColor(R.id.detailed_type,Color.parseColor("#000000"));
                holder.setVisible(R.id.diamonds_imageview,View.GONE);
                holder.setText(R.id.detailed_type,"钻石充值");
                holder.setText(R.id.detailed_money, Html.fromHtml("&yen") + " +" + child.getMoney());
            }else {
                holder.setTextColor(R.id.detailed_type,Color.parseColor("#000000"));
                holder.setVisible(R.id.diamonds_imageview,View.GONE);
                holder.setText(R.id.detailed_type, "人民币充值");
                holder.setText(R.id.detailed_money, Html.fromHtml("&yen") + " +" + child.getMoney());
            }
        }else {
            //状态：0提现中，1提现完成，2提现失败
            if(child.getStatus().equals("0")){
                holder.setTextColor(R.id.detailed_type,Color.parseColor("#ff0000"));
                holder.setText(R.id.detailed_type, "提现中");
            }else if(child.getStatus().equals("1")){
                holder.setTextColor(R.id.detailed_type,Color.parseColor("#000000"));
                holder.setText(R.id.detailed_type, "提现完成");
            }else if(child.getStatus().equals("2")){
                holder.setTextColor(R.id.detailed_type,Color.parseColor("#000000"));
                holder.setText(R.id.detailed_type, "提现失败");
            }
            holder.setVisible(R.id.diamonds_imageview,View.GONE);
            // Withdrawal rows read getAmount, whereas recharge rows read getMoney.
            holder.setText(R.id.detailed_money, Html.fromHtml("&yen") + " -" + child.getAmount());
        }
    }
}
