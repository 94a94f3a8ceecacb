/*
 * Sizes each video cover from the screen width, then loads it with Glide using a center crop and
 * rounded corners. convert recomputes the cover's width, height and bottom margin on every bind.
 * It then loads from the photo URL, or falls back to the entity's bitmap when the URL is empty.
 */
package com.mellafen.android.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mellafen.android.R;
import com.mellafen.android.entity.VideoEntity;
import com.mellafen.android.util.CornerTransform;
import com.mellafen.android.util.Util;

import io.rong.callkit.newface.utils.LogUtils;

import java.util.List;

public class SearchResultVideoAdapter extends BaseQuickAdapter<VideoEntity, BaseViewHolder> {
    /**
     * The fraction of the screen width used for the cover's width.
     */
    private double scale = 0.6586666666666666;
    /**
     * Multiplies the width to get the height.
     */
    private double widthHeightScale = 1.777327935222672;

    public SearchResultVideoAdapter(int layoutResId, @Nullable List<VideoEntity> data) {
        super(layoutResId, data);

    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, VideoEntity item) {
        ImageView ivVideoCover = helper.getView(R.id.ivVideoCover);
        //重置封面大小
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivVideoCover.getLayoutParams();

        // On a 1000 px wide screen, the width is (int) 658.67 = 658 and the height is (int)
        // (658.67 * 1.7773) = 1170, because the height is computed from the unrounded width.
        params.width = (int) (Util.getScreenWidth(ivVideoCover.getContext()) * scale);
        params.height = (int) (Util.getScreenWidth(ivVideoCover.getContext()) * scale * widthHeightScale);

        LogUtils.i("width:" + params.width + ",height:" + params.height);
        // Adds a 10dp bottom margin to the cover.
        params.setMargins(0,0,0,Util.dp2px(10));
        // Passes a corner radius of 4dp to CornerTransform.
        CornerTransform transformation = new CornerTransform(ivVideoCover.getContext(), Util.dp2px(4));
        transformation.setExceptCorner(false, false, false, false);
        String url = item.getPhoto_url();
        // A null or empty URL makes the load use the entity's bitmap.
        if(TextUtils.isEmpty(url)){
            // mContext is the context field inherited from BaseQuickAdapter.
            Glide.with(mContext.getApplicationContext()).load(item.getBitmap())
                    .transform(new CenterCrop(), transformation)
                    .into(ivVideoCover);
        }else{
            Glide.with(mContext.getApplicationContext()).load(url)
                    .transform(new CenterCrop(), transformation)
                    .into(ivVideoCover);
        }


    }
}
