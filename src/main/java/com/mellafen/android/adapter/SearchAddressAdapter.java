/*
 * Lists BusinessListData search results with a name, an address and, when a location is saved, the
 * distance to each result. Every bind reads the saved location through AppSPUtils, and when it is
 * empty the distance view is hidden. A tap reports the row's layout position to the listener given
 * to setOnItemClickListener.
 */
package com.mellafen.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.app.App;
import com.mellafen.android.entity.BusinessListData;
import com.mellafen.android.util.Util;

import io.rong.callkit.newface.OnItemIntClickListener;
import io.rong.callkit.newface.utils.AppSPUtils;

import java.util.List;

public class SearchAddressAdapter extends RecyclerView.Adapter<SearchAddressAdapter.ViewHolder> {
    private List<BusinessListData> mDataset;
    /**
     * Must be set before a row is tapped, because the click lambda calls it without a check.
     */
    private OnItemIntClickListener mOnItemIntClickListener;

    public void setOnItemClickListener(OnItemIntClickListener onItemIntClickListener) {
        this.mOnItemIntClickListener = onItemIntClickListener;
    }

    public SearchAddressAdapter(Context context, List<BusinessListData> list) {
        mDataset = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_search_item, parent,
                false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Uses the layout position and captures it for the click lambda.
        int mPosition = holder.getLayoutPosition();
        holder.searchView.setOnClickListener(v -> mOnItemIntClickListener.onItemIntClickListener(v, mPosition));
        holder.searchName.setText(mDataset.get(mPosition).getName());
        holder.searchAddress.setText(mDataset.get(mPosition).getAddress());
        // TextUtils.isEmpty treats both null and "" as empty, so either one hides the distance.
        if (!TextUtils.isEmpty(AppSPUtils.getLoc(App.getContext()))) {
            holder.searchRange.setVisibility(View.VISIBLE);
            // The saved location is read a second time, passed to Util.getDistance with the
            // result's location, and "km" is appended to whatever that returns.
            holder.searchRange.setText(Util.getDistance(AppSPUtils.getLoc(App.getContext()), mDataset.get(mPosition).getLocation())+"km");
        } else {
            // Hidden so a recycled row never shows a stale distance.
            holder.searchRange.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View searchView;
        TextView searchName;
        TextView searchAddress;
        TextView searchRange;

        ViewHolder(View view) {
            super(view);
            searchView = view.findViewById(R.id.search_view);
            searchName = (TextView) view.findViewById(R.id.search_name);
            searchAddress = (TextView) view.findViewById(R.id.search_address);
            searchRange = (TextView) view.findViewById(R.id.search_range);
        }
    }
}
