/*
 * Shows local videos as square thumbnails sized three to a row, each with its duration and a
 * selection mark. Each bind reads the Video at the holder's layout position, sizes the thumbnail
 * from the screen width, loads it from the file path with Glide and picks the select icon from
 * isSelect. Clicks go to the OnItemClickLitener with type 1 for the thumbnail and type 2 for the
 * select icon. A change to isSelect in the shared list shows only after that item is rebound.
 */
package com.mellafen.android.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mellafen.android.R;
import com.mellafen.android.ui.imchat.Video;
import com.mellafen.android.util.Util;

import java.io.File;
import java.util.List;

/**
 * @Describe: 视频录制选择中间具体的视频item
 */

public class VideoSelectAdapter extends RecyclerView.Adapter<VideoSelectAdapter.ViewHolder> {
    private List<Video> mDataset;
    private OnItemClickLitener mOnItemClickLitener;

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView simpleDraweeView;
        TextView text_duration;
        ImageView select_image;

        public ViewHolder(View view) {
            super(view);
            simpleDraweeView = (ImageView) view.findViewById(R.id.simpleDraweeView);
            text_duration = (TextView) view.findViewById(R.id.text_duration);
            select_image = (ImageView) view.findViewById(R.id.select_image);
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }

    private Context mContext;

    public VideoSelectAdapter(Context mContext, List<Video> mDataset) {
        super();
        this.mDataset = mDataset;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public VideoSelectAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_select_video_item, viewGroup, false);
        return new VideoSelectAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {
        // The position is read once from the holder and captured by both click lambdas, so both
        // report the index as it was at this bind.
        final int pos = viewHolder.getLayoutPosition();

        viewHolder.simpleDraweeView.setOnClickListener(view -> mOnItemClickLitener.OnItemClick(view, pos, 1));
        viewHolder.select_image.setOnClickListener(view -> mOnItemClickLitener.OnItemClick(view, pos, 2));
        // The duration is divided by 1000 before Util.getTime formats it; for example, 65000 is
        // passed on as 65.
        viewHolder.text_duration.setText(Util.getTime(mDataset.get(pos).getDuration() / 1000));

        // Gives the side of a square cell; for example, a reported width of 1080 gives (1080 - 3)
        // / 3 = 359 pixels per side.
        int screen = (Util.getScreenWidth(mContext) - 3) / 3;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screen, screen);
        viewHolder.simpleDraweeView.setLayoutParams(params);
        Glide.with(mContext.getApplicationContext()).load(Uri.fromFile(new File(mDataset.get(pos).getPath()))).into(viewHolder.simpleDraweeView);
        if (mDataset.get(pos).isSelect()){
            viewHolder.select_image.setImageResource(R.drawable.icon_image_select);
        }else {
            viewHolder.select_image.setImageResource(R.drawable.icon_image_un_select);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Callback for taps on a cell: position is the bound index, and type is 1 for the thumbnail or
     * 2 for the select icon.
     */
    public interface OnItemClickLitener {
        void OnItemClick(View view, int position, int type);
    }
}
