/*
 * Binds InviteEntity orders to rows that show the title, the paid and remaining amounts, a
 * four-step progress bar and, for unpaid orders, a payment countdown. onBindViewHolder maps the
 * order status to step labels, button text and the current step. For paid orders it uses the first
 * chosen server's progress status and arrival flag instead. Each ViewHolder keeps at most one
 * LiveBroadcaseItemTimer: a rebind cancels it before a new one may start, and its finish callback
 * hides the status row and time views. Row taps go to the OnItemIntClickListener with the bound
 * position.
 */
package com.mellafen.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.entity.InviteEntity;
import com.mellafen.android.util.LiveBroadcaseItemTimer;
import io.rong.callkit.newface.OnItemIntClickListener;
import com.mellafen.android.util.Util;
import com.xyz.step.FlowViewHorizontal;

import java.text.ParseException;
import java.util.List;

public class BlackListAdapter1 extends RecyclerView.Adapter<BlackListAdapter1.ViewHolder> {
    private List<InviteEntity> mDataset;
    private Context mContext;

    public BlackListAdapter1(Context context, List<InviteEntity> mDataset) {
        this.mDataset = mDataset;
        this.mContext = context;
    }

    /**
     * Caches the row's views together with the countdown timer started for it, if any.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView projectTitle;  //任务名称
        ImageView tipsImage;
        TextView orderPrompt;  //订单提示
        FlowViewHorizontal flowView;  //任务状态切换图
        ImageView timeShowImage;
        TextView projectTime;  //剩余时间
        TextView goToPayButton;
        TextView projectAddress;  //已支付，剩余支付
        LinearLayout statusLayout;
        /**
         * Set only when a status 12 row starts a countdown; kept so the next bind of this holder
         * can cancel it.
         */
        LiveBroadcaseItemTimer timer;

        ViewHolder(View view) {
            super(view);
            // This field hides RecyclerView.ViewHolder.itemView and points at the content child,
            // which is the view that receives taps.
            itemView = view.findViewById(R.id.content);
            projectTitle = (TextView) view.findViewById(R.id.project_title);
            tipsImage = (ImageView) view.findViewById(R.id.tips_image);
            orderPrompt = (TextView) view.findViewById(R.id.order_prompt);
            flowView = (FlowViewHorizontal) view.findViewById(R.id.hflowview3);
            timeShowImage = (ImageView) view.findViewById(R.id.time_show);
            projectTime = (TextView) view.findViewById(R.id.project_time);
            goToPayButton = (TextView) view.findViewById(R.id.btn_go_to_pay);
            projectAddress = (TextView) view.findViewById(R.id.project_address);
            statusLayout = (LinearLayout) view.findViewById(R.id.asd1);
        }
    }

    /**
     * Must be set before a row is tapped, since the click lambda calls it without a null check.
     */
    private OnItemIntClickListener mOnItemIntClickListener;

    public void setOnItemClickListener(OnItemIntClickListener onItemClickListener) {
        this.mOnItemIntClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.to_be_paid_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The click handler captures the position of this bind.
        final int mPosition = position;
        // The timer of this holder's last bind stops, so it no longer writes into or hides the
        // views of the row bound now.
        if (holder.timer != null) {
            holder.timer.cancel();
        }
        holder.itemView.setOnClickListener(view -> {
            mOnItemIntClickListener.onItemIntClickListener(view, mPosition);
        });
        holder.projectTitle.setText(mDataset.get(mPosition).getCate_name());
        holder.tipsImage.setVisibility(View.GONE);
        holder.orderPrompt.setVisibility(View.GONE);
        // unit_price must parse as a number: a non-numeric string throws NumberFormatException and
        // null throws NullPointerException.
        String unit_price = mDataset.get(mPosition).getUnit_price();
        double price = Double.parseDouble(unit_price);
        // A fifth counts as paid and the rest as remaining, both truncated to int for display; for
        // example "150" gives 已支付:30 剩余支付:120.
        double paid = price * 0.2;
        double remaining = price - paid;
        holder.projectAddress.setText("已支付:"+(int)(Double.parseDouble(unit_price)*0.2)+" 剩余支付:"+(int)remaining);
        // Stays null if the paid branch meets a progress status not listed below; the bar is then
        // set with null labels at step 1.
        String[] timeList = null;
        // Must be non-null; only 12, 13 and 14 are matched, and every other value goes to the paid
        // branch.
        String status = mDataset.get(mPosition).getStatus();
        // Default step, kept by statuses 12 and 13 and by unmatched progress values.
        int currentStep = 1;
        if (status.equals("12")) {  //待付款
            timeList = new String[]{"已选人", "待付款", "已付款", "待完成"};
            holder.goToPayButton.setText("待付款");
            holder.statusLayout.setVisibility(View.VISIBLE);
            holder.projectTime.setVisibility(View.VISIBLE);
            holder.timeShowImage.setVisibility(View.VISIBLE);
            //计算支付时间
            try {
                long createTime = Long.parseLong(Util.dateToStamp(mDataset.get(mPosition).getCreate_time()));
                long time = Long.parseLong(Util.getTime());
                // The two stamps are handled as seconds here, since 1800 is added and the result
                // is later scaled by 1000. An order created 600 seconds ago gives 1200, which
                // reaches the timer as 1,200,000.
                long result = createTime + 1800 - time;  //30分钟
                LiveBroadcaseItemTimer timer = new LiveBroadcaseItemTimer(1, result * 1000, 1000, holder.projectTime, "距离付款还剩");
                timer.start();
                // Stored in the holder so a later rebind of the same holder can cancel this
                // countdown.
                holder.timer = timer;
                // When the countdown ends, the payment row and the time views are hidden for this
                // holder.
                timer.setCountDownListener(() -> {
                    holder.statusLayout.setVisibility(View.GONE);
                    holder.projectTime.setVisibility(View.INVISIBLE);
                    holder.timeShowImage.setVisibility(View.INVISIBLE);
                });
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (status.equals("13")) {  //待线下同意
            timeList = new String[]{"已选人", "待同意见面付", "待付款", "待完成"};
            holder.statusLayout.setVisibility(View.GONE);
            holder.projectTime.setVisibility(View.INVISIBLE);
            holder.timeShowImage.setVisibility(View.INVISIBLE);
            holder.goToPayButton.setText("待同意见面付");
        } else if (status.equals("14")) {  //已同意线下
            timeList = new String[]{"已选人", "见面付", "待付款", "待完成"};
            holder.statusLayout.setVisibility(View.VISIBLE);
            holder.goToPayButton.setText("待见面付款");
            // Offline payment has been agreed, so the bar stands at step 2 of 4.
            currentStep = 2;
        } else { //已支付
            holder.statusLayout.setVisibility(View.GONE);
            holder.projectTime.setVisibility(View.INVISIBLE);
            holder.timeShowImage.setVisibility(View.INVISIBLE);
            // The paid branch needs a non-empty chosen-server list; only its first entry decides
            // the step.
            String progress_status = mDataset.get(mPosition).getChosen_server().get(0).getProgress_status();
            switch (progress_status) {
                case "1":
                    // An arrival flag of "1" advances the bar to step 3; any other value leaves it
                    // waiting at step 2.
                    if (mDataset.get(mPosition).getChosen_server().get(0).getIs_arrive().equals("1")) {
                        timeList = new String[]{"已选人", "已付款", "已签到", "待完成"};
                        holder.goToPayButton.setText("待完成");
                        currentStep = 3;
                    } else {
                        timeList = new String[]{"已选人", "已付款", "待签到", "待完成"};
                        holder.goToPayButton.setText("待对方签到");
                        currentStep = 2;
                    }
                    break;
                case "8":  //申请取消
                    timeList = new String[]{"已选人", "已付款", "待对方同意取消", "已取消"};
                    holder.goToPayButton.setText("待对方同意取消");
                    currentStep = 2;
                    break;
                case "2":
                case "3":
                    timeList = new String[]{"已选人", "已付款", "已签到", "待完成"};
                    holder.goToPayButton.setText("待完成");
                    currentStep = 3;
                    break;
                case "6":  //取消
                    timeList = new String[]{"已选人", "已付款", "待同意取消", "已取消"};
                    holder.goToPayButton.setText("待同意取消");
                    currentStep = 2;
                    break;
            }
        }
        // Four steps are always drawn; currentStep is passed as the progress and timeList as the
        // labels.
        holder.flowView.setProgress(currentStep, 4, timeList, null);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
