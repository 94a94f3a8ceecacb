/*
 * Shows AccordeValuateEntity.LvBean labels in a three-column grid of selectable chips with
 * scrolling text. Each bind sets a chip's margins from its column and its text from getContent.
 * Its color, alpha and selected state come from isIs_check. Taps report the holder's layout
 * position to the OnItemIntClickListener given through setOnItemClickListener, and a check flag
 * changed in the shared list shows only after that item is rebound.
 */
package com.mellafen.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.util.Util;

import com.mellafen.android.entity.AccordeValuateEntity;
import io.rong.callkit.newface.OnItemIntClickListener;

import java.util.List;

public class VideoSimilarityLabelAdapter extends RecyclerView.Adapter<VideoSimilarityLabelAdapter.ViewHolder> {
    private List<AccordeValuateEntity.LvBean> mDataset;
    private OnItemIntClickListener mOnItemIntClickListener;

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvLabel;

        public ViewHolder(View view) {
            super(view);
            tvLabel = (TextView) view.findViewById(R.id.tvLabel);
        }

    }

    public void setOnItemClickListener(OnItemIntClickListener onItemIntClickListener) {
        this.mOnItemIntClickListener = onItemIntClickListener;
    }

    private Context context;

    public VideoSimilarityLabelAdapter(Context context, List<AccordeValuateEntity.LvBean> dataset) {
        this.mDataset = dataset;
        this.context = context;
    }

    @NonNull
    @Override
    public VideoSimilarityLabelAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_evaluate_label, viewGroup, false);
        return new VideoSimilarityLabelAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        int position = holder.getLayoutPosition();
        int leftMargin = 0;
        int topMargin = 7;
        int rightMargin = 0;

        int bottomMargin = 7;
        // The column comes from the bound index modulo 3. The outer columns get a margin of 5 on
        // their outer side and 3 on the inner side. For example, index 4 gives column 1, so left 3
        // and right 3, and every chip gets top and bottom margins of 7.
        switch (i%3) {
            case 0:
                leftMargin = 5;
                rightMargin = 3;
                break;
            case 1:
                leftMargin = 3;
                rightMargin = 3;
                break;
            case 2:
                leftMargin = 3;
                rightMargin = 5;
                break;
        }
        // The margins go to Util.getLayoutParams with the fixed values 22, 3 and 1 and a last
        // value of 24 dp converted by Util.dp2px. The result replaces the label's params on every
        // bind.
        ViewGroup.MarginLayoutParams margin = Util.getLayoutParams(context, 22, 3, 1, leftMargin, topMargin, rightMargin, bottomMargin, Util.dp2px(24));

        holder.tvLabel.setLayoutParams(margin);
        holder.tvLabel.setOnClickListener(v -> mOnItemIntClickListener.onItemIntClickListener(v, position));
        holder.tvLabel.setText(mDataset.get(position).getContent());
        // Must run before the check branch. setTextMarquee selects the view, then the branch sets
        // the selected state again, so only checked labels stay selected and keep the marquee
        // scrolling.
        setTextMarquee(holder.tvLabel);
        if (mDataset.get(position).isIs_check()){
            holder.tvLabel.setSelected(true);
            holder.tvLabel.setTextColor(Color.WHITE);
            holder.tvLabel.setAlpha(1f);
        } else {
            holder.tvLabel.setSelected(false);
            holder.tvLabel.setTextColor(Color.BLACK);
            holder.tvLabel.setAlpha(0.6f);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Turns on single-line marquee scrolling for the given view; a null view is ignored.
     */
    private void setTextMarquee(TextView textView) {
        if (textView != null) {
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);//设置走动的文字内容水平滚动显示
            textView.setSingleLine(true);//表示文本内容只占一行
            textView.setSelected(true);//必须要获得焦点并得到选择器才行，所以我们给textView设置选择器
        }
    }
}
