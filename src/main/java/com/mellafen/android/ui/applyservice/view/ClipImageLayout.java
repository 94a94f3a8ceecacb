/*
 * Stacks a zoomable image view under a crop border view, both filling the layout, and keeps their
 * horizontal padding equal so the image and frame match. setBackImage and clip are handed straight
 * to the image view.
 */
package com.mellafen.android.ui.applyservice.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

public class ClipImageLayout extends RelativeLayout
{

	private ClipZoomImageView mZoomImageView;
	private ClipImageBorderView mClipImageView;

	/**
	 * 这里的padding_horizontal单位为dp
	 */
	private int mHorizontalPadding = 0;
	/**
	 * True until the first setBackImage call, so the first image skips initScales.
	 */
	private boolean isOne=true;
	

	public ClipImageLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mZoomImageView = new ClipZoomImageView(context);
		mClipImageView = new ClipImageBorderView(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The image view is added before the border view, so the border draws on top of the image.
		this.addView(mZoomImageView, lp);
		this.addView(mClipImageView, lp);
		// 计算padding的px
		mHorizontalPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mHorizontalPadding, getResources()
						.getDisplayMetrics());
		mZoomImageView.setHorizontalPadding(mHorizontalPadding);
		mClipImageView.setHorizontalPadding(mHorizontalPadding);
	}

	/**
	 * 设置截图区域的padding
	 */
	public void setHorizontalPadding(int mHorizontalPadding)
	{
		// The value is stored and forwarded as given, with no dp-to-px conversion like the one in
		// the constructor.
		this.mHorizontalPadding = mHorizontalPadding;
		mZoomImageView.setHorizontalPadding(mHorizontalPadding);
		mClipImageView.setHorizontalPadding(mHorizontalPadding);
	}

	
	
	/**
	 * 设置待裁剪的图片
	 */
	public void setBackImage(Bitmap bitmap)
	{
		// Every image after the first resets the zoom scales before it is set.
		if (!isOne) {
			mZoomImageView.initScales();
		}else {
		   isOne=false;
	  	}
		mZoomImageView.setImageBitmap(bitmap);
	}

	/**
	 * 裁切图片
	 */
	public Bitmap clip()
	{
		return mZoomImageView.clip();
	}

}
