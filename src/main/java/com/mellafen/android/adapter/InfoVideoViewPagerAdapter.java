/*
 * Lists VideoEntity items through BaseQuickAdapter but shows at most three of them. convert sets
 * nothing on the row, so each row shows its layout as inflated.
 */
package com.mellafen.android.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mellafen.android.entity.VideoEntity;

import java.util.List;

public class InfoVideoViewPagerAdapter extends BaseQuickAdapter<VideoEntity, BaseViewHolder> {
    private String activityType;

    public InfoVideoViewPagerAdapter(int layoutResId, @Nullable List<VideoEntity> data,String activityType) {
        super(layoutResId, data);
        this.activityType = activityType;
    }

    @Override
    public int getItemCount() {
        // Caps the count: with five entries the base count is 5 and 3 is returned; with two
        // entries, 2 is returned unchanged.
        if (super.getItemCount() > 3) {
            return 3;
        } else {
            return super.getItemCount();
        }
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, VideoEntity item) {
    }


}
