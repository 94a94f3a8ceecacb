/*
 * Renders a list of CollectionEntity records as RecyclerView rows, each showing a profile photo,
 * nickname, age, gender badge, login time, distance and two counters. The caller owns the list
 * passed to the constructor, and a listener must be registered through setOnItemClickLitener
 * before rows are tapped, because every click handler set in onBindViewHolder calls it. Each click
 * carries a type code telling which part of the row was hit, so one callback serves the whole row,
 * the delete area, the talk button and the order button.
 */
package com.mellafen.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mellafen.android.R;
import com.mellafen.android.entity.CollectionEntity;
import com.mellafen.android.util.RoundImageViewMain;
import com.mellafen.android.widget.TextViewBg;

import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so the adapter sees the caller's later edits, but rows only
     * redraw after it is notified.
     */
    private List<CollectionEntity> mDataset;
    private Context mContext;
    /**
     * Stays null until setOnItemClickLitener runs.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public CollectionAdapter(Context mainActivity, List<CollectionEntity> listData) {

        this.mDataset = listData;
        this.mContext = mainActivity;

    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvNickname;
        RoundImageViewMain headImg;
        LinearLayout llSex;
        ImageView ivSex;
        TextView tvAge;
        TextView tvBrowseNum, tvFocusNum;
        TextView tvDistance;
        TextView tvLoginTime;
        TextViewBg tvTalk;
        TextView tvAnotherOrder;
        LinearLayout llRightDelete;
        RelativeLayout rlCollection;

        /**
         * Looks up each child view once per inflated row, so later binds reuse the fields instead
         * of searching the view tree again.
         */
        ViewHolder(View v) {
            super(v);
            tvNickname = v.findViewById(R.id.tvNickname);
            headImg = v.findViewById(R.id.headImg);
            llSex = v.findViewById(R.id.llSex);
            ivSex = v.findViewById(R.id.ivSex);
            tvAge = v.findViewById(R.id.tvAge);
            llRightDelete = v.findViewById(R.id.llRightDelete);
            tvAnotherOrder = v.findViewById(R.id.tvAnotherOrder);
            tvTalk = v.findViewById(R.id.tvTalk);
            tvFocusNum = v.findViewById(R.id.tvFocusNum);
            tvBrowseNum = v.findViewById(R.id.tvBrowseNum);
            tvDistance = v.findViewById(R.id.tvDistance);
            tvLoginTime = v.findViewById(R.id.tvLoginTime);
            rlCollection = v.findViewById(R.id.rlCollection);
        }

    }


    // Create new views (invoked by the layout manager)
    @Override
    public CollectionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.collection_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The index is captured when the row is bound, and the listeners keep reporting it until
        // the row is rebound, so the adapter must be notified after the list is reordered for
        // callbacks to stay in step.
        final int pos = holder.getLayoutPosition();
        // Type codes follow the view they are attached to: 0 for the whole row, 1 for the delete
        // area, 2 for the talk button, 3 for the order button.
        holder.rlCollection.setOnClickListener(v -> mOnItemClickLitener.OnItemClick(v, pos, 0));
        holder.llRightDelete.setOnClickListener(v -> mOnItemClickLitener.OnItemClick(v, pos, 1));
        holder.tvTalk.setOnClickListener(v -> mOnItemClickLitener.OnItemClick(v, pos, 2));
        holder.tvAnotherOrder.setOnClickListener(v -> mOnItemClickLitener.OnItemClick(v, pos, 3));

        holder.tvNickname.setText(mDataset.get(pos).getNickname());
        Glide.with(mContext.getApplicationContext()).load(mDataset.get(pos).getHeadportrait()).into(holder.headImg);
        holder.tvAge.setText(mDataset.get(pos).getAge());
        holder.tvLoginTime.setText(mDataset.get(pos).getLogin_time());
        holder.tvDistance.setText(mDataset.get(pos).getCollect_distance());
        // Both counters are shown as a fixed label prefix followed by the raw value, joined as
        // text.
        holder.tvBrowseNum.setText("浏览量：" + mDataset.get(pos).getBrowse_num());
        holder.tvFocusNum.setText("关注量：" + mDataset.get(pos).getCollect_num());

        // Gender 1 gets the man drawable and a selected badge background; any other value,
        // including 0, gets the woman drawable and clears the selected state that a recycled row
        // may still carry.
        if (mDataset.get(pos).getGender() == 1) {
            holder.ivSex.setImageResource(R.drawable.man_bg);
            holder.llSex.setSelected(true);
        } else {
            holder.ivSex.setImageResource(R.drawable.woman_bg);
            holder.llSex.setSelected(false);
        }

        // Relation 0 hides the talk button with GONE, so it takes no space; any other value shows
        // it again, so a recycled row never keeps the previous row's state.
        if (mDataset.get(pos).getRelation() == 0) {
            holder.tvTalk.setVisibility(View.GONE);
        } else {
            holder.tvTalk.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // Reads the live size of the shared list each time the layout manager asks.
        return mDataset.size();
    }

    /**
     * The position is the bind-time index, and the type is one of the four codes set in
     * onBindViewHolder.
     */
    public interface OnItemClickLitener {
        void OnItemClick(View view, int position, int type);
    }

}
