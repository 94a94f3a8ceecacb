/*
 * Shows each InviteEntity as an order row with its category title, a paid and remaining price
 * split, a four-step progress bar and a status label, plus a live payment countdown for status
 * "12". onCreateViewHolder inflates the row, ViewHolder looks up its views once, and
 * onBindViewHolder picks the step labels and current step from the entity's status or, for other
 * statuses, from the first chosen server's progress status. Each holder keeps the timer it
 * started, so a later bind of the same holder can cancel it. Row taps go to the listener given to
 * setOnItemClickListener, along with the position captured at bind time.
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
import com.mellafen.android.util.Util;
import com.xyz.step.FlowViewHorizontal;

import io.rong.callkit.newface.OnItemIntClickListener;
import io.rong.callkit.util.ConstantUtil;

import java.text.ParseException;
import java.util.List;

public class OrderProgressAdapter extends RecyclerView.Adapter<OrderProgressAdapter.ViewHolder> {
    private List<InviteEntity> mDataset;
    /**
     * Must be set before any row is tapped, because the click lambda calls it without a check.
     */
    private OnItemIntClickListener mOnItemIntClickListener;

    public void setOnItemClickListener(OnItemIntClickListener onItemIntClickListener) {
        this.mOnItemIntClickListener = onItemIntClickListener;
    }

    /**
     * The context is not kept; the list reference is stored as given, so changes to it appear
     * after a notify call.
     */
    public OrderProgressAdapter(Context context, List<InviteEntity> list) {
        mDataset = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.to_be_paid_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Copies the bind position so the click lambda can capture it.
        int mPosition = position;
        // The timer of this holder's last bind stops, so it no longer writes into or hides the
        // views of the row bound now.
        if (holder.timer != null) {
            holder.timer.cancel();
        }
        holder.content.setOnClickListener(v -> mOnItemIntClickListener.
                onItemIntClickListener(v, mPosition));
        holder.project_title.setText(mDataset.get(mPosition).getCate_name());
        // Hidden on every bind so a recycled row never keeps them visible.
        holder.tips_image.setVisibility(View.GONE);
        holder.order_prompt.setVisibility(View.GONE);
        String priceStr = mDataset.get(mPosition).getUnit_price();
        // With a unit price of "500", paid is (int) 100.0 = 100 and remaining is (int) 400.0 =
        // 400; a price that is not a number makes parseDouble throw.
        double remaining =  Double.parseDouble(priceStr) - Double.parseDouble(priceStr)* 0.2;
        holder.project_address.setText("已支付:"+ (int) (Double.parseDouble(priceStr)* 0.2) + " 剩余支付:" + (int) remaining);
        // Defaults to 2, which progress statuses "6" and "8" keep because they never set it.
        int currentStep = 2;
        String[] steps = null;
        if (mDataset.get(mPosition).getStatus().equals("12")) {
            steps = new String[]{"已选人", "待付款", "已付款", "待完成"};
            holder.btn_go_to_pay.setText("待付款");
            holder.countdownLayout.setVisibility(View.VISIBLE);
            holder.project_time.setVisibility(View.VISIBLE);
            holder.time_show.setVisibility(View.VISIBLE);
            try {
            String timeStr = mDataset.get(mPosition).getCreate_time();
            // The remaining time is 1000 * (create stamp - now + countdownSeconds); a difference
            // of -100 with a constant of 900 gives 800000, counted down in steps of 1000.
            long stamp_time = Long.parseLong(Util.dateToStamp(timeStr));
                // A first chosen server with is_broker "1" gets the agent countdown constant, and
                // the others get the normal one; the chosen server list must not be empty.
                long countdownSeconds = "1".equals(mDataset.get(mPosition).getChosen_server().get(0).getIs_broker()) ? ConstantUtil.AgentCountDownTimer : ConstantUtil.CountDownTimer;
            long nowstamp_time = Long.parseLong(Util.getTime());
            LiveBroadcaseItemTimer timer = new LiveBroadcaseItemTimer(1, 1000 * (stamp_time - nowstamp_time + countdownSeconds), 1000, holder.project_time,"距离付款还剩");
            timer.start();
            holder.timer = timer;
            // When the countdown ends, its views hide just as they do for statuses "13" and other
            // values.
            timer.setCountDownListener(() -> {
                holder.countdownLayout.setVisibility(View.GONE);
                holder.project_time.setVisibility(View.INVISIBLE);
                holder.time_show.setVisibility(View.INVISIBLE);
            });
            } catch (ParseException e) {
                e.printStackTrace();
            }
            currentStep = 1;
        } else if (mDataset.get(mPosition).getStatus().equals("13")) {
            steps = new String[]{"已选人", "待同意见面付", "待付款", "待完成"};
            holder.countdownLayout.setVisibility(View.GONE);
            holder.project_time.setVisibility(View.INVISIBLE);
            holder.time_show.setVisibility(View.INVISIBLE);
            holder.btn_go_to_pay.setText("待同意见面付");
            currentStep = 1;
        } else if (mDataset.get(mPosition).getStatus().equals("14")) {
            steps = new String[]{"已选人", "见面付", "待付款", "待完成"};
            holder.countdownLayout.setVisibility(View.VISIBLE);
            holder.btn_go_to_pay.setText("待见面付款");
            currentStep = 2;
        } else {
            holder.countdownLayout.setVisibility(View.GONE);
            holder.project_time.setVisibility(View.INVISIBLE);
            holder.time_show.setVisibility(View.INVISIBLE);
            // For all other statuses, the first chosen server's progress status picks the labels;
            // "2" and "3" show the same thing, and so do "6" and "8".
            String type = mDataset.get(mPosition).getChosen_server().get(0).getProgress_status();
            switch (type){
                case "3":
                    steps = new String[]{"已选人", "已付款", "已签到", "待完成"};
                    holder.btn_go_to_pay.setText("待完成");
                    currentStep = 3;
                    break;
                case "6":
                    steps = new String[]{"已选人", "已付款", "待同意取消", "已取消"};
                    holder.btn_go_to_pay.setText("待同意取消");
                    break;
                case "8":
                    steps = new String[]{"已选人", "已付款", "待同意取消", "已取消"};
                    holder.btn_go_to_pay.setText("待同意取消");
                    break;
                case "2":
                    steps = new String[]{"已选人", "已付款", "已签到", "待完成"};
                    holder.btn_go_to_pay.setText("待完成");
                    currentStep = 3;
                    break;
                case "1":
                    // Any is_arrive value other than "1" means sign-in is still pending, so the
                    // step stays at 2; "1" moves the row to step 3.
                    if (!mDataset.get(mPosition).getChosen_server().get(0).getIs_arrive().equals("1")){
                        steps = new String[]{"已选人", "已付款", "待签到", "待完成"};
                        holder.btn_go_to_pay.setText("待签到");

                        }else{
                        steps = new String[]{"已选人", "已付款", "已签到", "待完成"};
                        holder.btn_go_to_pay.setText("待完成");
                        currentStep = 3;

                    }
                    break;
                default:
                    currentStep = 1;
                    break;
            }

        }
        // There are always four steps, and currentStep is 1, 2 or 3 here.
        holder.hflowview3.setProgress(currentStep, 4, steps, null);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View content;
        TextView project_title;
        ImageView tips_image;
        TextView order_prompt;
        FlowViewHorizontal hflowview3;
        ImageView time_show;
        TextView project_time;
        TextView btn_go_to_pay;
        TextView project_address;
        LinearLayout countdownLayout;
        /**
         * The last timer started for this holder; it stays null until the holder is bound to a
         * status "12" row.
         */
        LiveBroadcaseItemTimer timer;

        ViewHolder(View view) {
            super(view);
            content = view.findViewById(R.id.content);
            project_title = (TextView) view.findViewById(R.id.project_title);
            tips_image = (ImageView) view.findViewById(R.id.tips_image);
            order_prompt = (TextView) view.findViewById(R.id.order_prompt);
            hflowview3 = (FlowViewHorizontal) view.findViewById(R.id.hflowview3);
            time_show = (ImageView) view.findViewById(R.id.time_show);
            project_time = (TextView) view.findViewById(R.id.project_time);
            btn_go_to_pay = (TextView) view.findViewById(R.id.btn_go_to_pay);
            project_address = (TextView) view.findViewById(R.id.project_address);
            // The countdown container uses the id asd1.
            countdownLayout = (LinearLayout) view.findViewById(R.id.asd1);

        }
    }
}
