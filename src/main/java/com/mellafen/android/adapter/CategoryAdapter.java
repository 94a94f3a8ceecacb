/*
 * Shows AboutHairMain categories as rounded logo images with names. The logos load through Glide,
 * with the launcher icon as placeholder and error image. Taps on a row's category view report its
 * position to the registered OnItemIntClickListener.
 */
package com.mellafen.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mellafen.android.R;
import com.mellafen.android.entity.AboutHairMain;
import io.rong.callkit.newface.OnItemIntClickListener;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 类目 适配器
 */

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    /**
     * Read live on every bind and count, so the adapter must be notified after the list changes.
     */
    private List<AboutHairMain> mDataset;
    private Context mContext;

    public CategoryAdapter(Context context, List<AboutHairMain> mDataset) {
        this.mDataset = mDataset;
        this.mContext = context;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View categoryView;
        RoundedImageView categoryImage;
        TextView categoryName;

        ViewHolder(View view) {
            super(view);
            categoryView = view.findViewById(R.id.category_view);
            categoryImage = (RoundedImageView) view.findViewById(R.id.main_category_item_image);
            categoryName = (TextView) view.findViewById(R.id.main_category_item_name);
        }
    }

    /**
     * Needs to be set before any tap, because the click lambda calls it without a null check.
     */
    private OnItemIntClickListener mOnItemIntClickListener;

    public void setOnItemClickListener(OnItemIntClickListener onItemClickListener) {
        this.mOnItemIntClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_category_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The index reported to the listener is the position of this bind.
        holder.categoryView.setOnClickListener(v -> mOnItemIntClickListener.onItemIntClickListener(v, position));
        holder.categoryName.setText(mDataset.get(position).getCate_name());
        // The launcher icon fills the image while the logo loads and stays if the load fails.
        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher);
        Glide.with(mContext)
                .load(mDataset.get(position).getCate_logo())
                .apply(options)
                .into(holder.categoryImage);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
