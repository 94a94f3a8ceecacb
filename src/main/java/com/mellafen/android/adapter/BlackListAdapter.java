/*
 * Shows blacklisted users as rows with an avatar, a nickname and a delete button. A tap on delete
 * passes the button view and the row index to the listener set through setOnItemClickListener.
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
import com.mellafen.android.entity.BlackListEntity;
import com.mellafen.android.util.RoundImageViewMain;

import io.rong.callkit.newface.OnItemIntClickListener;

import java.util.List;

public class BlackListAdapter extends RecyclerView.Adapter<BlackListAdapter.ViewHolder> {
    private List<BlackListEntity>  mDataset;
    private Context mContext;
    /**
     * Receives the delete button view and the row index; it must be set before any tap, because
     * the lambda calls it directly.
     */
    private OnItemIntClickListener mOnItemIntClickListener;

    public BlackListAdapter(Context context, List<BlackListEntity> myDataset) {
        mDataset = myDataset;
        this.mContext = context;
    }

    public void setOnItemClickListener(OnItemIntClickListener onItemIntClickListener) {
        mOnItemIntClickListener = onItemIntClickListener;
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView blackDeleteBtn;
        RoundImageViewMain blackHeadView;
        TextView blackTextName;

        ViewHolder(View view) {
            super(view);
            blackDeleteBtn = view.findViewById(R.id.black_delete_btn);
            blackHeadView = view.findViewById(R.id.black_head_view);
            blackTextName = view.findViewById(R.id.black_text_name);
        }
    }

    @Override
    public BlackListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.black_list_item, parent, false);
        return new BlackListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BlackListAdapter.ViewHolder holder, int position) {
        //头像加载图片项目
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.default_man_head_image)
                .error(R.drawable.default_man_head_image);
        // The layout position read at bind time is the index the delete lambda reports, and it is
        // also the index used to read the row.
        final int pos = holder.getLayoutPosition();
        holder.blackDeleteBtn.setOnClickListener(v -> mOnItemIntClickListener.onItemIntClickListener(v, pos));
        holder.blackTextName.setText(mDataset.get(pos).getNickname());
        // The avatar is center-cropped and uses the man default both as placeholder and on load
        // error, whatever the user's gender.
        Glide.with(mContext.getApplicationContext()).load((mDataset.get(pos).getHeadportrait())).apply(requestOptions).into(holder.blackHeadView);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
