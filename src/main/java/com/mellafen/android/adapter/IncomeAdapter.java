/*
 * Feeds a grouped RecyclerView list of earnings and spending records, with each GroupEntity giving
 * a header, a footer and DetailedEntity rows. The grouped-adapter base queries counts and layouts,
 * then calls the bind methods, which read from mGroups by group and child position. Each row's
 * label, sign, amount format, amount color and diamond icon come from two codes on the record.
 * getExpend decides spending versus income, and getTrans_type picks one of four transaction kinds.
 * It uses the same header, footer and row layouts as GroupedListAdapter.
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

//收益明细adapter
public class IncomeAdapter extends GroupedRecyclerViewAdapter {

    /**
     * Held by reference, not copied; a null list gives zero groups.
     */
    private ArrayList<GroupEntity> mGroups;

    public IncomeAdapter(Context context, ArrayList<GroupEntity> groups) {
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
        // footer appear.
        ArrayList<DetailedEntity> childList = mGroups.get(groupPosition).getChildren();
        return childList == null ? 0 : childList.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // Every group always has both a header and a footer, so it fills at least two slots even
        // when empty.
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return true;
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
        DetailedEntity child = mGroups.get(groupPosition).getChildren().get(childPosition);
        holder.setText(R.id.detailed_time,child.getCreate_time());
        // Only the exact string "1" counts as spending; any other expend value falls through to
        // the income branch.
        if(child.getExpend().equals("1")){//1支出 其他为收入
           // Spending rows show a minus sign and all use one shared amount color. A trans type
           // outside "1" to "4" matches no case, so only the time is set for that row.
           switch (child.getTrans_type()){//1订单 2礼物 3视频聊天 4Vip
                case "1":
                    holder.setVisible(R.id.diamonds_imageview,View.GONE);
                    holder.setText(R.id.detailed_type,"订单支出");
                    holder.setText(R.id.detailed_money, Html.fromHtml("&yen") + " -" + child.getMoney());
                    holder.setTextColor(R.id.detailed_money, Color.parseColor("#D43C3E"));
                    break;
                case "2":
                    // Gift and video chat spending are shown in diamonds rather than money: the
                    // icon is made visible and the yen prefix is dropped.
                    holder.setVisible(R.id.diamonds_imageview,View.VISIBLE);
                    holder.setText(R.id.detailed_type,"礼物支出");
                    // The money string is parsed as a double and cast to int, which drops the
                    // fraction toward zero, so "12.9" shows as " -12". A non-numeric string throws
                    // NumberFormatException.
                    holder.setText(R.id.detailed_money, " -" + (int)Double.parseDouble(child.getMoney()));
                    holder.setTextColor(R.id.detailed_money, Color.parseColor("#D43C3E"));
                    break;
                case "3":
                    holder.setVisible(R.id.diamonds_imageview,View.VISIBLE);
                    holder.setText(R.id.detailed_type,"视频聊天支出");
                    holder.setText(R.id.detailed_money, " -" + (int)Double.parseDouble(child.getMoney()));
                    holder.setTextColor(R.id.detailed_money, Color.parseColor("#D43C3E"));
                    break;
                case "4":
                    holder.setVisible(R.id.diamonds_imageview,View.GONE);
                    holder.setText(R.id.detailed_type,"VIP消费");
                    holder.setText(R.id.detailed_money, Html.fromHtml("&yen") + " -" + child.getMoney());
                    holder.setTextColor(R.id.detailed_money, Color.parseColor("#D43C3E"));
                    break;
            }
        }else {
            // All income rows hide the icon, use the yen prefix with a plus sign, and share one
            // color that differs from the spending color. As a result, gift and video chat income
            // show as money even though the matching spending shows diamonds.
            switch (child.getTrans_type()){//1订单 2礼物 3视频聊天 4Vip
                case "1":
                    holder.setVisible(R.id.diamonds_imageview,View.GONE);
                    holder.setText(R.id.detailed_type,"订单收入");
                    holder.setText(R.id.detailed_money, Html.fromHtml("&yen") + " +" + child.getMoney());
                    holder.setTextColor(R.id.detailed_money, Color.parseColor("#34C84A"));
                    break;
                case "2":
                    holder.setVisible(R.id.diamonds_imageview,View.GONE);
                    holder.setText(R.id.detailed_type,"礼物收入");
                    holder.setText(R.id.detailed_money, Html.fromHtml("&yen") + " +" + child.getMoney());
                    holder.setTextColor(R.id.detailed_money, Color.parseColor("#34C84A"));
                    break;
                case "3":
                    holder.setVisible(R.id.diamonds_imageview,View.GONE);
                    holder.setText(R.id.detailed_type,"视频聊天收入");
                    holder.setText(R.id.detailed_money, Html.fromHtml("&yen") + " +" + child.getMoney());
                    holder.setTextColor(R.id.detailed_money, Color.parseColor("#34C84A"));
                    break;
                case "4":
                    holder.setVisible(R.id.diamonds_imageview,View.GONE);
                    holder.setText(R.id.detailed_type,"VIP充值");
                    holder.setText(R.id.detailed_money, Html.fromHtml("&yen") + " +" + child.getMoney());
                    holder.setTextColor(R.id.detailed_money, Color.parseColor("#34C84A"));
                    break;
            }
        }
    }
}
