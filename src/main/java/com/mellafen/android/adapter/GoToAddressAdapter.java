/*
 * Lists businesses from BusinessListData items as rows with name, picture, rating, average price,
 * address and distance from the user. Distance comes from Util.getDistance between the location
 * read through AppSPUtils and the item's location, so it reflects whatever location was last
 * stored there. Row taps go with the bound index to the listener set through
 * setOnItemClickListener, which must be set before rows are tapped.
 */
package com.mellafen.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mellafen.android.R;
import com.mellafen.android.entity.BusinessListData;
import com.mellafen.android.util.Util;

import io.rong.callkit.newface.OnItemIntClickListener;
import io.rong.callkit.newface.utils.AppSPUtils;

import java.util.List;

public class GoToAddressAdapter extends RecyclerView.Adapter<GoToAddressAdapter.ViewHolder> {

    private List<BusinessListData> mDataset;
    private Context mContext;
    private OnItemIntClickListener mOnItemIntClickListener;

    public GoToAddressAdapter(Context context, List<BusinessListData> listData) {
        this.mDataset = listData;
        this.mContext = context;
    }

    public void setOnItemClickListener(OnItemIntClickListener onItemClickListener) {
        this.mOnItemIntClickListener = onItemClickListener;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView businessItemName;
        View businessItemView;
        ImageView businessItemImage;
        TextView businessItemGrade;
        TextView meanPrice;
        TextView businessItemRange;
        TextView businessItemAddress;

        ViewHolder(View v) {
            super(v);
            businessItemName = v.findViewById(R.id.business_item_name);
            businessItemView = v.findViewById(R.id.business_item_view);
            businessItemImage = v.findViewById(R.id.business_item_image);
            businessItemGrade = v.findViewById(R.id.business_item_grade);
            meanPrice = v.findViewById(R.id.mean_price);
            businessItemRange = v.findViewById(R.id.business_item_range);
            businessItemAddress = v.findViewById(R.id.business_item_address);
        }

    }

    // Create new views (invoked by the layout manager)
    @Override
    public GoToAddressAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.goto_address_item, parent, false);

        return new ViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Bind-time index, used both for reading the data and for the click callback.
        final int pos = holder.getLayoutPosition();

        holder.businessItemView.setOnClickListener(v -> {
            mOnItemIntClickListener.onItemIntClickListener(v, pos);
        });

        holder.businessItemName.setText(mDataset.get(pos).getName());
        // Placeholder and error use the same drawable, so the row shows it while the image loads
        // and after a failed load.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.address_list_bg_image)
                .error(R.drawable.address_list_bg_image);
        Glide.with(mContext.getApplicationContext()).load(mDataset.get(pos).getUrl()).apply(options).into(holder.businessItemImage);

        // A null or empty rating shows a fixed default of 3.0 with the rating suffix. Otherwise
        // the suffix is appended to the raw string, so "4.5" shows as 4.5 followed by the suffix.
        if (TextUtils.isEmpty(mDataset.get(pos).getRating())) {
            holder.businessItemGrade.setText("3.0分");
        } else {
            holder.businessItemGrade.setText(mDataset.get(pos).getRating() + "分");
        }
        // An empty or null cost shows a dash after the label instead of a number.
        if (TextUtils.isEmpty(mDataset.get(pos).getCost())) {
            holder.meanPrice.setText("人均：-");
        } else {
            // The cost string is parsed as a double and cast to int, which drops the fraction:
            // "58.9" shows 58 after the yen sign from the HTML entity. A non-numeric cost throws
            // NumberFormatException and stops the bind.
            holder.meanPrice.setText("人均：" + Html.fromHtml("&yen") + (int) Double.parseDouble(mDataset.get(pos).getCost()));
        }
        holder.businessItemAddress.setText(mDataset.get(pos).getAddress());
        // The km suffix is appended to whatever Util.getDistance returns.
        holder.businessItemRange.setText(Util.getDistance(AppSPUtils.getLoc(mContext),
                mDataset.get(pos).getLocation()) + "km");
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
