/*
 * Binds GoldAgentEntity items into two-column cards through BaseQuickAdapter, using a layout
 * resource supplied by the caller. Each card gets a computed width, the agent's name, three
 * percentage figures and a head image loaded by Glide. Taps on the order icon are registered as
 * child clicks, which go to the child click listener set on the adapter.
 */
package com.mellafen.android.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mellafen.android.R;
import com.mellafen.android.entity.GoldAgentEntity;
import com.mellafen.android.util.Util;

import java.util.List;

public class GoldAgentAdapter extends BaseQuickAdapter<GoldAgentEntity, BaseViewHolder> {
    public GoldAgentAdapter(int layoutResId, @Nullable List<GoldAgentEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, GoldAgentEntity item) {
        ImageView imageView = helper.getView(R.id.imageView);
        LinearLayout llWhiteBg = helper.getView(R.id.llWhiteBg);
        LinearLayout llAgent = helper.getView(R.id.llAgent);
        helper.addOnClickListener(R.id.ivOrder);

        // two cards per row
        int screenWidth = Util.getScreenWidth(mContext);
        // Example: a screen 1080 px wide, with Util.dp2px(30) returning 90, gives (1080 - 90) / 2
        // = 495 px per card; integer division drops any odd pixel.
        int width = (screenWidth - Util.dp2px(30)) / 2;
        llWhiteBg.setLayoutParams(new LinearLayout.LayoutParams(
                width,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        helper.setText(R.id.tvName, item.getNickname());

        // Null or empty values show 0%; otherwise a percent sign is appended to the raw string, so
        // "85" shows 85%.
        String order_pass_rate = TextUtils.isEmpty(item.getFinish_order()) ? "0%" : item.getFinish_order() + "%";
        helper.setText(R.id.orderPassRate, order_pass_rate);
        String get_order_rate = TextUtils.isEmpty(item.getApply_order()) ? "0%" : item.getApply_order() + "%";
        helper.setText(R.id.getOrderRate, get_order_rate);
        String acclaimRate = TextUtils.isEmpty(item.getGood_evaluate()) ? "0%" : item.getGood_evaluate() + "%";
        helper.setText(R.id.acclaimRate, acclaimRate);

        Glide.with(mContext.getApplicationContext()).load(item.getHead_image_url())
                .apply(getGlideOption())
                .into(imageView);

    }

    /**
     * A fresh options object is built for every bind, and the same drawable serves as both
     * placeholder and error image.
     */
    private RequestOptions getGlideOption() {
        return new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.round_preload)
                .error(R.drawable.round_preload);
    }
}
