/*
 * Binds a two-level category list. Header items show the group name and its image, and child items
 * show the category name and logo from the wrapped AboutHairMain. Both images load through Glide
 * with the application context and fall back to a default drawable while loading and on failure.
 */
package com.mellafen.android.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mellafen.android.R;
import com.mellafen.android.entity.AboutHairMain;
import com.mellafen.android.entity.CategorySectionEntity;

import java.util.List;

public class AllCategoryAdapter extends BaseSectionQuickAdapter<CategorySectionEntity, BaseViewHolder> {
    public AllCategoryAdapter(int layoutResId, int sectionHeadResId, List<CategorySectionEntity> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, final CategorySectionEntity item) {
        helper.setText(R.id.tvGroup,item.header);
        // Header images fall back to cate_label, while child rows use a different default
        // drawable.
        Glide.with(mContext.getApplicationContext())
                .load(item.getImgUrl())
                .placeholder(R.drawable.cate_label)
                .error(R.drawable.cate_label).into((ImageView) helper.getView(R.id.ivGroup));
    }

    @Override
    protected void convert(BaseViewHolder helper, CategorySectionEntity item) {
        final AboutHairMain entity = item.t;
        helper.setText(R.id.tvChild,entity.getCate_name());
        ImageView imageView = helper.getView(R.id.ivChild);
        Glide.with(mContext.getApplicationContext())
                .load(entity.getCate_logo())
                .placeholder(R.drawable.address_list_bg_image)
                .error(R.drawable.address_list_bg_image).into(imageView);
    }
}
