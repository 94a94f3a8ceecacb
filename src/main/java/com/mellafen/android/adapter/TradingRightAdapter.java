/*
 * Lists the CityList.DistrictsBeanX.DistrictsBean entries of one district, one name per row, and
 * highlights rows whose isCheck flag is set. It uses the same list and flag scheme as the left
 * list: each bind restyles a row from the flag stored in the shared list. Taps report a position
 * through the OnItemIntClickListener from setOnItemClickListener.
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

public class TradingRightAdapter extends RecyclerView.Adapter<TradingRightAdapter.ViewHolder> {
    private List<CityList.DistrictsBeanX.DistrictsBean> mDataset;
    private OnItemIntClickListener mOnItemIntClickListener;

    static class ViewHolder extends RecyclerView.ViewHolder {
        View tradingRightView;
        TextView tradingRightName;

        public ViewHolder(View view) {
            super(view);
            tradingRightView = view.findViewById(R.id.trading_right_view);
            tradingRightName = (TextView) view.findViewById(R.id.trading_right_name);
        }
    }

    public void setOnItemClickListener(OnItemIntClickListener onItemIntClickListener) {
        this.mOnItemIntClickListener = onItemIntClickListener;
    }

    public TradingRightAdapter(Context mContext, List<CityList.DistrictsBeanX.DistrictsBean> dataset) {
        this.mDataset = dataset;
    }

    @NonNull
    @Override
    public TradingRightAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trading_right_item, viewGroup, false);
        return new TradingRightAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int i) {

        // Uses the holder's layout position instead of i, both for the click and for the data
        // lookup. The value is captured once, so the listener reports the position as it was at
        // this bind.
        final int pos = holder.getLayoutPosition();

        holder.tradingRightView.setOnClickListener(v -> mOnItemIntClickListener.onItemIntClickListener(v, pos));

        holder.tradingRightName.setText(mDataset.get(pos).getName());

        // Checked rows get a colored background with white text at 0.8 alpha. Unchecked rows reset
        // to a white background with the darker text at 0.6, which also clears any styling left on
        // a recycled row.
        if (mDataset.get(pos).isCheck()) {
            holder.tradingRightView.setBackgroundColor(Color.parseColor("#ED90A3"));
            holder.tradingRightName.setTextColor(Color.WHITE);
            holder.tradingRightName.setAlpha(0.8f);
        } else {
            holder.tradingRightView.setBackgroundColor(Color.WHITE);
            holder.tradingRightName.setTextColor(Color.parseColor("#1d4060"));
            holder.tradingRightName.setAlpha(0.6f);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
