/*
 * Renders a list of SelectMoneyEntity amounts as tappable rows in the select_money_dialog_item
 * layout and marks the selected one. Binding puts getMoney() into the text view and picks the
 * checked or unchecked drawable, text color and alpha from isShow(). The row's outer view forwards
 * taps, with the bound position, to the OnItemIntClickListener given through
 * setOnItemClickListener. The list is held as passed, so selection changes are made on the entries
 * and shown by notifying the adapter.
 */
package com.mellafen.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.entity.SelectMoneyEntity;

import io.rong.callkit.newface.OnItemIntClickListener;

import java.util.List;

public class SelectMoneyDialogAdapter extends RecyclerView.Adapter<SelectMoneyDialogAdapter.ViewHolder> {

    private List<SelectMoneyEntity> mDataset;
    private OnItemIntClickListener mOnItemIntClickListener;

    static class ViewHolder extends RecyclerView.ViewHolder {
        View moneyItemView;
        TextView moneyItemText;

        ViewHolder(View view) {
            super(view);
            moneyItemView = view.findViewById(R.id.money_item_view);
            moneyItemText = (TextView) view.findViewById(R.id.money_item_text);
        }
    }

    public SelectMoneyDialogAdapter(Context context, List<SelectMoneyEntity> mDataset) {
        this.mDataset = mDataset;
    }

    public void setOnItemClickListener(OnItemIntClickListener mOnItemIntClickListener) {
        this.mOnItemIntClickListener = mOnItemIntClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_money_dialog_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The holder's layout position at bind time is captured by the click lambda, so a tap
        // reports the index this row was bound with.
        final int finalPosition = holder.getLayoutPosition();
        holder.moneyItemView.setOnClickListener(view -> {
            mOnItemIntClickListener.onItemIntClickListener(view, finalPosition);
        });
        holder.moneyItemText.setText(mDataset.get(finalPosition).getMoney());
        // A shown entry gets the checked drawable, white text and full opacity; any other gets the
        // unchecked drawable, black text and alpha 0.6. Setting all three in both branches keeps a
        // recycled row from carrying the previous entry's style.
        if(mDataset.get(finalPosition).isShow()){
            holder.moneyItemText.setBackgroundResource(R.drawable.select_ask_tag_bg_checked);
            holder.moneyItemText.setTextColor(Color.WHITE);
            holder.moneyItemText.setAlpha(1.0f);
        }else{
            holder.moneyItemText.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
            holder.moneyItemText.setTextColor(Color.BLACK);
            holder.moneyItemText.setAlpha(0.6f);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
