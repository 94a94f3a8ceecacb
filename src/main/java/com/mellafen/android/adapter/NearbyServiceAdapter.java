/*
 * Fills NearbyServiceEntity cards. The head image is sized from the screen width, the nickname
 * gets a 0.5f stroke, and the distance is formatted by Util.getFormatDistance and joined to the
 * login time with a middle dot. The heart icon follows collect_status, llCollect taps are
 * registered as child clicks, and the head image is loaded with CenterCrop followed by a
 * CornerTransform built from the image view's own context.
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

public class NearbyServiceAdapter extends BaseQuickAdapter<NearbyServiceEntity, BaseViewHolder> {
    public NearbyServiceAdapter(int layoutResId, @Nullable List<NearbyServiceEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, NearbyServiceEntity item) {
        ImageView ivHead = helper.getView(R.id.ivHead);
        TextViewStroke textViewStroke = helper.getView(R.id.nickname);
        textViewStroke.setStrokeWidth(0.5f);
        setViewWidth(ivHead);
        helper.setText(R.id.nickname, item.getNickname());
        helper.setText(R.id.distance, Util.getFormatDistance(item.getDistance()) + "·" + item.getLogin_time());
        helper.setText(R.id.tvWatchNum, item.getBrowse_num());
        helper.setText(R.id.tvCollectNum, item.getCollect_num());
        // Both branches set the icon, so a recycled row never keeps the previous item's heart; any
        // status other than 1 shows it unselected.
        if (item.getCollect_status() == 1) {
            helper.setImageResource(R.id.ivCollect, R.drawable.home_heart_selected);
        } else {
            helper.setImageResource(R.id.ivCollect, R.drawable.home_heart_select);
        }
        helper.addOnClickListener(R.id.llCollect);
        CornerTransform transformation = new CornerTransform(ivHead.getContext(), Util.dp2px(10));
        transformation.setExceptCorner(false, false, true, true);
        // CenterCrop runs first, and the corner transform is then applied to the cropped result.
        Glide.with(mContext.getApplicationContext())
                .load(item.getHead_image_url())
                .transform(new CenterCrop(),transformation)
                .into(ivHead);
    }

    private void setViewWidth(ImageView ivHead) {
        int screenWidth = Util.getScreenWidth(mContext);
        // With a 1440px screen and dp2px(30) returning 90, the width is (1440-90)/2 = 675px and
        // the height is 675*1.3 = 877.5, which the int cast truncates to 877.
        int imgWidth = (screenWidth - Util.dp2px(15+15))/2;
        int imgHeight = (int) (imgWidth*1.3f);
        // Fresh RelativeLayout params replace any size or rules ivHead had from the item layout.
        ivHead.setLayoutParams(new RelativeLayout.LayoutParams(imgWidth,imgHeight));
        LogUtils.i("高度："+imgHeight);
    }

}
