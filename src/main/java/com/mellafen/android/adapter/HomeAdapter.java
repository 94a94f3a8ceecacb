/*
 * Binds AboutHairMain categories into BaseQuickAdapter rows. It sets the category name and picks
 * one image source per row: an animated GIF if present, otherwise a static logo, otherwise the
 * bundled all_category drawable.
 */
package com.mellafen.android.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mellafen.android.R;
import com.mellafen.android.entity.AboutHairMain;

import java.util.List;

public class HomeAdapter extends BaseQuickAdapter<AboutHairMain, BaseViewHolder> {

    public HomeAdapter(int layoutResId, @Nullable List<AboutHairMain> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, AboutHairMain item) {
        // The placeholder and error drawables apply only to the logo and default branches; the GIF
        // branch does not use these options.
        RequestOptions aboutHairVarImgOptions = new RequestOptions().centerCrop().placeholder(R.drawable.round_preload).error(R.drawable.round_preload);
       String cate_logo = item.getCate_logo();
       String cate_gif = item.getCate_gif();
        ImageView title_avt = helper.getView(R.id.imageView);
        helper.setText(R.id.tvName,item.getCate_name());
        // TextUtils.isEmpty treats both null and an empty string as missing, so a blank GIF URL
        // falls through to the logo check.
        if(!TextUtils.isEmpty(cate_gif)){
            // RESOURCE disk caching stores the decoded result on disk rather than the raw source
            // data.
            Glide.with(mContext.getApplicationContext()).asGif().load(cate_gif).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(title_avt);
        }else if(!TextUtils.isEmpty(cate_logo)){ //如果没有
            Glide.with(mContext.getApplicationContext()).load(cate_logo).apply(aboutHairVarImgOptions).into(title_avt);
        }else{//默认图
            Glide.with(mContext.getApplicationContext()).load(R.drawable.all_category).apply(aboutHairVarImgOptions).into(title_avt);
        }
    }
}
