/*
 * Shows a row of head images with names and forwards each tap to an OnItemIntClickListener,
 * together with the bound position. Each entry's isShow flag decides how headportrait is read.
 * When true, it is an integer drawable id. When false, it is a path or URL loaded by Glide, and
 * the video icon is shown.
 */
package com.mellafen.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mellafen.android.R;
import com.mellafen.android.entity.HeadImageEntity;
import io.rong.callkit.newface.OnItemIntClickListener;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class MainHeadAdapter extends RecyclerView.Adapter<MainHeadAdapter.ViewHolder> {
    private Context mContext;
    private List<HeadImageEntity> mDataset;

    /**
     * Must be set before a head is tapped, because the click lambda calls it directly.
     */
    private OnItemIntClickListener onItemIntClickListener;

    public void setOnItemClickListener(OnItemIntClickListener onItemIntClickListener) {
        this.onItemIntClickListener = onItemIntClickListener;
    }

    public MainHeadAdapter(Context context, List<HeadImageEntity> myDataset) {
        this.mDataset = myDataset;
        this.mContext = context;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View headsView;
        TextView circleLabel;
        RoundedImageView headImage;
        TextView nameText;
        ImageView videoImage;

        ViewHolder(View v) {
            super(v);
            headsView = v.findViewById(R.id.heads_view);
            circleLabel = v.findViewById(R.id.yuanquan);
            headImage = v.findViewById(R.id.main_head_item_image);
            nameText = v.findViewById(R.id.main_head_item_image_name);
            videoImage = v.findViewById(R.id.shipin_images);
        }
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_heads_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * 绑定ViewHolder
     */
    @Override
    public void onBindViewHolder(MainHeadAdapter.ViewHolder viewHolder, final int i) {
        // 设置点击事件通知上一层
        viewHolder.headsView.setOnClickListener(view -> onItemIntClickListener.onItemIntClickListener(view, i));

        // Any exception while reading or setting the nickname leaves the name empty rather than
        // ending the bind.
        try {
            if (!TextUtils.isEmpty(mDataset.get(i).getNickname())) {
                viewHolder.nameText.setText(mDataset.get(i).getNickname());
            } else {
                viewHolder.nameText.setText("");
            }
        } catch (Exception e) {
            viewHolder.nameText.setText("");
        }

        // When isShow is true, headportrait must hold a decimal resource id, since
        // Integer.parseInt throws NumberFormatException for anything else.
        if (mDataset.get(i).isShow()) {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher);
            Glide.with(mContext)
                    .load(Integer.parseInt(mDataset.get(i).getHeadportrait()))
                    .apply(options)
                    .into(viewHolder.headImage);
            viewHolder.videoImage.setVisibility(View.GONE);
        } else {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher);
            Glide.with(mContext)
                    .load(mDataset.get(i).getHeadportrait())
                    .apply(options)
                    .into(viewHolder.headImage);
            viewHolder.videoImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取列表数量
     */
    @Override
    public int getItemCount() {
        // The count follows the list passed to the constructor, read directly.
        return mDataset.size();
    }
}
