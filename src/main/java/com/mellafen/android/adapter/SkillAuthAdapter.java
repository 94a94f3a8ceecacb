/*
 * Fills a list of SkillAuthLevelEntity items through BaseQuickAdapter, each into the tv text view
 * of the layout id given to the constructor. convert sets the level text and mirrors isSelect()
 * into the view's selected state. It also gives the view alternating margins by adapter position.
 */
package com.mellafen.android.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mellafen.android.R;
import com.mellafen.android.entity.SkillAuthLevelEntity;
import com.mellafen.android.util.Util;

import java.util.List;

public class SkillAuthAdapter extends BaseQuickAdapter<SkillAuthLevelEntity, BaseViewHolder> {
    public SkillAuthAdapter(int layoutResId, @Nullable List<SkillAuthLevelEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, SkillAuthLevelEntity item) {
        TextView itemView = helper.getView(R.id.tv);
        //边距动态设置start
        int start = 0;
        int end = 0;
        // Even positions get start 10 and end 5, and odd ones get 5 and 10. NO_POSITION (-1) gives
        // -1 % 2 == -1, so both margins stay 0.
        if (helper.getAdapterPosition() % 2 == 0) {
            start = 10;
            end = 5;
        } else if (helper.getAdapterPosition() % 2 == 1) {
            start = 5;
            end = 10;
        }
        //边距动态设置end
        itemView.setLayoutParams(Util.getLayoutParams(mContext, 30, 2, 1.0f, start, 10, end , 0, RelativeLayout.LayoutParams.WRAP_CONTENT));
        helper.setText(R.id.tv,item.getSkillLevel());
        itemView.setSelected(item.isSelect());
    }
}
