/*
 * Binds CollectionEntity items into two-column cards. The head image is sized from the screen
 * width, and the nickname, collect distance with login time, view count and collect count are
 * filled in. The heart is always shown as selected, and taps on llCollect are registered as child
 * clicks for the adapter's child-click listener. The head image goes through CenterCrop and then
 * GlideRoundTransform with a value of 5.
 */
package com.mellafen.android.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mellafen.android.R;
import com.mellafen.android.entity.CollectionEntity;
import com.mellafen.android.util.GlideRoundTransform;
import com.mellafen.android.util.Util;

import io.rong.callkit.newface.utils.LogUtils;

import java.util.List;

/**
 * 我的收藏列表
 */

public class MyCollectAdapter extends BaseQuickAdapter<CollectionEntity, BaseViewHolder> {
    public MyCollectAdapter(int layoutResId, @Nullable List<CollectionEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CollectionEntity item) {
        setViewWidth(helper);
        helper.setText(R.id.nickname, item.getNickname());
        helper.setText(R.id.distance, item.getCollect_distance() + "·" + item.getLogin_time());
        // The concatenation makes the value a String, so setText receives text rather than
        // something read as a resource id.
        helper.setText(R.id.tvWatchNum, item.getBrowse_num()+"");
        helper.setText(R.id.tvCollectNum, item.getCollect_num());
        // No status is read from the item here, so every row gets the selected heart.
        helper.setImageResource(R.id.ivCollect, R.drawable.home_heart_selected);
        helper.addOnClickListener(R.id.llCollect);
        Glide.with(mContext.getApplicationContext())
                .load(item.getHeadportrait())
                .transform(new CenterCrop(),new GlideRoundTransform(mContext,5))
                .into((ImageView) helper.getView(R.id.ivHead));

    }

 private void setViewWidth(BaseViewHolder helper) {
     ImageView ivHead = helper.getView(R.id.ivHead);
     int screenWidth = Util.getScreenWidth(mContext);
     // This is the same half-screen, 1.3 aspect sizing used by the other card adapters; the 15+15
     // dp is subtracted before halving.
     int imgWidth = (screenWidth - Util.dp2px(15+15))/2;
     int imgHeight = (int) (imgWidth*1.3f);
     ivHead.setLayoutParams(new RelativeLayout.LayoutParams(imgWidth,imgHeight));
     LogUtils.i("高度："+imgHeight);
 }
}
