/*
 * Fills each NearbyServiceEntity card. It sizes the head image from the screen width and sets the
 * stroked nickname, city with login time, view and collect counts, and a heart icon chosen from
 * the collect status. Taps on llCollect are registered as child clicks, so they reach
 * BaseQuickAdapter's child-click listener instead of the row click. The head image is loaded
 * through Glide with CenterCrop followed by a CornerTransform.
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
import com.mellafen.android.entity.NearbyServiceEntity;
import com.mellafen.android.util.CornerTransform;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.TextViewStroke;

import io.rong.callkit.newface.utils.LogUtils;

import java.util.List;

public class HotRecommendAdapter extends BaseQuickAdapter<NearbyServiceEntity, BaseViewHolder> {
    public HotRecommendAdapter(int layoutResId, @Nullable List<NearbyServiceEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, NearbyServiceEntity item) {
        setViewWidth(helper);
        TextViewStroke textViewStroke = helper.getView(R.id.nickname);
        textViewStroke.setStrokeWidth(0.5f);
        helper.setText(R.id.nickname, item.getNickname());
        helper.setText(R.id.distance, item.getCity() + "·" + item.getLogin_time());
        helper.setText(R.id.tvWatchNum, item.getBrowse_num());
        helper.setText(R.id.tvCollectNum, item.getCollect_num());
        // Any collect_status other than 1 shows the unselected heart. Both branches set the icon,
        // so a recycled row does not keep the previous item's state.
        if (item.getCollect_status() == 1) {
            helper.setImageResource(R.id.ivCollect, R.drawable.home_heart_selected);
        } else {
            helper.setImageResource(R.id.ivCollect, R.drawable.home_heart_select);
        }
        helper.addOnClickListener(R.id.llCollect);
        CornerTransform transformation = new CornerTransform(mContext, Util.dp2px(10));
        transformation.setExceptCorner(false, false, true, true);
        // Transformations run in the given order, so the corners are applied to the already
        // center-cropped bitmap.
        Glide.with(mContext.getApplicationContext())
                .load(item.getHead_image_url())
                .transform(new CenterCrop(), transformation)
                .into((ImageView) helper.getView(R.id.ivHead));
    }

    private void setViewWidth(BaseViewHolder helper) {
        ImageView ivHead = helper.getView(R.id.ivHead);
        int screenWidth = Util.getScreenWidth(mContext);
        // Two columns after 15dp+15dp of spacing: with a 1080px screen and dp2px(30) returning 90,
        // the width is (1080-90)/2 = 495px and the height is 495*1.3 = 643.5, truncated to 643.
        int imgWidth = (screenWidth - Util.dp2px(15+15))/2;
        int imgHeight = (int) (imgWidth*1.3f);
        // New RelativeLayout params replace whatever width, height and rules ivHead had from its
        // layout XML.
        ivHead.setLayoutParams(new RelativeLayout.LayoutParams(imgWidth,imgHeight));
        LogUtils.i("高度："+imgHeight);
    }
}
