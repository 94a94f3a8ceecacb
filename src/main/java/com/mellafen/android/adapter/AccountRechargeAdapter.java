/*
 * Binds a grid of recharge packages, one cell per AccountRechargeEntity, and highlights the cell
 * at selectPosition. With rechargType "1" a cell shows only its price; with any other value it
 * shows the amount, the diamond views and the price. A tap on a cell reports its position to the
 * OnItemIntClickListener, and showSelect moves the highlight by rebinding every cell.
 */
package com.mellafen.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.entity.AccountRechargeEntity;
import com.mellafen.android.util.Util;

import io.rong.callkit.newface.OnItemIntClickListener;

import java.util.List;

public class AccountRechargeAdapter extends RecyclerView.Adapter<AccountRechargeAdapter.ViewHolder>{

    private List<AccountRechargeEntity> mDataset;
    private OnItemIntClickListener mOnItemIntClickListener;
    private String rechargType="1";
    private Context context;
    /**
     * Index of the highlighted cell. The first cell is highlighted until showSelect changes it.
     */
    private int selectPosition=0;


    public AccountRechargeAdapter(List<AccountRechargeEntity> mDataset,String rechargType,Context context) {
        this.mDataset = mDataset;
        this.rechargType=rechargType;
        this.context=context;
    }

    /**
     * The click handlers call this listener without a null check, so it must be set before any
     * cell can be tapped.
     */
    public void setOnItemClickListener(OnItemIntClickListener mOnItemIntClickListener){
        this.mOnItemIntClickListener=mOnItemIntClickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDiamond;
        ImageView ivDiamond;
        LinearLayout llRecharge;
        TextView tvRecharge;
        TextView tvDiamondPrice;


        ViewHolder(View itemView) {
            super(itemView);
            tvDiamond=itemView.findViewById(R.id.tvDiamond);
            ivDiamond=itemView.findViewById(R.id.ivDiamond);
            llRecharge=itemView.findViewById(R.id.llRecharge);
            tvRecharge=itemView.findViewById(R.id.tvRecharge);
            tvDiamondPrice=itemView.findViewById(R.id.tvDiamondPrice);



        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_recharge_item, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position is read once at bind time; the click handler passes this same value and the
        // text lookups use it to read mDataset.
        int index=holder.getLayoutPosition();
        holder.llRecharge.setOnClickListener(view -> mOnItemIntClickListener.onItemIntClickListener(view,index));
        LinearLayout.LayoutParams layoutParams = null;
        // Even and odd positions build their layout params from different arguments, so cells
        // alternate between two spacings.
        switch (position % 2) {
            case 0:
                layoutParams=Util.getLayoutParams(context,41,2,1.0F,7,10,3,0,Util.dp2px(46.0F));
                break;
            case 1:
                layoutParams=Util.getLayoutParams(context,41,2,1.0F,4,10,7,0,Util.dp2px(46.0F));
                break;
        }
        holder.llRecharge.setLayoutParams(layoutParams);
        // Comparing against the literal first means a null rechargType does not throw; it falls
        // into the diamond branch.
        if("1".equals(rechargType)){
            holder.tvRecharge.setText(Html.fromHtml("&yen")+" "+ Util.formatOrderMoney(mDataset.get(index).getPrice()+""));
        }else{
            // Diamond packages replace the single price text with the amount, diamond image and
            // price views.
            holder.tvRecharge.setVisibility(View.GONE);
            holder.ivDiamond.setVisibility(View.VISIBLE);
            holder.tvDiamondPrice.setVisibility(View.VISIBLE);
            holder.tvDiamond.setVisibility(View.VISIBLE);

            holder.tvDiamond.setText(Util.formatOrderMoney(mDataset.get(index).getAmount()+""));
            holder.tvDiamondPrice.setText(Html.fromHtml("&yen")+" "+Util.formatOrderMoney(mDataset.get(index).getPrice() + ""));

        }
        // Only the cell at selectPosition gets the selected state and blue texts. Every other cell
        // is reset to dark text, which clears a highlight left on a recycled view.
        if(selectPosition==position){
            holder.llRecharge.setSelected(true);
            holder.tvRecharge.setTextColor(Color.parseColor("#3890FC"));
            holder.tvDiamond.setTextColor(Color.parseColor("#3890FC"));
            holder.tvDiamondPrice.setTextColor(Color.parseColor("#3890FC"));
        }else{
            holder.llRecharge.setSelected(false);
            holder.tvRecharge.setTextColor(Color.parseColor("#141414"));
            holder.tvDiamond.setTextColor(Color.parseColor("#141414"));
            holder.tvDiamondPrice.setTextColor(Color.parseColor("#141414"));
        }



    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
    /**
     * notifyDataSetChanged rebinds every cell so both the old and the new highlight update. A
     * value outside the list highlights no cell.
     */
    public void showSelect(int selectPosition){
        this.selectPosition=selectPosition;
        notifyDataSetChanged();
    }
}
