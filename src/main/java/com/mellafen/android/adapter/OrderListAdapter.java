/*
 * Turns a list of InviteEntity orders into rows of item_order_list, each row a swipe layout with a
 * button on the right-hand side. onBindViewHolder first passes the order's status string to
 * getSchedule, which returns a label and sets the shared colorState field. setOrderStateUI then
 * reads that field to pick colors, the badge type and icons through defaultUI or setCancelColor.
 * The rest of the row shows the time, the address, and the other party's avatar, name, badges and
 * prices: the sender when my_role is 2, and the first chosen server otherwise. Every tap goes to
 * the one OnItemClickLitener with a numeric type code, so a listener must be set before any row is
 * clicked.
 */
package com.mellafen.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.mellafen.android.R;
import com.mellafen.android.entity.InviteEntity;
import com.mellafen.android.util.CustomOrderStateBg;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.TextViewBg;
import com.mellafen.android.widget.TextViewStroke;

import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.ViewHolder> {
    /**
     * Stored by reference with no copy, so callers that change this list must notify the adapter
     * themselves.
     */
    private List<InviteEntity> mDataset;
    /**
     * Every click handler set in onBindViewHolder calls this without a null check, so a tap before
     * setOnItemClickLitener throws NullPointerException.
     */
    private OnItemClickLitener mOnItemClickLitener;
    private Context mContext;
    private boolean isCancelColor = false, isTimeoutColor = false;//是否取消靠色，是否超时
    /**
     * Scratch state shared by all rows: getSchedule overwrites it for each row it binds, and
     * setOrderStateUI reads it right after, so the value only holds meaning between those two
     * calls.
     */
    private int colorState = 2; // 1:完成状态 2:正常状态 3.取消状态 4.异常状态
    public OrderListAdapter(Context context, List<InviteEntity> myDataset) {
        this.mDataset = myDataset;
        this.mContext = context;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params from the XML take effect.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_list, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Each case gives the status text a color and sets CustomOrderStateBg to the same number as
     * the case. Only state 3 greys the row through setCancelColor; the other cases go through
     * defaultUI, which undoes any greying left on a recycled view. A value outside 1 to 4 changes
     * nothing, so the row keeps its old look.
     */
    private  void setOrderStateUI(ViewHolder holder, final int position){
        switch (colorState){
            case 1: // 已完成状态
                holder.tvOrderType.setTextColor(Color.parseColor("#3890FC"));
                holder.customOrderStateBg.setType(1);
                defaultUI(holder,position);
                break;
            case 2: // 正常状态
                holder.tvOrderType.setTextColor(Color.parseColor("#68BB99"));
                holder.customOrderStateBg.setType(2);
                defaultUI(holder,position);
                break;
            case 3: // 取消状态
                holder.tvOrderType.setTextColor(Color.parseColor("#888888"));
                holder.customOrderStateBg.setType(3);
                // setCancelColor sets the same status text color again before it greys the other
                // fields.
                setCancelColor(holder,position);
                break;
            case 4: // 超时或异常状态
                holder.tvOrderType.setTextColor(Color.parseColor("#E95062"));
                holder.customOrderStateBg.setType(4);
                defaultUI(holder,position);
                break;
        }
    }
    /**
     * Makes the nickname one line that scrolls as a marquee; setSelected(true) is needed because
     * TextView only runs the marquee while the view is selected or focused.
     */
    private void setTextViewScroll(ViewHolder holder ){
        holder.tvNickname.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        holder.tvNickname.setSingleLine(true);
        holder.tvNickname.setSelected(true);
        holder.tvNickname.setStrokeWidth(1.0f);
    }
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // getSchedule also sets the shared colorState field as a side effect, and setOrderStateUI
        // reads it on the next line. Keep this call before setOrderStateUI, or the row is colored
        // from the previously bound row's status.
        holder.tvOrderType.setText(getSchedule(mDataset.get(position).getMy_role(), mDataset.get(position).getStatus()));
        setOrderStateUI(holder,position);
        // Called on every bind, since a recycled view may hold any earlier settings.
        setTextViewScroll(holder);

        holder.tvOrderName.setText(mDataset.get(position).getCate_name());
        // is_online "0" marks an in-person order, which shows a start-to-end time range and the
        // address. Any other value shows the creation time plus an optional duration and hides the
        // address.
        if (mDataset.get(position).getIs_online().equals("0")){
            long resultTime = Util.getStringToDate(mDataset.get(position).getStart_time());
            int timeDue = Util.itemStatus(Long.parseLong(Util.getTime()),resultTime ,Long.parseLong(Util.getEndTime(mDataset.get(position).getStart_time(),mDataset.get(position).getContinue_time())));
            // Writes a computed value back into the list item, so binding changes the data as well
            // as the view.
            mDataset.get(position).setItem_status(timeDue);
            // The result is split on commas and indexed at 0, 1 and 2, so it must have at least
            // three fields, with the second and third parseable as integers; they are shown as
            // hour:minute below.
            String [] resultTimeUnit   = Util.getResolutionTime(mDataset.get(position).getStart_time()).split(",");
            double runTime = Double.parseDouble(mDataset.get(position).getContinue_time());
            int orderHour =  Integer.parseInt(resultTimeUnit[1]);
            int orderMinutes =Integer.parseInt(resultTimeUnit[2]);
            // Whole hours and a flag for any fractional part are passed apart: for continue_time
            // "2.5", runTime is 2.5, the hour count is 2 and the flag is true.
            String continueTime = Util.getHour(orderHour,orderMinutes,(int)(runTime), (runTime-((int)runTime)) != 0);
            // Builds "<field0> <hour>:<minute>-<end> <continue_time>小时 ", where the end text is
            // whatever getHour returned, unchanged.
            String timeText =  resultTimeUnit [0]+" "+resultTimeUnit [1]+":"+ resultTimeUnit [2]+"-"+continueTime+" "+mDataset.get(position).getContinue_time()+"小时 ";
            holder.tvTime.setText(timeText);
            holder.tvAddress.setVisibility(View.VISIBLE);
            holder.tvAddress.setText(mDataset.get(position).getAddress());
        }else{
            String timeText ="";
            String temp_duration_seconds =  mDataset.get(position).getTime_len_seconds();
            // Null and "0" both mean no duration, so only another value appends a full-width comma
            // and the formatted duration; a non-numeric value throws in parseInt.
            if (temp_duration_seconds != null && !"0".equals(temp_duration_seconds)){
                timeText = "，"+Util.getLocTime(Integer.parseInt(temp_duration_seconds));
            }
            holder.tvAddress.setVisibility(View.GONE);
            holder.tvTime.setText(Util.getLocOrderCreateTime(mDataset.get(position).getCreate_time())+timeText);
        }
        // Any role other than 2 goes to the else branch, which shows the first chosen server and
        // fills the row only if that list is non-empty.
        if (mDataset.get(position).getMy_role() == 2){ // 显示发单者信息
            RequestOptions options = new RequestOptions().centerCrop()
                    .placeholder(R.drawable.default_man_head_image)
                    .error(R.drawable.default_man_head_image);
            // Loading with the application context ties the Glide request to the app's lifecycle,
            // not to a single screen's.
            Glide.with(mContext.getApplicationContext()).load(mDataset.get(position).getSender_headportrait()).apply(options).into(holder.userHeadImg);
            holder.tvNickname.setText(mDataset.get(position).getSender_nickname());
            if (mDataset.get(position).getSender_gender() == 1) {
                holder.llSex.setSelected(true);
                holder.ivSex.setImageResource(R.drawable.man_bg);
                // When the avatar URL is empty, a second load replaces the first with a default
                // picked by gender; gender 1 counts as male and every other value as female.
                if (TextUtils.isEmpty(mDataset.get(position).getSender_headportrait()))
                    Glide.with(mContext.getApplicationContext()).load(R.drawable.default_man_head_image).apply(options).into(holder.userHeadImg);
            } else {
                holder.llSex.setSelected(false);
                holder.ivSex.setImageResource(R.drawable.woman_bg);
                if (TextUtils.isEmpty(mDataset.get(position).getSender_headportrait()))
                    Glide.with(mContext.getApplicationContext()).load(R.drawable.default_woman_head_image).apply(options).into(holder.userHeadImg);
            }
            // The VIP badge is hidden for an empty value or "0" and shown for any other value.
            if (TextUtils.isEmpty(mDataset.get(position).getSender_is_vip()) || mDataset.get(position).getSender_is_vip().equals("0")) {
                holder.ivVip.setVisibility(View.GONE);
            } else {
                holder.ivVip.setVisibility(View.VISIBLE);
            }
            if ("1".equals(mDataset.get(position).getSender_is_broker())) {
                holder.ivAgent.setVisibility(View.VISIBLE);
            } else {
                holder.ivAgent.setVisibility(View.GONE);
            }
            holder.tvAge.setText((TextUtils.isEmpty(mDataset.get(position).getSender_age()) ? "" : " " + mDataset.get(position).getSender_age()));
            // The lambdas capture the position at bind time, so after inserts or removals without
            // a rebind they report stale indexes.
            holder.tvTalk.setOnClickListener(v -> mOnItemClickLitener.OnItemClick(v, position, 2));
            holder.content.setOnClickListener(v -> mOnItemClickLitener.OnItemClick(v, position, 0));
            // Prices come from the first chosen server only; with an empty list, tvDiamondsNum and
            // tvMoney keep the text a recycled view last showed.
            if (mDataset.get(position).getChosen_server().size() > 0) {
                holder.tvDiamondsNum.setText("¥" + Util.formatOrderMoney(mDataset.get(position).getChosen_server().get(0).getGift_cost()));
                if ("0".equals(mDataset.get(position).getIs_online())) {
                    if ("6".equals(mDataset.get(position).getStatus())) {
                        holder.tvMoney.setText("¥" + Util.formatOrderMoney(mDataset.get(position).getChosen_server().get(0).getProgress_price()));
                    } else {
                        // Estimated amount = unit_price × rate: for "100" and 1.5 it is 150.0,
                        // which is passed as the string "150.0" to formatOrderMoney.
                        float amount = Float.parseFloat(mDataset.get(position).getUnit_price()) * mDataset.get(position).getUnit_price_rate();
                        holder.tvMoney.setText("¥" + Util.formatOrderMoney("" + amount));
                    }
                } else {
                    holder.tvMoney.setText("¥" + Util.formatOrderMoney(mDataset.get(position).getChosen_server().get(0).getProgress_price()));
                }
            }

            // The sender view never offers the reassign button.
            holder.llAnotherOrder.setVisibility(View.GONE);//不显示改派
        } else {
            // With no chosen server, nothing in this branch runs, so the avatar, name, badges,
            // prices and the content and tvTalk listeners stay as the view's last binding left
            // them.
            if (mDataset.get(position).getChosen_server().size() > 0) { // 显示接单者信息
                holder.tvTalk.setOnClickListener(v -> mOnItemClickLitener.OnItemClick(v, position, 2));
                RequestOptions options = new RequestOptions().centerCrop()
                        .placeholder(R.drawable.default_head_image)
                        .error(R.drawable.default_head_image);
                Glide.with(mContext.getApplicationContext()).load(mDataset.get(position).getChosen_server().get(0).getHeadportrait()).apply(options).into(holder.userHeadImg);
                holder.tvNickname.setText(mDataset.get(position).getChosen_server().get(0).getNickname());
                if (mDataset.get(position).getChosen_server().get(0).getGender() == 1) {
                    holder.llSex.setSelected(true);
                    holder.ivSex.setImageResource(R.drawable.man_bg);
                    if (TextUtils.isEmpty(mDataset.get(position).getChosen_server().get(0).getHeadportrait()))
                        Glide.with(mContext.getApplicationContext()).load(R.drawable.default_man_head_image).apply(options).into(holder.userHeadImg);
                } else {
                    holder.llSex.setSelected(false);
                    holder.ivSex.setImageResource(R.drawable.woman_bg);
                    if (TextUtils.isEmpty(mDataset.get(position).getChosen_server().get(0).getHeadportrait()))
                        Glide.with(mContext.getApplicationContext()).load(R.drawable.default_woman_head_image).apply(options).into(holder.userHeadImg);
                }
                if (TextUtils.isEmpty(mDataset.get(position).getChosen_server().get(0).getIs_vip()) || mDataset.get(position).getChosen_server().get(0).getIs_vip().equals("0")) {
                    holder.ivVip.setVisibility(View.GONE);
                } else {
                    holder.ivVip.setVisibility(View.VISIBLE);
                }
                if ("1".equals(mDataset.get(position).getChosen_server().get(0).getIs_broker())) {
                    holder.ivAgent.setVisibility(View.VISIBLE);
                } else {
                    holder.ivAgent.setVisibility(View.GONE);
                }
                // Statuses 12, 13 and 14 report type 0, the same as the default branch; only 11
                // reports type 7.
                if (mDataset.get(position).getStatus().equals("12") || mDataset.get(position).getStatus().equals("13") || mDataset.get(position).getStatus().equals("14")) {
                    holder.content.setOnClickListener(v -> mOnItemClickLitener.OnItemClick(v, position, 0));
                } else if (mDataset.get(position).getStatus().equals("11")) { //待同意
                    holder.content.setOnClickListener(v -> mOnItemClickLitener.OnItemClick(v, position, 7));
                } else {
                    holder.content.setOnClickListener(v -> mOnItemClickLitener.OnItemClick(v, position, 0));
                }

                holder.tvAge.setText((!TextUtils.isEmpty(mDataset.get(position).getChosen_server().get(0).getAge()) ? " " + mDataset.get(position).getChosen_server().get(0).getAge() : ""));
                // In-person orders show yuan amounts, using real_cost for statuses 6, 7 and 8 and
                // unit_price for the rest. Other orders show both values as diamonds with a 钻
                // suffix.
                if (mDataset.get(position).getIs_online().equals("0")) {
                    holder.tvDiamondsNum.setText("¥"+Util.formatOrderMoney(mDataset.get(position).getChosen_server().get(0).getGift_cost()));
                    String status = mDataset.get(position).getStatus();
                    if ("6".equals(status)|| "7".equals(status)|| "8".equals(status)) {
                        holder.tvMoney.setText("¥"+Util.formatOrderMoney(mDataset.get(position).getReal_cost()));
                    } else {
                        holder.tvMoney.setText("¥"+Util.formatOrderMoney(mDataset.get(position).getUnit_price()));
                    }
                } else {
                    holder.tvDiamondsNum.setText(Util.formatOrderMoney(mDataset.get(position).getChosen_server().get(0).getGift_cost()) + "钻");
                    holder.tvMoney.setText(Util.formatOrderMoney(mDataset.get(position).getChosen_server().get(0).getProgress_price()) + "钻");
                }
                // Only status 6, which getSchedule labels completed, shows the reassign button,
                // and it reports type 1.
                if (mDataset.get(position).getStatus().equals("6")) {
                    holder.llAnotherOrder.setVisibility(View.VISIBLE);
                    holder.llAnotherOrder.setOnClickListener(v -> mOnItemClickLitener.OnItemClick(v, position, 1));
                } else {
                    holder.llAnotherOrder.setVisibility(View.GONE);
                }
            }
        }
        // Closes any swipe menu left open on this recycled view; the menu button closes it again
        // after it reports type 6.
        holder.easySwipeMenuLayout.resetStatus();
        holder.mRight.setOnClickListener(v -> {
            mOnItemClickLitener.OnItemClick(v, position, 6);
            holder.easySwipeMenuLayout.resetStatus();
        });
        // Statuses 7 and 8 both map to the cancelled label in getSchedule, so the chat button is
        // hidden for them whatever listener was set above.
        if ("7".equals(mDataset.get(position).getStatus()) || "8".equals(mDataset.get(position).getStatus())) {
            holder.tvTalk.setVisibility(View.GONE);
        } else {
            holder.tvTalk.setVisibility(View.VISIBLE);
        }
        //点击个人信息
        holder.userHeadImg.setOnClickListener(v -> mOnItemClickLitener.OnItemClick(v, position, 4));
    }

    @Override
    public int getItemCount() {
        // Reads the live list, so its size can differ from what the view shows until the adapter
        // is notified.
        return mDataset.size();
    }

    /**
     * Greys the text, swaps in grey icons and hides the divider; defaultUI resets each of these
     * same properties, so a reused view returns to normal.
     */
    private void setCancelColor(ViewHolder holder, int position) {
        holder.tvOrderType.setTextColor(Color.parseColor("#888888"));
        holder.tvOrderName.setTextColor(Color.parseColor("#C8C8C8"));
        holder.tvTime.setTextColor(Color.parseColor("#C8C8C8"));
        holder.tvAddress.setTextColor(Color.parseColor("#C8C8C8"));
        holder.tvDiamondsNum.setTextColor(Color.parseColor("#C8C8C8"));
        holder.tvMoney.setTextColor(Color.parseColor("#C8C8C8"));
        Drawable leftDrawable = mContext.getResources().getDrawable(R.drawable.order_gift_gray);
        // The 16 dp bounds must be set first, because setCompoundDrawables uses a drawable's
        // bounds as they are and draws nothing when they are empty.
        leftDrawable.setBounds(0, 0, Util.dp2px(16), Util.dp2px(16));
        holder.tvDiamondsNum.setCompoundDrawables(leftDrawable, null, null, null);
        Drawable leftDrawable1 = mContext.getResources().getDrawable(R.drawable.order_money_gray);
        leftDrawable1.setBounds(0, 0, Util.dp2px(16), Util.dp2px(16));
        holder.tvMoney.setCompoundDrawables(leftDrawable1, null, null, null);
        holder.divide.setVisibility(View.GONE);
    }

    /**
     * Used for every color state except cancelled, and it resets each property that setCancelColor
     * changes.
     */
    private void defaultUI(final ViewHolder holder, final int position) {
        holder.divide.setVisibility(View.VISIBLE);
        holder.tvOrderName.setTextColor(Color.parseColor("#5A5A5A"));
        holder.tvTime.setTextColor(Color.parseColor("#5A5A5A"));
        holder.tvAddress.setTextColor(Color.parseColor("#5A5A5A"));
        holder.tvDiamondsNum.setTextColor(Color.parseColor("#E95062"));
        holder.tvMoney.setTextColor(Color.parseColor("#E95062"));
        Drawable leftDrawable = mContext.getResources().getDrawable(R.drawable.order_gift);
        leftDrawable.setBounds(0, 0, Util.dp2px(16), Util.dp2px(16));
        holder.tvDiamondsNum.setCompoundDrawables(leftDrawable, null, null, null);
        // Only an online order viewed with my_role 1 gets the income icon on the money field;
        // every other case gets the regular money icon.
        if ("1".equals(mDataset.get(position).getIs_online()) && mDataset.get(position).getMy_role()==1) {
            Drawable leftDrawable1 = mContext.getResources().getDrawable(R.drawable.online_income_img);
            leftDrawable1.setBounds(0, 0, Util.dp2px(16), Util.dp2px(16));
            holder.tvMoney.setCompoundDrawables(leftDrawable1, null, null, null);
        }else{
            Drawable leftDrawable1 = mContext.getResources().getDrawable(R.drawable.order_money);
            leftDrawable1.setBounds(0, 0, Util.dp2px(16), Util.dp2px(16));
            holder.tvMoney.setCompoundDrawables(leftDrawable1, null, null, null);
        }
    }

    /**
     * Looks up each row's views once when the layout is inflated, so binding does not repeat
     * findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout content;
        ImageView userHeadImg;
        TextView tvOrderType, tvAge, tvDiamondsNum, tvMoney, tvTalk;
        TextViewStroke tvNickname;
        TextViewBg tvOrderName, tvTime, tvAddress;
        View divide;
        EasySwipeMenuLayout easySwipeMenuLayout;
        LinearLayout mRight, llSex,llAnotherOrder;
        ImageView ivSex, ivVip, ivAgent;
        CustomOrderStateBg customOrderStateBg;
        ViewHolder(View v) {
            super(v);
            content = v.findViewById(R.id.content);
            divide = v.findViewById(R.id.divide);
            customOrderStateBg = v.findViewById(R.id.customOrderStateBg);
            easySwipeMenuLayout = v.findViewById(R.id.easySwipeMenuLayout);
            mRight = v.findViewById(R.id.right);
            llAnotherOrder = v.findViewById(R.id.llAnotherOrder);
            userHeadImg = v.findViewById(R.id.userHeadImg);
            tvNickname = v.findViewById(R.id.tvNickname);
            llSex = v.findViewById(R.id.llSex);
            ivSex = v.findViewById(R.id.ivSex);
            tvAge = v.findViewById(R.id.tvAge);
            tvOrderType = v.findViewById(R.id.tvOrderType);
            tvOrderName = v.findViewById(R.id.tvOrderName);
            tvTime = v.findViewById(R.id.tvTime);
            tvAddress = v.findViewById(R.id.tvAddress);
            tvMoney = v.findViewById(R.id.tvMoney);
            tvDiamondsNum = v.findViewById(R.id.tvDiamondsNum);
            tvTalk = v.findViewById(R.id.tvTalk);
            ivVip = v.findViewById(R.id.ivVip);
            ivAgent = v.findViewById(R.id.ivAgent);
        }
    }

    /**
     * 界面状态
     */
    private String getSchedule( int myRole, String status) {
        // Returns the label for a status string and, as a side effect, sets colorState; myRole is
        // never read. A switch on a null String throws NullPointerException.
        String schedule = "";
        switch (status) {
             case "3":
                schedule = "正在选人";
                colorState = 2;
                break;
            case "4":
                schedule = "进行中";
                colorState = 2;
                break;
            case "5":
                schedule = "待完成";
                colorState = 2;
                break;
            case "6":
                schedule = "已完成";
                colorState = 1;
                break;
            case "7":
                schedule = "已取消";
                colorState = 3;
                break;
            case "8":
                schedule = "已取消";
                colorState = 3;
                break;
            case "9":
                schedule = "待取消";
                colorState = 2;
                break;
            case "10":
                schedule = "选人超时";
                colorState = 4;
                break;
            case "11":
                schedule = "待同意";
                colorState = 2;
                break;
             case "12":
                schedule = "待付款";
                colorState = 2;
                break;
             // Case 14 falls through to 13, so both get the same pay-on-meeting label and the
             // normal color.
             case "14":
            case "13":
                schedule = "见面付";
                colorState = 2;
                break;
            case "15":
                schedule = "异常超时";
                colorState = 4;
                break;
            case "-10":
                schedule = "删除订单";
                colorState = 4;
                break;
            // Any status not listed, including an empty string, gets the error label and state 4.
            default:
                schedule = "状态异常";
                colorState = 4;
        }
        return schedule;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an item's id changes whenever items before it are
        // inserted or removed.
        return position;
    }

    /**
     * RecyclerView 单击事件
     */
    public interface OnItemClickLitener {
        /**
         *事件点击
         * @param view   点击 view
         * @param position  列表下标
         * @param type   0:条目点击  1:llAnotherOrder 点击  2:tvTalk 点击  4:头像点击  6:侧滑菜单点击  7:待同意条目点击
         */
        void OnItemClick(View view, int position, int type);
    }
}
