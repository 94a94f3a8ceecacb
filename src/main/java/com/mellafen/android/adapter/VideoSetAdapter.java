/*
 * Shows a list of VideoSetEntity items as cover tiles, where an item flagged isAddVideo acts as an
 * add tile instead of a video. Each bind looks up the item at the holder's layout position, sets
 * the click type and chooses the cover image. It also decides whether the play button and the
 * status badge show. Clicks report to the OnItemClickLitener with type 1 for the add tile and type
 * 2 for a video, so one callback can tell the two apart.
 */
package com.mellafen.android.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mellafen.android.R;
import com.mellafen.android.entity.VideoSetEntity;

import java.util.List;

/**
 * @Describe 视频设置适配器
 */

public class VideoSetAdapter extends RecyclerView.Adapter<VideoSetAdapter.ViewHolder> {
    private List<VideoSetEntity> mDataset;
    private OnItemClickLitener mOnItemClickLitener;

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView videoDelectImage;
        ImageView videoSetCover;
        View videoSetView;
        ImageView startImageBtn;

        public ViewHolder(View view) {
            super(view);
            videoDelectImage = (ImageView) view.findViewById(R.id.video_delect_image);
            videoSetCover = (ImageView) view.findViewById(R.id.video_set_cover);
            videoSetView = view.findViewById(R.id.video_set_view);
            startImageBtn = (ImageView) view.findViewById(R.id.start_image_btn);
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }

    private Context mContext;

    public VideoSetAdapter(Context mContext, List<VideoSetEntity> mDataset, String type) {
        super();
        this.mDataset = mDataset;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public VideoSetAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_set_item, viewGroup, false);
        return new VideoSetAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {
        final int pos = viewHolder.getLayoutPosition();

        // These Glide options apply only to the add tile's image: center crop, with the fallback
        // drawable shown while loading and on failure.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.address_list_bg_image)
                .error(R.drawable.address_list_bg_image);


        // Add tiles hide the play button and the badge. Video tiles must set both back to VISIBLE
        // below, because a recycled holder may have been an add tile.
        if (mDataset.get(pos).isAddVideo()) {
            viewHolder.videoSetView.setOnClickListener(view -> mOnItemClickLitener.OnItemClick(view, pos, 1));
            Glide.with(mContext.getApplicationContext()).asBitmap().load(R.drawable.add_video_image).apply(options).into(viewHolder.videoSetCover);
            viewHolder.startImageBtn.setVisibility(View.GONE);
            viewHolder.videoDelectImage.setVisibility(View.GONE);
        } else {
            viewHolder.startImageBtn.setVisibility(View.VISIBLE);
            viewHolder.videoSetView.setOnClickListener(view -> mOnItemClickLitener.OnItemClick(view, pos, 2));
            // Video covers come only from the bitmap held on the entity, not from Glide, with the
            // fallback drawable when that bitmap is null.
            if (mDataset.get(pos).getBitmap() != null)
                viewHolder.videoSetCover.setImageBitmap(mDataset.get(pos).getBitmap());
            else
                viewHolder.videoSetCover.setImageResource(R.drawable.address_list_bg_image);

            viewHolder.videoDelectImage.setVisibility(View.VISIBLE);
            // Status and is_def must be non-null here, since equals is called on them. Status "1"
            // shows the first badge whatever is_def is, and is_def "1" with status "2" shows the
            // other. Any other pair, such as is_def "0" with status "2", hides the badge.
            if (mDataset.get(pos).getStatus().equals("1"))//正在审核中
                viewHolder.videoDelectImage.setImageResource(R.drawable.shenhezhong);
            else if (mDataset.get(pos).getIs_def().equals("1") && mDataset.get(pos).getStatus().equals("2"))//审核通过
                viewHolder.videoDelectImage.setImageResource(R.drawable.fengmian);
            else
                viewHolder.videoDelectImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * type is 1 for the add tile and 2 for a video tile; position is the holder's layout position
     * at bind time.
     */
    public interface OnItemClickLitener {
        void OnItemClick(View view, int position, int type);
    }
}
