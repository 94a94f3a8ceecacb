/*
 * Shows a list of AddressList entries as selectable city rows, reusing the
 * select_money_dialog_item layout and its money_item_view and money_item_text views. The caller
 * passes the list and registers an OnItemIntClickListener. Binding writes each city name and
 * styles the text as checked or unchecked from isIs_check(). A tap on a row hands the view and its
 * bound position to that listener. The list is kept as passed, so the caller changes the selection
 * by editing entries and then notifying the adapter.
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
import com.mellafen.android.entity.AddressList;

import io.rong.callkit.newface.OnItemIntClickListener;

import java.util.List;

public class SelectCityAdapter extends RecyclerView.Adapter<SelectCityAdapter.ViewHolder> {

    private List<AddressList> mDataset;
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

    public SelectCityAdapter(Context context, List<AddressList> mDataset) {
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
        // The index is the holder's layout position at bind time, captured by the click lambda, so
        // a tap reports the index this row was bound with.
        final int finalPosition = holder.getLayoutPosition();
        holder.moneyItemView.setOnClickListener(view -> mOnItemIntClickListener.onItemIntClickListener(view, finalPosition));
        holder.moneyItemText.setText(mDataset.get(finalPosition).getCity_name());
        // Both branches set background, text color and alpha, so a recycled row never keeps the
        // look of the entry it showed before.
        if(mDataset.get(finalPosition).isIs_check()){
            holder.moneyItemText.setBackgroundResource(R.drawable.select_ask_tag_bg_checked);
            holder.moneyItemText.setTextColor(Color.WHITE);
            holder.moneyItemText.setAlpha(1.0f);
        }else{
            holder.moneyItemText.setBackgroundColor(Color.WHITE);
            holder.moneyItemText.setTextColor(Color.rgb(29,64,96));
            holder.moneyItemText.setAlpha(0.6f);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
