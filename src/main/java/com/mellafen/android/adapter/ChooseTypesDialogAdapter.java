/*
 * Shows money options as text chips. An entry whose isShow is true gets the checked background and
 * white text, and any other entry gets the unchecked background and black text. A tap on a chip
 * passes its bound position to the listener; the adapter never changes isShow itself.
 */
package com.mellafen.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.entity.SelectMoneyEntity;

import io.rong.callkit.newface.OnItemIntClickListener;

import java.util.List;

/**
 * 选择金额
 */
public class ChooseTypesDialogAdapter extends RecyclerView.Adapter<ChooseTypesDialogAdapter.ViewHolder> {
    private List<SelectMoneyEntity> mDataset;
    private Context context;
    private OnItemIntClickListener mOnItemIntClickListener;
    //构造函数
    public ChooseTypesDialogAdapter(Context context, List<SelectMoneyEntity> myDataset) {
        mDataset = myDataset;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemIntClickListener onItemIntClickListener) {
        mOnItemIntClickListener = onItemIntClickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView typeTv;

        ViewHolder(View view) {
            super(view);
            typeTv = view.findViewById(R.id.typeTv);
        }
    }

    @Override
    public ChooseTypesDialogAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_types_dialog_item, parent, false);
        return new ChooseTypesDialogAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChooseTypesDialogAdapter.ViewHolder holder, int position) {
        // The lambda captures this copy of the bind position, so it reports the index the chip had
        // at its last bind.
        int pos = position;
        //item事件
        holder.typeTv.setOnClickListener(view -> mOnItemIntClickListener.onItemIntClickListener(view, pos));
        holder.typeTv.setText(mDataset.get(position).getMoney());
        if (mDataset.get(pos).isShow()) {
            holder.typeTv.setBackgroundResource(R.drawable.choose_types_bg_checked);
            // 0xffffffff and 0xff000000 are opaque white and opaque black in ARGB. Both branches
            // set the background and the text color, so a recycled chip always matches its current
            // entry.
            holder.typeTv.setTextColor(0xffffffff);
        } else {
            holder.typeTv.setBackgroundResource(R.drawable.choose_types_bg_check);
            holder.typeTv.setTextColor(0xff000000);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
