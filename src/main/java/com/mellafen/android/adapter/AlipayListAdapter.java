/*
 * Lists saved Alipay accounts, showing the owner's name and the account passed through
 * Util.getPhone, and marks one row as checked. setCheck chooses the checked row and rebinds the
 * list. A tap or long press on a row is forwarded, with the row's position, to the matching
 * listener. Both listeners are called without a null check, so each must be set before the user
 * can tap or long press.
 */
package com.mellafen.android.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.entity.AlipayListEntity;
import com.mellafen.android.util.Util;

import java.util.List;

public class AlipayListAdapter extends RecyclerView.Adapter<AlipayListAdapter.ViewHolder>{

    private List<AlipayListEntity> mDataset;
    /**
     * Position of the checked row; the first row starts checked.
     */
    private int checked = 0;
    private OnItemClickLitener mOnItemClickLitener;//RecyclerView 点击事件
    private OnItemLongClickListener mOnItemLongClickListener;

    public AlipayListAdapter(Context context, List<AlipayListEntity> mDataset) {
        this.mDataset = mDataset;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    public interface OnItemClickLitener{
        void OnItemClick(View view,int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        LinearLayout alipayLayoutView;
        ImageView alipayDeleteBtn;
        TextView alipayUsername;
        TextView alipayAccount;

        ViewHolder(View itemView) {
            super(itemView);

            alipayLayoutView = itemView.findViewById(R.id.alipay_layout_view);
            alipayDeleteBtn = itemView.findViewById(R.id.alipay_delete_btn);
            alipayUsername = itemView.findViewById(R.id.alipay_username);
            alipayAccount = itemView.findViewById(R.id.alipay_account);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alipay_list_item, parent, false);
        return new AlipayListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The layout position read here is captured by both handlers and also used to look up the
        // entity.
        int index = holder.getLayoutPosition();
        holder.alipayLayoutView.setOnClickListener((view) -> {
            mOnItemClickLitener.OnItemClick(view , index);
        });
        holder.alipayLayoutView.setOnLongClickListener((view) -> {
            mOnItemLongClickListener.OnItemLongClick(view , index);
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
        holder.alipayUsername.setText(mDataset.get(index).getOwner());
        holder.alipayAccount.setText(Util.getPhone(mDataset.get(index).getAccount()));
        // alipayDeleteBtn acts as the check mark. It shows the checked drawable on the row equal
        // to checked and the unchecked one on all others, which also resets recycled rows.
        if(position == checked){
            holder.alipayDeleteBtn.setImageResource(R.drawable.cancellation_of_orde_checked);
        }else {
            holder.alipayDeleteBtn.setImageResource(R.drawable.cancellation_of_orde_check);
        }
    }



    @Override
    public int getItemCount() {
        return mDataset.size();
    }
    public interface OnItemLongClickListener{
        void OnItemLongClick(View view, int position);
    }

    /**
     * Rebinds every row so both the old and the new mark update. A value such as -1 that matches
     * no position leaves every row unchecked.
     */
    public void setCheck(int checked){
        this.checked = checked;
        notifyDataSetChanged();
    }
}
