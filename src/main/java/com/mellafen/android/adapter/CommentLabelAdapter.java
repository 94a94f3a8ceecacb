/*
 * Shows a grid of selectable tag labels, three to a row, from a list of TagsBean items. Each bind
 * sets the label's margins from its column, its text, and a selected or faded look from the item's
 * check flag. Taps are forwarded with the item's index to the OnItemIntClickListener set through
 * setOnItemClickListener, which must be set before any label is tapped. The adapter itself never
 * changes the check flag.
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

public class CommentLabelAdapter extends RecyclerView.Adapter<CommentLabelAdapter.ViewHolder> {

    private List<TagsBean> mDataset;
    private Context context;
    /**
     * Null until setOnItemClickListener is called.
     */
    private OnItemIntClickListener mOnItemIntClickListener;

    public CommentLabelAdapter(Context context, List<TagsBean> listData) {

        this.mDataset = listData;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemIntClickListener onItemClickListener) {

        this.mOnItemIntClickListener = onItemClickListener;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvLabel;

        ViewHolder(View v) {
            super(v);
            tvLabel = v.findViewById(R.id.tvLabel);

        }

    }


    // Create new views (invoked by the layout manager)
    @Override
    public CommentLabelAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_evaluate_label, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Bind-time index, used to read the item and also handed to the listener.
        final int pos = holder.getLayoutPosition();

        int leftMargin = 0;
        int rightMargin = 0;
        int bottomMargin = 7;
        int topMargin = 7;

        // three labels per row: outer labels get a wider outside margin
        int remider = position % 3;
        // Example: position 7 leaves remainder 1, giving margins of 3 and 3. Position 9 leaves 0,
        // giving 5 on the left and 3 on the right.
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

        // New params are built on every bind, so a recycled label never keeps the margins of
        // another column.
        LinearLayout.LayoutParams params = Util.getLayoutParams(context, 22, 3, 1, leftMargin, topMargin,
                rightMargin, bottomMargin, Util.dp2px(24));
        holder.tvLabel.setLayoutParams(params);
        holder.tvLabel.setOnClickListener(v -> mOnItemIntClickListener.onItemIntClickListener(v, pos));

        holder.tvLabel.setText(mDataset.get(pos).getContent());
        // Checked labels are drawn selected with opaque white text at full opacity, and unchecked
        // ones with opaque black text at 60% opacity. Both branches set all three properties, so a
        // recycled view is fully reset.
        if (mDataset.get(pos).isIs_check()) {
            holder.tvLabel.setSelected(true);
            holder.tvLabel.setTextColor(0xFFFFFFFF);
            holder.tvLabel.setAlpha(1);
        } else {
            holder.tvLabel.setSelected(false);
            holder.tvLabel.setTextColor(0xFF000000);
            holder.tvLabel.setAlpha((float) 0.6);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
