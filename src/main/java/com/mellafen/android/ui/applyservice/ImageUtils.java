package com.mellafen.android.ui.applyservice;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Every overload skips the load when imageView is null. The overload is chosen by the type of the
 * first argument, which is the scope Glide.with uses for the request.
 */
public class ImageUtils {

	/**
	 * 使用Glide显示ImageView
	 * @param activity 内容
	 * @param url 地址
	 * @param imageView 显示ImageView
	 */
	public static void loadImage(Context activity, String url, ImageView imageView) {
		if (imageView != null) {
			Glide.with(activity).load(url).into(imageView);
		}
	}


	/**
	 * 使用Glide显示ImageView
	 * @param activity 内容
	 * @param url 地址
	 * @param imageView 显示ImageView
	 */
	public static void loadImage(Activity activity, String url, ImageView imageView) {
		if (imageView != null) {
			Glide.with(activity).load(url).into(imageView);
		}
	}


	/**
	 * 使用Glide显示ImageView
	 * @param f fragment
	 * @param url 地址
	 * @param imageView 显示ImageView
	 */
	public static void loadImage(Fragment f, String url, ImageView imageView) {
		if (imageView != null) {
			// Glide.with(Fragment) ties the request to the fragment's lifecycle rather than the
			// activity's.
			Glide.with(f).load(url).into(imageView);
		}
	}


	/**
	 * 使用Glide显示ImageView
	 * @param activity 内容
	 * @param picResId 图片资源id
	 * @param imageView 显示ImageView
	 */
	public static void loadImage(Activity activity, int picResId, ImageView imageView) {
		if (imageView != null) {
			Glide.with(activity).load(picResId).into(imageView);
		}
	}

}
