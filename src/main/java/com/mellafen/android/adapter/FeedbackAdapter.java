/*
 * Shows a row of image thumbnails for feedback, where an entry flagged as the add slot shows a
 * fixed add picture instead of a file. Each tap is passed with its bound index to the listener set
 * by setOnItemClickLitener, which must be set before tapping. The caller tells from the item
 * whether the add slot or a picture was hit.
 */
package com.mellafen.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mellafen.android.R;
import com.mellafen.android.entity.FeedbackEntity;

import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.ViewHolder> {

    private List<FeedbackEntity> mDataset;
    private Context mContext;
    private OnItemClickLitener mOnItemClickLitener;

    public FeedbackAdapter(Context context, List<FeedbackEntity> listData) {
        this.mDataset = listData;
        this.mContext = context;
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView headHmageShow;

        ViewHolder(View v) {
            super(v);
            headHmageShow = v.findViewById(R.id.feedback_show_image);
        }

    }


    @Override
    public FeedbackAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feedback_image_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final int pos = holder.getLayoutPosition();
        // The add-slot flag wins over any file on the item; otherwise Glide loads whatever
        // getmFile returns. Loading with the application context ties the request to the app's
        // lifecycle rather than to the hosting screen's.
        if (mDataset.get(pos).isAddImg()) {
            Glide.with(mContext.getApplicationContext()).load(R.drawable.add_video_image).into(holder.headHmageShow);
        } else {
            Glide.with(mContext.getApplicationContext()).load(mDataset.get(pos).getmFile())
                    .into(holder.headHmageShow);
        }
        // Reports the bind-time index, which stays fixed until the row is rebound.
        holder.headHmageShow.setOnClickListener(v -> mOnItemClickLitener.OnItemClick(v, pos));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface OnItemClickLitener {
        void OnItemClick(View view, int position);
    }

}
