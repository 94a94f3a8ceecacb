/*
 * Builds each page of a looping ViewPager of demo videos as a rounded, padded image that shows the
 * item's cover over a play-icon background. Taps report the adapter's currentPosition to the
 * registered listener.
 */
package com.mellafen.android.ui.applyservice;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mellafen.android.R;
import com.mellafen.android.entity.DemoVideosEntity;

import java.util.ArrayList;

public class ImgAdapter extends LoopVPAdapter<DemoVideosEntity> {

	/**
	 * 初始化
	 */
	public ImgAdapter(Context c, ArrayList<DemoVideosEntity> datas, ViewPager viewpage) {
		super(c, datas, viewpage);
	}

	private LinearLayout.LayoutParams layoutParams;

	@Override
	protected View createItemView(DemoVideosEntity o) {

		// One layout params object is created on first use and shared by every page view.
		if (layoutParams == null) {
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		}

		ZQImageViewRoundOval iv = new ZQImageViewRoundOval(context);
		iv.setLayoutParams(layoutParams);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setType(1);
		iv.setPadding(20, 20, 20, 20);
		iv.setRoundRadius(20);
		iv.setBackgroundResource(R.drawable.ic_play);
		// currentPosition is read when the click happens, not when the view is built.
		iv.setOnClickListener(v -> mOnItemIntClickListener.onItemIntClickListener(v, currentPosition));
		// The cover URL is loaded through Glide into the padded view.
		ImageUtils.loadImage(context, o.getCover(), iv);
		return iv;
	}

}
