package com.mellafen.android.ui.personalcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mellafen.android.R;
import com.mellafen.android.entity.FeedbackEntity;
import com.mellafen.android.ui.base.BaseActivity;

import org.xutils.view.annotation.ViewInject;

public class ShowImageActivity extends BaseActivity{

	/**
	 * Shows a picked photo (its file) or an image URL full screen; with a request code above 0 the
	 * caller gets the result. A type of 0 or more is the photo's index in the caller's list: the
	 * preview then offers its removal and answers result 123 with that index in "type".
	 */
	public static void openActivity(Context context, FeedbackEntity entity, String imageUrl, int type, int requestCode) {
		Intent intent = new Intent(context, ShowImageActivity.class);
		intent.putExtra("imageUrl", entity != null && entity.getmFile() != null ? entity.getmFile().getPath() : imageUrl);
		intent.putExtra("type", type);
		if (requestCode > 0 && context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			context.startActivity(intent);
		}
	}

	@ViewInject(R.id.show_images_btn)
	private ImageView showImagesBtn;
	@ViewInject(R.id.show_image_delete)
	private TextView showImageDelete;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_show_image;
	}

	@Override
	protected void initView() {
		// The placeholder shows while loading, and the default head image shows if the load fails.
		RequestOptions option = new RequestOptions()
				.fitCenter()
				.placeholder(R.drawable.address_list_bg_image)
				.error(R.drawable.default_head_image_man);
		Glide.with(getApplicationContext()).load(getIntent().getStringExtra("imageUrl")).apply(option).into(showImagesBtn);
		showImageDelete.setVisibility(getIntent().getIntExtra("type", -1) < 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListener() {
		// Tapping the image closes the viewer.
		showImagesBtn.setOnClickListener(view -> {
			finish();
		});
		showImageDelete.setOnClickListener(view -> {
			setResult(123, new Intent().putExtra("type", getIntent().getIntExtra("type", -1)));
			finish();
		});
	}
}
