/*
 * Binds a list of HeadImageEntity items to rows inflated from head_image_item, each showing a
 * circle-cropped avatar loaded by Glide and a nickname. The type passed to the constructor is
 * fixed for the adapter's life and decides which of two badge images every row shows. Taps on the
 * avatar go to the OnItemClickLitener set through setOnItemClickLitener, together with the row's
 * position.
 */
package com.mellafen.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mellafen.android.R;
import com.mellafen.android.entity.HeadImageEntity;

import java.util.List;

public class HeadImageAdapter extends RecyclerView.Adapter<HeadImageAdapter.ViewHolder> {
    private List<HeadImageEntity> mDataset;
    private Context mContext;
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * A value of 0 shows user_remen_image in every row; any other value shows user_bofang_image
     * instead.
     */
    private int type;
    public HeadImageAdapter(Context context, List<HeadImageEntity> dataset,int type) {
        mDataset = dataset;
        mContext = context;
        this.type = type;
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }

    @Override
    public HeadImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.head_image_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final HeadImageAdapter.ViewHolder holder, int position) {
        // The position is captured at bind time, and that value is what the click listener later
        // receives.
        final int pos = position;
        RequestOptions options = new RequestOptions().circleCrop();
        // Glide is given the application context, so the load is not tied to an activity's
        // lifecycle; circleCrop makes the avatar round whatever the source shape.
        Glide.with(mContext.getApplicationContext()).load(mDataset.get(pos).getHeadportrait()).apply(options).into(holder.headHmageShow);
        holder.call_user_name_head.setText(mDataset.get(pos).getNickname());
        // Both badges are set on every bind because rows are recycled; setting only one would
        // leave the other at the visibility from the previous item.
        if(type == 0){
            holder.user_remen_image.setVisibility(View.VISIBLE);
            holder.user_bofang_image.setVisibility(View.GONE);
        }else{
            holder.user_remen_image.setVisibility(View.GONE);
            holder.user_bofang_image.setVisibility(View.VISIBLE);
        }
        // Only the avatar image is clickable, not the whole row; setOnItemClickLitener must have
        // been called before a tap, since the listener is invoked directly.
        holder.headHmageShow.setOnClickListener(view -> {
                mOnItemClickLitener.OnItemClick(view, pos);
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {       //自定义的ViewHolder，持有每个Item的的所有界面元素
        View headImageView;
        TextView call_user_name_head;
        ImageView headHmageShow;
        ImageView user_remen_image,user_bofang_image;
        ViewHolder(View itemView) {
            super(itemView);
            headHmageShow = (ImageView)itemView.findViewById(R.id.head_image_show);
            headImageView = itemView.findViewById(R.id.head_image_view);
            call_user_name_head = (TextView)itemView.findViewById(R.id.call_user_name_head);
            user_remen_image = (ImageView)itemView.findViewById(R.id.user_remen_image);
            user_bofang_image = (ImageView)itemView.findViewById(R.id.user_bofang_image);
        }
    }
    public interface OnItemClickLitener {
        void OnItemClick(View view, int position);
    }
}
