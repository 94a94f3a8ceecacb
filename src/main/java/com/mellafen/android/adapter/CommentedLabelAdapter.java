/*
 * Displays a read-only set of TagsBean labels, three per row, always in the selected look. It uses
 * the same column margin scheme as the editable label grid, but with no top margin, a smaller
 * bottom margin, and no click handlers on the labels.
 */
package com.mellafen.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.util.Util;

import io.rong.callkit.newface.OnItemIntClickListener;
import io.rong.callkit.newface.TagsBean;

import java.util.List;

public class CommentedLabelAdapter extends RecyclerView.Adapter<CommentedLabelAdapter.ViewHolder> {

    /**
     * Held by reference; the constructor does not keep its context, so binding takes the context
     * from the row's own view.
     */
    private List<TagsBean> mDataset;

    public CommentedLabelAdapter(Context context, List<TagsBean> listData) {

        this.mDataset = listData;
    }

    public void setOnItemClickListener(OnItemIntClickListener onItemClickListener) {

    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCommentLabel;

        ViewHolder(View v) {
            super(v);
            tvCommentLabel = v.findViewById(R.id.tvCommentLabel);
        }

    }


    @Override
    public CommentedLabelAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dialog_order_comment, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final int pos = holder.getLayoutPosition();

        int leftMargin = 0;
        int rightMargin = 0;
        int bottomMargin = 3;
        int topMargin = 0;

        // three labels per row: outer labels get a wider outside margin
        int remider = position % 3;
        // Example: position 5 leaves remainder 2, giving left 3 and right 5. Position 3 leaves 0,
        // giving left 5 and right 3.
        switch (remider) {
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

        // Params are rebuilt on each bind, so margins follow the row's current column after
        // recycling.
        LinearLayout.LayoutParams params = Util.getLayoutParams(holder.tvCommentLabel.getContext(), 42, 3, 1,
                leftMargin, topMargin, rightMargin, bottomMargin, Util.dp2px(24));
        holder.tvCommentLabel.setLayoutParams(params);

        holder.tvCommentLabel.setText(mDataset.get(pos).getContent());
        // Every label is forced to selected, opaque white and full opacity, whatever the item's
        // check flag says.
        holder.tvCommentLabel.setSelected(true);
        holder.tvCommentLabel.setTextColor(0xFFFFFFFF);
        holder.tvCommentLabel.setAlpha(1);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
