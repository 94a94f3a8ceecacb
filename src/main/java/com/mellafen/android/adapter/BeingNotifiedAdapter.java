/*
 * Binds a list of BeingNotified rows into RecyclerView items. Each item shows an avatar, nickname,
 * a height and distance line, an age and gender badge, VIP and broker badges, and either a check
 * image or a profile button. The constructor's type string picks the mode: "1" shows the profile
 * button, which reports to the sub-item listener, and any other value shows the check image, which
 * reports to the payment listener. The three setters store listeners that the click lambdas call
 * directly, so they must be set before a row is tapped. Each row's choose status decides whether
 * item and check clicks are attached.
 */
package com.mellafen.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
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
import com.mellafen.android.R;
import com.mellafen.android.entity.BeingNotified;
import com.mellafen.android.util.RoundImageViewMain;
import com.mellafen.android.util.Util;

import io.rong.callkit.newface.OnItemIntClickListener;
import io.rong.callkit.newface.utils.AppSPUtils;

import java.util.List;

/**
 * 被通知圈子列表
 */
public class BeingNotifiedAdapter extends RecyclerView.Adapter<BeingNotifiedAdapter.ViewHolder> {
    /**
     * Stored as passed, not copied. Rows are read from it on every bind and its size is the item
     * count, so a caller that edits it must notify the adapter.
     */
    private List<BeingNotified> mDataset;
    private Context mContext;
    private OnItemIntClickListener mOnItemIntClickListener;
    private OnSubItemClickListener onSubItemClickListener;
    private BeingNotifiedAdapter.OnPaymentClickListener mOnPaymentClickListener;
    /**
     * Mode flag tested with type.equals("1") on every bind, so the constructor argument must not
     * be null.
     */
    private String type = "0";

    /**
     * The context is used for Glide through its application context and for reading the saved
     * location through AppSPUtils.
     */
    public BeingNotifiedAdapter(Context context, List<BeingNotified> myDataset,String type) {
        mDataset = myDataset;
        this.mContext = context;
        this.type = type;
    }

    public void setOnItemClickListener(OnItemIntClickListener onItemIntClickListener) {
        mOnItemIntClickListener = onItemIntClickListener;
    }

    public void setOnPaymentClickListener(OnPaymentClickListener onPaymentClickListener) {
        mOnPaymentClickListener = onPaymentClickListener;
    }

    public void setOnSubItemClickListener(OnSubItemClickListener onSubItemClickListener) {
        this.onSubItemClickListener = onSubItemClickListener;
    }

    //item支付点击类
    public interface OnPaymentClickListener {
        //item android 支付点击类
        void onPaymentClickListener(View view, int position);
    }

    /**
     * Called from the profile button in mode "1", and from the auto-order label on broker rows.
     */
    public interface OnSubItemClickListener {
        void onSubItemClickListener(View view, int position);
    }

    /**
     * Holds the views of one being_notified_item row, looked up once so that binding does no
     * findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        //item view点击状态
        View beingNotifiedView;
        //未点击状态
        LinearLayout notClickLayout;
        //头像
        RoundImageViewMain notifiedUserHead;
        //昵称
        TextView beingServiceUsername;
        //条件
        LinearLayout beingNotifiedProfile;
        //选择按钮
        ImageView selectButtonImage;
        //距离
        TextView beingNotifiedDistance;
        //VIP
        ImageView vipIdentification;
        //男女
        LinearLayout serviceSexBg;
        //男女图标
        ImageView serviceSexImage;
        //年龄
        TextView serviceSex;
        //保证金
        ImageView bondIdentification;
        //经纪人
        ImageView agentIdentification;
        //经纪人自动接单
        ImageView ivAutoOrderLabel;

        ViewHolder(View view) {
            super(view);
            beingNotifiedView = view.findViewById(R.id.being_notified_view);
            notifiedUserHead = view.findViewById(R.id.notified_user_head);
            beingServiceUsername = view.findViewById(R.id.being_service_username);
            notClickLayout = view.findViewById(R.id.not_click_layout);
            beingNotifiedProfile = view.findViewById(R.id.being_notified_profile);
            selectButtonImage = view.findViewById(R.id.select_button_image);
            beingNotifiedDistance = view.findViewById(R.id.being_notified_distance);
            vipIdentification = view.findViewById(R.id.vip_identification);
            serviceSexBg = view.findViewById(R.id.online_service_sex_bg);
            serviceSexImage = view.findViewById(R.id.online_service_sex_image);
            serviceSex = view.findViewById(R.id.online_service_sex);
            bondIdentification = view.findViewById(R.id.bond_identification);
            agentIdentification = view.findViewById(R.id.agent_identification);
            ivAutoOrderLabel = view.findViewById(R.id.ivAutoOrderLabel);
        }
    }

    @NonNull
    @Override
    public BeingNotifiedAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is passed so
        // the layout params of the XML root are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.being_notified_item, parent, false);
        return new BeingNotifiedAdapter.ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final BeingNotifiedAdapter.ViewHolder holder, int position) {
        // Rows are read at the bound position; click lambdas capture it at bind time and keep it
        // until the row is bound again.
        final int pos = position;

        //头像加载图片项目
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.default_man_head_image)
                .error(R.drawable.default_man_head_image);
        // An empty or null avatar URL falls back to a bundled default chosen by gender: 1 gets the
        // man image, any other value the woman image. A non-empty URL uses the same options, so a
        // failed load shows the man default.
        if (TextUtils.isEmpty(mDataset.get(pos).getHeadportrait())) {
            if (mDataset.get(pos).getGender() == 1) {
                //男
                Glide.with(mContext.getApplicationContext()).load(R.drawable.default_man_head_image).apply(requestOptions).into(holder.notifiedUserHead);
            } else {
                //女
                Glide.with(mContext.getApplicationContext()).load(R.drawable.default_woman_head_image).apply(requestOptions).into(holder.notifiedUserHead);
            }
        } else {
            Glide.with(mContext.getApplicationContext()).load(mDataset.get(pos).getHeadportrait()).apply(requestOptions).into(holder.notifiedUserHead);
        }


        //昵称
        holder.beingServiceUsername.setText(mDataset.get(pos).getNickname());
        //距离
        //距离格式化
        String myLoc = AppSPUtils.getLoc(mContext);
        // "-" marks an unknown distance. It stays when there is no saved location, and any
        // exception from reading the two GPS entries or computing the distance puts it back.
        String distance = "-";
        try {
            // The row's GPS list is joined as first + "," + second before it is passed to
            // Util.getDistance; a list with fewer than two entries throws and is caught below.
            if (!myLoc.equals(""))
                distance = Util.getDistance(myLoc,(mDataset.get(pos).getGps().get(0) + "," + mDataset.get(pos).getGps().get(1)));
        } catch (Exception e) {
            distance = "-";
        }
        // Broker rows show only the height, for example "170cm", and never a distance. Other rows
        // show "170cm · 距你2.3km", and an unknown distance is shown as 0.1.
        if ("1".equals(mDataset.get(pos).getIs_broker())){
            holder.beingNotifiedDistance.setText(mDataset.get(pos).getHeight() + "cm");
            // The auto-order label is visible only while Util.isCurrentInTimeScope(23, 0, 9, 0)
            // returns true, and only on broker rows.
            if(Util.isCurrentInTimeScope(23, 0, 9, 0)){
                holder.ivAutoOrderLabel.setVisibility(View.VISIBLE);
                // Uses the raw bind position, which has the same value as pos here.
                holder.ivAutoOrderLabel.setOnClickListener(v -> onSubItemClickListener.onSubItemClickListener(v,position));
            }else {
                holder.ivAutoOrderLabel.setVisibility(View.GONE);
            }
        }else {
            // Hiding the label matters because holders are recycled, and one last bound to a
            // broker row may still show it.
            holder.ivAutoOrderLabel.setVisibility(View.GONE);
            if ("-".equals(distance)){
                distance = "0.1";
            }
            holder.beingNotifiedDistance.setText(mDataset.get(pos).getHeight() + "cm · 距你" + distance +"km");
        }
        //年龄
        holder.serviceSex.setText(" " + (TextUtils.isEmpty(mDataset.get(position).getAge())?"0":mDataset.get(position).getAge()));
        // Both branches set the background and the icon, so a recycled holder never keeps the
        // other gender's badge.
        if (mDataset.get(pos).getGender() == 1) {
            holder.serviceSexBg.setBackgroundResource(R.drawable.incite_age_bg_man);
            holder.serviceSexImage.setImageResource(R.drawable.man_bg);
        } else {
            holder.serviceSexBg.setBackgroundResource(R.drawable.incite_age_bg_woman);
            holder.serviceSexImage.setImageResource(R.drawable.woman_bg);
        }
        //VIP
        if(mDataset.get(pos).getIs_vip().equals("1")){
            // Only "1" shows the VIP badge. getIs_vip must be non-null because equals is called on
            // it.
            holder.vipIdentification.setVisibility(View.VISIBLE);
        }else {
            holder.vipIdentification.setVisibility(View.GONE);
        }
        //选择项目
        if(!type.equals("1")){
            // Selection mode, for any type but "1": the check image shows the checked or unchecked
            // drawable from getIsCheck, and the profile button is hidden. The check image's click
            // is wired further down, and only for choose status "0".
            holder.selectButtonImage.setVisibility(View.VISIBLE);
            holder.beingNotifiedProfile.setVisibility(View.GONE);
            if (mDataset.get(pos).getIsCheck()) {
                holder.selectButtonImage.setImageResource(R.drawable.login_agreement_checked);
            } else {
                holder.selectButtonImage.setImageResource(R.drawable.login_agreement_check);
            }
        }else{
            // Profile mode: the check image is hidden, and the profile button forwards taps to the
            // sub-item listener with the bound position.
            holder.selectButtonImage.setVisibility(View.GONE);
            holder.beingNotifiedProfile.setVisibility(View.VISIBLE);
            holder.beingNotifiedProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSubItemClickListener.onSubItemClickListener(holder.beingNotifiedProfile,position);
                }
            });
        }
        //保障金
        if(mDataset.get(pos).getIs_broker().equals("1")){
            // This is the same broker test as for the distance text, but it calls equals on the
            // value, so is_broker must be non-null here. The bond and agent badges always show or
            // hide together.
            holder.bondIdentification.setVisibility(View.VISIBLE);
            holder.agentIdentification.setVisibility(View.VISIBLE);
        }else{
            holder.bondIdentification.setVisibility(View.GONE);
            holder.agentIdentification.setVisibility(View.GONE);
        }
        //设置状态
        if(!mDataset.get(pos).getChoose_status().equals("0")){
            // A choose status other than "0" dims the row to half opacity. Only "0" attaches the
            // item and select-button listeners; other statuses clear them.
            holder.notClickLayout.setAlpha(0.5f);
            // Clearing both listeners matters for recycled holders; otherwise a view last bound to
            // a "0" row would keep its old click target.
            holder.beingNotifiedView.setOnClickListener(null);
            holder.selectButtonImage.setOnClickListener(null);
        }else{
            // Alpha is reset to 1 so that a holder dimmed for an earlier row shows at full opacity
            // again.
            holder.notClickLayout.setAlpha(1f);
            //item点击事件
            holder.beingNotifiedView.setOnClickListener(v -> mOnItemIntClickListener.onItemIntClickListener(v, pos));
            //item支付点击事件
            holder.selectButtonImage.setOnClickListener(v -> mOnPaymentClickListener.onPaymentClickListener(v, pos));
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
