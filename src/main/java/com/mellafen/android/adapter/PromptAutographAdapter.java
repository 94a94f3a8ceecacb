/*
 * Lists PromptAutographEntity comments as tags and highlights the one whose position equals
 * checked. setCheck stores a new position and rebinds every row. onBindViewHolder gives the
 * matching row the checked background, white text and full opacity, and every other row the plain
 * background, black text and 0.8 alpha. Taps only report the position to OnItemClickLitener, so
 * the highlight changes only through setCheck.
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
import com.mellafen.android.entity.PromptAutographEntity;

import java.util.List;

public class PromptAutographAdapter extends RecyclerView.Adapter<PromptAutographAdapter.ViewHolder> {
    private List<PromptAutographEntity> mDataset;
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }

    public PromptAutographAdapter(Context context, List<PromptAutographEntity> list) {
        mDataset = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.prompt_autograph_item, parent,
                false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Uses the holder's layout position rather than the position parameter, and captures it
        // for the click lambda.
        int mPosition = holder.getLayoutPosition();
        holder.moneyItemView.setOnClickListener(v -> mOnItemClickLitener.OnItemClick(v, mPosition));
        holder.moneyItemText.setText(mDataset.get(mPosition).getComment());
        if (checked == mPosition) {
            holder.moneyItemText.setBackgroundResource(R.drawable.select_ask_tag_bg_checked);
            holder.moneyItemText.setTextColor(Color.WHITE);
            holder.moneyItemText.setAlpha(1.0f);
        } else {
            holder.moneyItemText.setBackgroundResource(R.drawable.prompt_autograph_bg_check);
            holder.moneyItemText.setTextColor(Color.BLACK);
            holder.moneyItemText.setAlpha(0.8f);
        }

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * -1 means no tag is selected, because no row position can match it.
     */
    private int checked = -1;

    public void setCheck(int checked) {
        this.checked = checked;
        // Rebinds all rows, so both the old and the new selected tag are restyled.
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView moneyItemText;
        View moneyItemView;


        ViewHolder(View view) {
            super(view);
            moneyItemText = (TextView) view.findViewById(R.id.money_item_text);
            moneyItemView = view.findViewById(R.id.money_item_view);
        }
    }

    public interface OnItemClickLitener {
        void OnItemClick(View view, int position);
    }
}
