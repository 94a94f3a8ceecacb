/*
 * Lists LvBean options as tag texts and draws each one as checked or unchecked from its isIs_check
 * flag. Taps report the row index to the registered OnItemIntClickListener. The adapter never
 * changes the flag, so a new look appears only after the data is updated and the row is rebound.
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
import com.mellafen.android.entity.AccordeValuateEntity;
import io.rong.callkit.newface.OnItemIntClickListener;

import java.util.List;

public class Comment1Adapter extends RecyclerView.Adapter<Comment1Adapter.ViewHolder> {
    /**
     * Each bean supplies the tag text through getContent and the style through isIs_check.
     */
    private List<AccordeValuateEntity.LvBean> mDataset;
    private Context mContext;

    public Comment1Adapter(Context context, List<AccordeValuateEntity.LvBean> mDataset) {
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
     * Must be set before a tap, because the click lambda calls it without a null check.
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
        // The index comes from the holder's layout position rather than the position argument, and
        // the click handler captures it.
        final int mPosition = holder.getLayoutPosition();
        holder.moneyItemView.setOnClickListener(view -> mOnItemIntClickListener.onItemIntClickListener(view, mPosition));
        holder.moneyItemText.setText(mDataset.get(mPosition).getContent());
        // Checked tags get the checked background, white text and full opacity; unchecked tags get
        // the other background and black text at 0.6 alpha.
        if (mDataset.get(mPosition).isIs_check()) {
            holder.moneyItemText.setBackgroundResource(R.drawable.select_ask_tag_bg_checked);
            holder.moneyItemText.setTextColor(Color.WHITE);
            holder.moneyItemText.setAlpha((float) 1);
        } else {
            holder.moneyItemText.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
            holder.moneyItemText.setTextColor(Color.BLACK);
            holder.moneyItemText.setAlpha((float) 0.6);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
