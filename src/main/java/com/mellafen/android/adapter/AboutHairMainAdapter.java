/*
 * Lists AboutHairMain categories in a RecyclerView, where a header card with an image may lead and
 * the other rows show an image, a name and a comment text. activityType decides the first row:
 * when it is 3, every row, row 0 included, uses the content layout; otherwise row 0 uses the
 * header layout. getItemViewType hands the position to onCreateViewHolder as the view type.
 * onBindViewHolder repeats the same position-and-activityType test, so the holder it casts matches
 * the layout created for that row. Taps go to the one registered OnItemClickLitener, with type 1
 * for the header and 3 for content rows.
 */
package com.mellafen.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mellafen.android.R;
import com.mellafen.android.entity.AboutHairMain;

import java.util.List;

/**
 * AboutHairMain 适配器
 */

public class AboutHairMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list, read directly on every bind and count, so changes show only after the adapter
     * is notified.
     */
    private List<AboutHairMain> list_data;
    private LayoutInflater inflater;
    private Context context;
    private int activityType;

    public AboutHairMainAdapter(List<AboutHairMain> list_data, Context context, int activityType) {
        this.list_data = list_data;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.activityType = activityType;
    }

    /**
     * Row tap callback; the type argument tells the header (1) from a content row (3).
     */
    public interface OnItemClickLitener {
        void OnItemClick(View view, int position, int type);
    }

    /**
     * Must be set before any row is tapped, since both click lambdas call it without a null check.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // viewType equals the position (see getItemViewType), so only row 0 can get the header
        // layout, and never when activityType is 3.
        if (viewType == 0 && activityType!=3) {
            View view_head = inflater.inflate(R.layout.item_about_hair_head, parent, false);
            viewHolder = new gViewHolder(view_head);
        } else {
            View view_content = inflater.inflate(R.layout.item_about_hair_content, parent, false);
            viewHolder = new tViewHolder(view_content);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Same test as in onCreateViewHolder; if the two ever differ, the cast below throws
        // ClassCastException.
        if (position == 0&& activityType!=3) {
            final gViewHolder tempHolder = (gViewHolder) holder;

            tempHolder.headCardView.setOnClickListener(view -> {
                mOnItemClickLitener.OnItemClick(tempHolder.itemView, position, 1);
            });
            // The header image has no placeholder; the default head image appears only if the load
            // fails.
            RequestOptions options = new RequestOptions().centerCrop().error(R.drawable.default_head_image);
            Glide.with(context)
                    .load(list_data.get(position).getCate_logo())
                    .apply(options)
                    .into(tempHolder.headImage);
        } else {
            final tViewHolder tempHolder = (tViewHolder) holder;
            // Content images show the same drawable while loading and on failure.
            RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.type_head_images).error(R.drawable.type_head_images);
            Glide.with(context)
                    .load(list_data.get(position).getCate_logo())
                    .apply(options)
                    .into(tempHolder.contentImage);
            tempHolder.contentView.setOnClickListener(view -> {
                mOnItemClickLitener.OnItemClick(tempHolder.itemView, position,3);
            });
            tempHolder.contentName.setText(list_data.get(position).getCate_name());
            tempHolder.contentSummary.setText(list_data.get(position).getCate_comment());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position becomes its own view type, so a holder is only reused for the same
        // position; it also lets onCreateViewHolder pick out row 0.
        return position;
    }

    @Override
    public int getItemCount() {
        return list_data.size();
    }

    /**
     * Holder for the header layout used by row 0.
     */
    class gViewHolder extends RecyclerView.ViewHolder {
        CardView headCardView;
        ImageView headImage;
        @SuppressLint("WrongViewCast")
        gViewHolder(View view) {
            super(view);
            headCardView = (CardView) view.findViewById(R.id.item_about_head_view);
            headImage = (ImageView) view.findViewById(R.id.item_about_head_image);
        }
    }
    /**
     * Holder for content rows, which are all rows when activityType is 3.
     */
    class tViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout contentView;
        ImageView contentImage;
        TextView contentName;
        TextView contentSummary;
        @SuppressLint("WrongViewCast")
        public tViewHolder(View view) {
            super(view);
            contentView = (RelativeLayout) view.findViewById(R.id.item_about_content_view);
            contentImage = (ImageView) view.findViewById(R.id.item_about_content_image);
            contentName = (TextView) view.findViewById(R.id.item_about_content_name);
            contentSummary = (TextView) view.findViewById(R.id.item_about_content_summary);
        }
    }
}
