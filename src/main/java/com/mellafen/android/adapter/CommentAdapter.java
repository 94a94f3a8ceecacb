/*
 * Shows TagsBean entries as tag texts whose style follows each bean's isIs_check flag. A checked
 * tag has the checked background with opaque white text; an unchecked one has the other background
 * with black text at 0.6 alpha. A tap hands the row index to the OnItemIntClickListener. Toggling
 * the flag and rebinding are left to that listener's owner, since the adapter never writes to the
 * data.
 */
package com.mellafen.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellafen.android.R;
import io.rong.callkit.newface.TagsBean;
import io.rong.callkit.newface.OnItemIntClickListener;

import java.util.List;

/**
 * 评论适配器
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
    /**
     * Beans are read on every bind, so a changed check flag shows only after the row is rebound.
     */
    private List<TagsBean> mDataset;
    private Context mContext;

    public CommentAdapter(Context context, List<TagsBean> mDataset) {
        this.mDataset = mDataset;
        this.mContext = context;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View moneyItemView;
        TextView moneyItemText;

        ViewHolder(View view) {
            super(view);
            moneyItemView = view.findViewById(R.id.money_item_view);
            moneyItemText = (TextView) view.findViewById(R.id.money_item_text);
        }
    }

    /**
     * Must be set before any tap, since the click lambda calls it without a null check.
     */
    private OnItemIntClickListener mOnItemIntClickListener;

    public void setOnItemClickListener(OnItemIntClickListener onItemClickListener) {
        this.mOnItemIntClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_money_dialog_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The index is taken from the holder's layout position, not the position argument, and the
        // click handler captures it.
        final int mPosition = holder.getLayoutPosition();
        holder.moneyItemView.setOnClickListener(view -> mOnItemIntClickListener.onItemIntClickListener(view, mPosition));
        holder.moneyItemText.setText(mDataset.get(mPosition).getContent());
        // The flag picks between two full style sets, and each bind sets all three properties so a
        // recycled row never keeps the old look.
        if (mDataset.get(mPosition).isIs_check()) {
            holder.moneyItemText.setBackgroundResource(R.drawable.select_ask_tag_bg_checked);
            holder.moneyItemText.setTextColor(Color.WHITE);
            holder.moneyItemText.setAlpha((float)1);
        } else {
            holder.moneyItemText.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
            holder.moneyItemText.setTextColor(Color.BLACK);
            holder.moneyItemText.setAlpha((float)0.6);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
