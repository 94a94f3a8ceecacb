/*
 * Shows a strip of filter thumbnails from VideoSetEntity items and reports taps with the item's
 * position. Each thumbnail comes from the first available source: a remote photo URL loaded by
 * Glide, then an in-memory bitmap, then a fixed placeholder drawable. The click listener comes
 * from setOnItemClickListener and must be set before any tap.
 */
package com.mellafen.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mellafen.android.R;
import com.mellafen.android.entity.VideoSetEntity;

import io.rong.callkit.newface.OnItemIntClickListener;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    /**
     * Held by reference; the constructor does not keep its context, so binding uses each row
     * view's context.
     */
    private List<VideoSetEntity> mDataset;
    private OnItemIntClickListener mOnItemIntClickListener;

    public FilterAdapter(Context context, List<VideoSetEntity> listData) {
        this.mDataset = listData;
    }

    public void setOnItemClickListener(OnItemIntClickListener onItemClickListener) {
        this.mOnItemIntClickListener = onItemClickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        View filterView;
        ImageView filterShowImage;

        ViewHolder(View v) {
            super(v);
            filterView = v.findViewById(R.id.filter_view);
            filterShowImage = v.findViewById(R.id.filter_show_image);
        }

    }

    @Override
    public FilterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The lambda keeps the position given at bind time until the row is rebound.
        holder.filterView.setOnClickListener(v -> mOnItemIntClickListener.onItemIntClickListener(v, position));
        // A null or empty URL falls through to the bitmap check, so an item with both a URL and a
        // bitmap shows the URL image.
        if (!TextUtils.isEmpty(mDataset.get(position).getPhoto_url())) {
            Glide.with(holder.filterView.getContext().getApplicationContext()).load(mDataset.get(position).getPhoto_url())
                    .into(holder.filterShowImage);
        } else if (mDataset.get(position).getBitmap() != null) {
            holder.filterShowImage.setImageBitmap(mDataset.get(position).getBitmap());
        } else {
            // Setting the placeholder explicitly clears any image left over from a recycled row.
            holder.filterShowImage.setImageResource(R.drawable.add_video_image);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Asks the RecyclerView to rebind every row.
     */
    public void setCheck(int position) {
        notifyDataSetChanged();
    }
}
