/*
 * Shows a vertical list of CityList.DistrictsBeanX entries, one name per row, and styles each row
 * by its isCheck flag. The adapter keeps the caller's list by reference and only reads it, so a
 * check flag changed in that list shows only after the row is rebound. Row taps go to the
 * OnItemIntClickListener set through setOnItemClickListener, which must be set before the first
 * tap.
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
import com.mellafen.android.entity.CityList;

import io.rong.callkit.newface.OnItemIntClickListener;

import java.util.List;

public class TradingLeftAdapter extends RecyclerView.Adapter<TradingLeftAdapter.ViewHolder> {
    /**
     * Assigned directly from the constructor argument, so later edits the caller makes to this
     * list are what getItemCount and onBindViewHolder read.
     */
    private List<CityList.DistrictsBeanX> mDataset;
    private OnItemIntClickListener mOnItemIntClickListener;

    static class ViewHolder extends RecyclerView.ViewHolder {
        View tradingLeftView;
        TextView tradingLeftName;

        public ViewHolder(View view) {
            super(view);
            tradingLeftView = view.findViewById(R.id.trading_left_view);
            tradingLeftName = (TextView) view.findViewById(R.id.trading_left_name);
        }
    }

    public void setOnItemClickListener(OnItemIntClickListener onItemIntClickListener) {
        this.mOnItemIntClickListener = onItemIntClickListener;
    }

    public TradingLeftAdapter(Context mContext, List<CityList.DistrictsBeanX> dataset) {
        this.mDataset = dataset;
    }

    @NonNull
    @Override
    public TradingLeftAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trading_left_item, viewGroup, false);
        return new TradingLeftAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int i) {

        // Passes the bind-time index i to the listener. The listener is called with no null check.
        holder.tradingLeftView.setOnClickListener(v -> mOnItemIntClickListener.onItemIntClickListener(v, i));
        holder.tradingLeftName.setText(mDataset.get(i).getName());
        // Both branches set the background, text color and alpha, so a recycled row never keeps
        // the style of its previous item. Checked rows get a drawable background at 0.8 alpha, and
        // the others get a flat color at 0.6.
        if (mDataset.get(i).isCheck()) {
            holder.tradingLeftView.setBackgroundResource(R.drawable.trading_left_bg_image);
            holder.tradingLeftName.setTextColor(Color.parseColor("#1d4060"));
            holder.tradingLeftName.setAlpha(0.8f);
        } else {
            holder.tradingLeftView.setBackgroundColor(Color.parseColor("#F2F2F2"));
            holder.tradingLeftName.setTextColor(Color.parseColor("#1d4060"));
            holder.tradingLeftName.setAlpha(0.6f);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
