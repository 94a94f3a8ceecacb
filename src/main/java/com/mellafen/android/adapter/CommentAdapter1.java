/*
 * Displays TagsBean contents as tag texts, all drawn in the checked style whatever each bean's
 * check flag holds. onBindViewHolder attaches no click handler to the rows.
 */
package com.mellafen.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellafen.android.R;
import io.rong.callkit.newface.TagsBean;
import io.rong.callkit.newface.OnItemIntClickListener;

import java.util.List;

public class CommentAdapter1 extends RecyclerView.Adapter<CommentAdapter1.ViewHolder> {
    /**
     * Only each bean's content is read from this list.
     */
    private List<TagsBean> mDataset;
    private Context mContext;

    public CommentAdapter1(Context context, List<TagsBean> mDataset) {
        this.mDataset = mDataset;
        this.mContext = context;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View moneyItemView;
        TextView moneyItemText;

        ViewHolder(View view) {
            super(view);
            moneyItemView = view.findViewById(R.id.money_item_view);
            moneyItemText = (TextView) view.findViewById(R.id.money_item_text);
        }
    }

    private OnItemIntClickListener mOnItemIntClickListener;

    public void setOnItemClickListener(OnItemIntClickListener onItemClickListener) {
        this.mOnItemIntClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_money_dialog_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The index comes from the holder's layout position rather than the position argument.
        final int mPosition = holder.getLayoutPosition();
        holder.moneyItemText.setText(mDataset.get(mPosition).getContent());
        // The style is fixed: every row gets the checked background, white text and full opacity.
        holder.moneyItemText.setBackgroundResource(R.drawable.select_ask_tag_bg_checked);
        holder.moneyItemText.setTextColor(Color.WHITE);
        holder.moneyItemText.setAlpha((float)1);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
