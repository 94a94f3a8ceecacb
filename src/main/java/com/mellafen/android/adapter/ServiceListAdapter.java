/*
 * Binds ServiceJxdjEntity orders into service_jxdj_item1 rows and reports taps back through
 * OnItemClickLitener. onBindViewHolder works in stages. An is_online branch picks between a
 * detailed row (distance, demand, time span, whole-number price, tags) and a short one (fixed rate
 * text and creation time). Next come the sender distance line and an is_invite/is_signup branch
 * that sets the action button and decides whose avatar, nickname and gender are shown. Last come
 * the avatar, VIP badge and gender badge. The saved location from AppSPUtils is read on every bind
 * and feeds both distance figures.
 */
package com.mellafen.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mellafen.android.R;
import com.mellafen.android.entity.ServiceJxdjEntity;
import com.mellafen.android.util.RoundImageViewMain;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.RotateTextView;

import io.rong.callkit.newface.utils.AppSPUtils;

import java.util.List;

/**
 * 抢单列表专用适配器
 */
public class ServiceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ServiceJxdjEntity> mDataset;
    /**
     * Used for the saved location lookup and as the source of the application context for every
     * Glide load.
     */
    private Context mContext;
    /**
     * Set through setOnItemClickLitener and called from click lambdas in onBindViewHolder with
     * types 1, 2 and 4.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public ServiceListAdapter(Context context, List<ServiceJxdjEntity> mDataset) {
        this.mDataset = mDataset;
        this.mContext = context;
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_jxdj_item1, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint({"SetTextI18n", "ResourceType"})
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Read once per bind and used for both the order distance and the sender distance below;
        // an empty string skips the order distance.
        String coordinate = AppSPUtils.getLoc(mContext);
        // Only is_online "0" gets the detailed rows. This branch makes the four optional layouts
        // visible again because the other branch hides them and holders are recycled.
        if (mDataset.get(position).getIs_online().equals("0")) {
            viewHolder.showAddressView.setVisibility(View.VISIBLE);
            viewHolder.remarksLayout.setVisibility(View.VISIBLE);
            viewHolder.demandLayout.setVisibility(View.VISIBLE);
            viewHolder.tagShowLayout.setVisibility(View.VISIBLE);
            List<Double> list = mDataset.get(position).getGps();
            String distance = "-";
            // The distance stays "-" when there is no saved location or fewer than two GPS entries. The list
            // is read as its first two entries joined with a comma.
            if (!coordinate.equals("") && list != null && list.size() > 1) {
                distance = Util.getDistance(coordinate, list.get(0) + "," + list.get(1));
            }
            // Example: address "X" with distance "3.2" shows "X 3.2km"; without a distance it
            // shows "X -km".
            viewHolder.serviceJxdjAddress.setText(mDataset.get(position).getAddress() + " " + distance + "km");//地址
            // The label is the prefix, an optional gender word for gender_limit "1" or "2", then
            // people_need or "1" when empty, then the unit. For example, limit "2" with an empty
            // people_need gives 需求女1人.
            String demand = "需求";
            if(!TextUtils.isEmpty(mDataset.get(position).getGender_limit())){
                if (mDataset.get(position).getGender_limit().equals("1")) {
                    demand = demand + "男";
                } else if (mDataset.get(position).getGender_limit().equals("2")) {
                    demand = demand + "女";
                }
            }
            viewHolder.serviceJxdjDemand.setText(demand + (TextUtils.isEmpty(mDataset.get(position).getPeople_need()) ? "1" : mDataset.get(position).getPeople_need()) + "人");//需求
            try {
                // The helper's result is split on commas and read as day label, hour and minute. A
                // missing part or a non-number in hour, minute or continue_time throws, and the
                // whole time line falls back to "-".
                String staTime = Util.getResolutionTime(mDataset.get(position).getStart_time());
                String[] time = staTime.split(",");
                double double_continue = Double.parseDouble(mDataset.get(position).getContinue_time());//持续时间
                int hour = Integer.parseInt(time[1]);
                int minute = Integer.parseInt(time[2]);
                // The duration goes to Util.getHour as whole hours plus a flag for any fraction.
                // "2.5" gives 2 and true, and "3" gives 3 and false; the size of the fraction
                // itself is not passed.
                int continue_time = (int) double_continue;//整数
                double decimal = double_continue - continue_time;
                boolean dec;
                if (decimal != 0) {
                    //有小数点
                    dec = true;
                } else {
                    //没有小数点
                    dec = false;
                }

                String endTime = Util.getHour(hour, minute, continue_time, dec);
                // Shows the raw continue_time string, the day label and the start hour:minute as
                // split, then the computed end, e.g. "2.5小时 " + day + " 14:30-" + end.
                String timeText = mDataset.get(position).getContinue_time() + "小时 " + time[0] + " " + time[1] + ":" + time[2] + "-" + endTime;
                viewHolder.serviceJxdjAddressRemarks.setText(timeText);
            } catch (Exception e) {
                viewHolder.serviceJxdjAddressRemarks.setText("-");
            }
            // Html.fromHtml turns the entity into a yen sign, and accuracyFilter drops the
            // fractional part of unit_price.
            viewHolder.serviceJxdjPrice.setText(Html.fromHtml("&yen") + accuracyFilter(mDataset.get(position).getUnit_price()));
            if (!TextUtils.isEmpty(mDataset.get(position).getTags())) {
                // Tags are separated by "||", escaped because split takes a regex. One to three
                // parts fill that many tag views and set the rest INVISIBLE, which still reserves
                // their space. Other counts change no tag view.
                String[] title = mDataset.get(position).getTags().split("\\|\\|");
                if (title.length == 3) {
                    viewHolder.inviteitemTag1.setVisibility(View.VISIBLE);
                    viewHolder.inviteitemTag2.setVisibility(View.VISIBLE);
                    viewHolder.inviteitemTag3.setVisibility(View.VISIBLE);
                    viewHolder.inviteitemTag1.setText(title[0]);
                    viewHolder.inviteitemTag2.setText(title[1]);
                    viewHolder.inviteitemTag3.setText(title[2]);
                } else if (title.length == 2) {
                    viewHolder.inviteitemTag1.setVisibility(View.VISIBLE);
                    viewHolder.inviteitemTag2.setVisibility(View.VISIBLE);
                    viewHolder.inviteitemTag3.setVisibility(View.INVISIBLE);
                    viewHolder.inviteitemTag1.setText(title[0]);
                    viewHolder.inviteitemTag2.setText(title[1]);
                } else if (title.length == 1) {
                    viewHolder.inviteitemTag1.setVisibility(View.VISIBLE);
                    viewHolder.inviteitemTag2.setVisibility(View.INVISIBLE);
                    viewHolder.inviteitemTag3.setVisibility(View.INVISIBLE);
                    viewHolder.inviteitemTag1.setText(title[0]);
                }
            } else {
                viewHolder.tagShowLayout.setVisibility(View.GONE);
            }
        } else {
            // For every is_online value other than "0", the price view shows a fixed rate text,
            // the remarks view shows create_time, and the detail layouts are hidden.
            viewHolder.showAddressView.setVisibility(View.GONE);
            viewHolder.serviceJxdjPrice.setText("10元/3分钟");
            viewHolder.serviceJxdjAddressRemarks.setText(mDataset.get(position).getCreate_time());
            viewHolder.demandLayout.setVisibility(View.GONE);
            viewHolder.tagShowLayout.setVisibility(View.GONE);
            viewHolder.remarksLayout.setVisibility(View.GONE);
        }
        viewHolder.serviceJxjdType.setText(mDataset.get(position).getCate_name());//类型
        // Only the pending-invite branch and the new-order branch assign these. Invites that are
        // in progress or finished keep the defaults, so they show an empty nickname, the male
        // gender badge and, when not anonymous, the male default avatar.
        String headImage = "", nickName = "";
        int sex = 1;

        // Errors in the sender distance are logged and show "-", so the rest of the row still
        // binds.
        try {
            List<Double> sendGpsList = mDataset.get(position).getSender_gps();
            if (sendGpsList != null && sendGpsList.size() > 0) {
                String sendCity = mDataset.get(position).getSender_city() + "   " + Util.getDistance(coordinate, sendGpsList.get(0) + "," + sendGpsList.get(1)) + "km";
                viewHolder.serviceShowAddress.setText(sendCity);
            } else {
                viewHolder.serviceShowAddress.setText("-");
            }
        } catch (Exception e) {
            e.printStackTrace();
            viewHolder.serviceShowAddress.setText("-");
        }

        // Placeholder and error both use the male default image, whatever the sender's gender.
        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.default_man_head_image).error(R.drawable.default_man_head_image);
        // The button handler is cleared first because holders are recycled. Only pending invites
        // and unsigned new orders set a new one, so every other state leaves the button with no
        // handler.
        viewHolder.serviceJxdjGrabSingle.setOnClickListener(null);
        // is_invite 1 takes the invite branch and any other value takes the new-order branch;
        // within each, is_signup picks the button text, background and price colour. Pending
        // invites report click type 1 and unsigned new orders report type 2, each with the bind
        // position.
        if (mDataset.get(position).getIs_invite() == 1) {
            //邀请
            if (mDataset.get(position).getIs_signup() == 0) {
                //等待接受
                viewHolder.serviceJxdjGrabSingle.setOnClickListener(v -> mOnItemClickLitener.OnItemClick(v, position, 1));
                viewHolder.orderType.setVisibility(View.VISIBLE);
                viewHolder.orderType.setText("邀请");
                viewHolder.serviceJxdjGrabSingle.setText("是否同意");
                // Rows with an action use #fd597c for the price; the others use #99000000, which
                // is black at partial alpha.
                viewHolder.serviceJxdjPrice.setTextColor(Color.parseColor("#fd597c"));
                viewHolder.serviceJxdjGrabSingle.setBackgroundResource(R.drawable.main_btn_bg3);
                headImage = mDataset.get(position).getSender_headportrait();
                nickName = mDataset.get(position).getSender_nickname();
                sex = mDataset.get(position).getSender_gender();
            } else if (mDataset.get(position).getIs_signup() == 2) {
                //进行中
                viewHolder.orderType.setVisibility(View.GONE);
                viewHolder.serviceJxdjGrabSingle.setText("进行中");
                viewHolder.serviceJxdjPrice.setTextColor(Color.parseColor("#99000000"));
                viewHolder.serviceJxdjGrabSingle.setBackgroundResource(R.drawable.main_btn_bg2);
            } else {
                //已完成
                viewHolder.orderType.setVisibility(View.GONE);
                // Every invite is_signup other than 0 and 2, including 1, is shown as finished.
                viewHolder.serviceJxdjGrabSingle.setText("已完成");
                viewHolder.serviceJxdjPrice.setTextColor(Color.parseColor("#99000000"));
                viewHolder.serviceJxdjGrabSingle.setBackgroundResource(R.drawable.main_btn_bg2);
            }

        } else {
            //新单
            if (mDataset.get(position).getIs_signup() == 0) {
                //未接单
                viewHolder.serviceJxdjGrabSingle.setOnClickListener(v -> mOnItemClickLitener.OnItemClick(v, position, 2));
                viewHolder.orderType.setVisibility(View.VISIBLE);
                viewHolder.orderType.setText("新单");
                viewHolder.serviceJxdjGrabSingle.setText("抢单");
                viewHolder.serviceJxdjPrice.setTextColor(Color.parseColor("#fd597c"));
                viewHolder.serviceJxdjGrabSingle.setBackgroundResource(R.drawable.main_btn_bg3);
            } else if (mDataset.get(position).getIs_signup() == 1) {
                //已报名
                viewHolder.orderType.setVisibility(View.GONE);
                viewHolder.serviceJxdjGrabSingle.setText("选人中");
                viewHolder.serviceJxdjPrice.setTextColor(Color.parseColor("#99000000"));
                viewHolder.serviceJxdjGrabSingle.setBackgroundResource(R.drawable.main_btn_bg2);
            } else if (mDataset.get(position).getIs_signup() == 2) {
                //进行中
                viewHolder.orderType.setVisibility(View.GONE);
                viewHolder.serviceJxdjGrabSingle.setText("进行中");
                viewHolder.serviceJxdjPrice.setTextColor(Color.parseColor("#99000000"));
                viewHolder.serviceJxdjGrabSingle.setBackgroundResource(R.drawable.main_btn_bg2);
            } else if (mDataset.get(position).getIs_signup() == 3) {
                //已完成
                viewHolder.orderType.setVisibility(View.GONE);
                viewHolder.serviceJxdjGrabSingle.setText("已完成");
                viewHolder.serviceJxdjPrice.setTextColor(Color.parseColor("#99000000"));
                viewHolder.serviceJxdjGrabSingle.setBackgroundResource(R.drawable.main_btn_bg2);
            } else {
                // is_signup values above 3 or below 0 land here and show the in-progress text.
                viewHolder.orderType.setVisibility(View.GONE);
                viewHolder.serviceJxdjGrabSingle.setText("进行中");
                viewHolder.serviceJxdjPrice.setTextColor(Color.parseColor("#99000000"));
                viewHolder.serviceJxdjGrabSingle.setBackgroundResource(R.drawable.main_btn_bg2);
            }
            // New orders show the sender's avatar, nickname and gender whatever their signup
            // state.
            headImage = mDataset.get(position).getSender_headportrait();
            nickName = mDataset.get(position).getSender_nickname();
            sex = mDataset.get(position).getSender_gender();
        }

        // Shows the sender age with a leading space, or "0" when it is empty.
        viewHolder.serviceSex.setText(" " + (TextUtils.isEmpty(mDataset.get(position).getSender_age()) ? "0" : mDataset.get(position).getSender_age()));

        String anonymous = mDataset.get(position).getAnonymous();
        // anonymous "1" forces the anonymous avatar, and "0" uses the head image or a gender
        // default. Any other value, null included, starts no load, so the view keeps whatever
        // image it already had.
        if ("1".equals(anonymous)) {
            Glide.with(mContext.getApplicationContext()).load(R.drawable.anonymous_head_img).apply(options).into(viewHolder.serviceJxdjHeadImage);
        } else if ("0".equals(anonymous)) {
            if (TextUtils.isEmpty(headImage)) {
                if (sex == 1) {
                    //男
                    Glide.with(mContext.getApplicationContext()).load(R.drawable.default_man_head_image).apply(options).into(viewHolder.serviceJxdjHeadImage);
                } else {
                    //女
                    Glide.with(mContext.getApplicationContext()).load(R.drawable.default_woman_head_image).apply(options).into(viewHolder.serviceJxdjHeadImage);
                }
            } else {
                Glide.with(mContext.getApplicationContext()).load(headImage).apply(options).into(viewHolder.serviceJxdjHeadImage);
            }
        }

        // Cleared before the isheadclick check for the same recycling reason as the button; when a
        // handler is set, a tap reports type 4.
        viewHolder.serviceJxdjHeadImage.setOnClickListener(null);
        if (mDataset.get(position).isIsheadclick()) {
            //点击头像
            viewHolder.serviceJxdjHeadImage.setOnClickListener(v -> mOnItemClickLitener.OnItemClick(v, position, 4));
        }
        viewHolder.serviceJxdjNickname.setText(nickName);//昵称
        String vip = mDataset.get(position).getSender_is_vip();
        if ("1".equals(vip)) {
            viewHolder.vipIdentification.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vipIdentification.setVisibility(View.GONE);
        }
        // Only sex 1 gets the male badge; every other value gets the female one.
        if (sex == 1) {
            //男
            viewHolder.serviceSexBg.setBackgroundResource(R.drawable.incite_age_bg_man);
            viewHolder.serviceSexImage.setImageResource(R.drawable.man_bg);
        } else {
            //女
            viewHolder.serviceSexBg.setBackgroundResource(R.drawable.incite_age_bg_woman);
            viewHolder.serviceSexImage.setImageResource(R.drawable.woman_bg);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are requested.
        return mDataset == null ? 0 : mDataset.size();
    }

    /**
     * Views are looked up once per inflated row and then reused on every bind of that holder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout demandLayout;//需求数据
        LinearLayout remarksLayout;//地址时间备注
        LinearLayout tagShowLayout;//标签
        LinearLayout showAddressView;//距离及位置
        TextView serviceJxdjDemand;//需求数内容
        TextView serviceJxdjAddress;//地址
        TextView serviceJxdjAddressRemarks;//时间及备注
        TextView serviceJxdjPrice;//价格
        TextView serviceJxdjGrabSingle;//抢单
        TextView serviceJxjdType;//工作类型
        RoundImageViewMain serviceJxdjHeadImage;
        TextView serviceJxdjNickname;
        TextView inviteitemTag1;
        TextView inviteitemTag2;
        TextView inviteitemTag3;
        LinearLayout serviceSexBg;
        ImageView serviceSexImage;
        TextView serviceSex;
        ImageView vipIdentification;//VIP
        RotateTextView orderType;//新单，邀请
        TextView serviceShowAddress;//发单距离

        ViewHolder(View view) {
            super(view);
            demandLayout = (LinearLayout) view.findViewById(R.id.demand_layout);
            remarksLayout = (LinearLayout) view.findViewById(R.id.remarks_layout);
            tagShowLayout = (LinearLayout) view.findViewById(R.id.tag_show_layout);
            showAddressView = (LinearLayout) view.findViewById(R.id.show_address_view);
            serviceJxdjDemand = (TextView) view.findViewById(R.id.service_jxdj_demand);
            serviceShowAddress = (TextView) view.findViewById(R.id.service_show_address);
            serviceJxdjAddress = (TextView) view.findViewById(R.id.service_jxdj_address);
            serviceJxdjAddressRemarks = (TextView) view.findViewById(R.id.service_jxdj_address_remarks);
            serviceJxdjPrice = (TextView) view.findViewById(R.id.service_jxdj_price);
            serviceJxdjGrabSingle = (TextView) view.findViewById(R.id.service_jxdj_grab_single);
            serviceJxjdType = (TextView) view.findViewById(R.id.service_jxjd_type);
            serviceJxdjHeadImage = (RoundImageViewMain) view.findViewById(R.id.service_jxdj_head_image);
            serviceJxdjNickname = (TextView) view.findViewById(R.id.online_service_nickname);
            inviteitemTag1 = (TextView) view.findViewById(R.id.invite_item_tag1);
            inviteitemTag2 = (TextView) view.findViewById(R.id.invite_item_tag2);
            inviteitemTag3 = (TextView) view.findViewById(R.id.invite_item_tag3);
            serviceSexBg = (LinearLayout) view.findViewById(R.id.online_service_sex_bg);
            serviceSexImage = (ImageView) view.findViewById(R.id.online_service_sex_image);
            serviceSex = (TextView) view.findViewById(R.id.online_service_sex);
            vipIdentification = (ImageView) view.findViewById(R.id.vip_identification);
            orderType = (RotateTextView) view.findViewById(R.id.order_type);
        }
    }

    /**
     * Keeps the text before the first dot when that dot is not the first character. "128.50"
     * becomes "128", while ".5" and "99" come back unchanged.
     */
    private String accuracyFilter(String price) {
        String endPrice = price;
        int integer = endPrice.indexOf(".");
        if (integer > 0) {
            endPrice = endPrice.substring(0, integer);
        }
        return endPrice;
    }

    /**
     * type is 1 for the pending-invite button, 2 for the unsigned new-order button and 4 for an
     * avatar tap, as passed in onBindViewHolder.
     */
    public interface OnItemClickLitener {
        void OnItemClick(View view, int position, int type);
    }

}
