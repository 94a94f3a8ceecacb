/*
 * Shows RecommendEntity profiles, each with an avatar loaded through Glide, a nickname, height and
 * weight, an age badge coloured by gender and a recommendation reason. The constructor keeps the
 * list and the context, and onBindViewHolder fills a cached ViewHolder from the entity at the
 * bound position. A tap calls OnItemClickLitener with the view, the position and a type, which is
 * always 0 here.
 */
package com.mellafen.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mellafen.android.R;
import com.mellafen.android.entity.RecommendEntity;
import com.mellafen.android.util.RoundImageViewMain;

import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.ViewHolder> {
    private List<RecommendEntity> mDataset;
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * Kept only to get the application context for Glide loads.
     */
    private Context mContext;
    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }

    public RecommendAdapter(Context context, List<RecommendEntity> list) {
        mDataset = list;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_list_item, parent,
                false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Captures the bind-time position, and the type is fixed at 0.
        holder.recommend_view.setOnClickListener(v -> mOnItemClickLitener.OnItemClick(v, position, 0));
        // A height of 170 and a weight of 55 display as "170cm·55kg".
        holder.kuanggao.setText(mDataset.get(position).getHeight() + "cm" +"·"+mDataset.get(position).getWeight()+"kg");
        holder.recommend_name.setText(mDataset.get(position).getNickname());
        // Loading through the application context keeps the request independent of any single
        // activity's lifecycle.
        Glide.with(mContext.getApplicationContext())
                .load(mDataset.get(position).getHeadportrait())
                .into(holder.recommend_head);
        // Gender 1 gets the man background and icon, and any other value gets the woman ones; the
        // age text is set the same way in both branches.
        if (mDataset.get(position).getGender() == 1) {
            holder.service_sex_bg.setBackgroundResource(R.drawable.incite_age_bg_man);
            holder.service_sex_image.setImageResource(R.drawable.man_bg);
            holder.service_sex.setText(mDataset.get(position).getAge());
        } else {
            holder.service_sex_bg.setBackgroundResource(R.drawable.incite_age_bg_woman);
            holder.service_sex_image.setImageResource(R.drawable.woman_bg);
            holder.service_sex.setText(mDataset.get(position).getAge());
        }
        // The reason is shown after a fixed label prefix.
        holder.recommend_reason.setText("推荐理由:"+mDataset.get(position).getRecommend_reason());
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Caches the row's views so binding does no lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View recommend_view;
        RoundImageViewMain recommend_head;
        LinearLayout service_sex_bg;
        ImageView service_sex_image;
        TextView service_sex;
        TextView recommend_name;
        TextView kuanggao;
        TextView recommend_reason;
        ViewHolder(View view) {
            super(view);
            recommend_view = view.findViewById(R.id.recommend_view);
            recommend_head = (RoundImageViewMain) view.findViewById(R.id.recommend_head);
            service_sex_bg = (LinearLayout) view.findViewById(R.id.service_sex_bg);
            service_sex_image = (ImageView) view.findViewById(R.id.service_sex_image);
            service_sex = (TextView) view.findViewById(R.id.service_sex);
            recommend_name = (TextView) view.findViewById(R.id.recommend_name);
            kuanggao = (TextView) view.findViewById(R.id.kuanggao);
            recommend_reason = (TextView) view.findViewById(R.id.recommend_reason);


        }
    }

    /**
     * The third argument lets the listener tell kinds of tap apart; this adapter always passes 0.
     */
    public interface OnItemClickLitener {
        void OnItemClick(View view, int position, int type);
    }
}
