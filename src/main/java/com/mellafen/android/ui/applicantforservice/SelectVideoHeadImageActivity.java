/*
 * Lets the user pick and crop a cover image from a video, then uploads it and passes the result
 * back. initView shows the video's cover frame in the crop view and asks the video info reader for
 * a strip of sampled frames, which arrive through sampleProcess; tapping a frame swaps the crop
 * background. The done button crops the image, writes it as a JPEG and uploads it. mType then
 * decides whether the returned id goes back to the caller, is saved as the user's head portrait,
 * or is passed on to BasicInformationActivity.
 */
package com.mellafen.android.ui.applicantforservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.mellafen.android.R;
import com.mellafen.android.app.App;
import com.mellafen.android.entity.TCVideoFileInfo;
import com.mellafen.android.ui.applicantforservice.editor.TCVideoEditerAdapter;
import com.mellafen.android.ui.applyservice.view.ClipImageLayout;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.OnGetBitmapListener;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**  选择封面图 */
@SuppressLint("Registered")
public class SelectVideoHeadImageActivity extends BaseActivity implements OnGetBitmapListener, TXVideoEditer.TXVideoPreviewListener, TXVideoInfoReader.OnSampleProgrocess {
	private ClipImageLayout image;
	private TCVideoFileInfo mTCVideoFileInfo;
	private RecyclerView mRecyclerView;
	private TCVideoEditerAdapter mAdapter;
	private TXVideoInfoReader mTXVideoInfoReader;
	private Bitmap mBitmap;
	private Button rightBtn;
	/**
	 * mType comes from the "type" extra and is 200 when that extra is absent. Types 400 and 600
	 * read the video path from the "url" extra; every other type reads it from the serialized
	 * "single_video" file info.
	 */
	private int mType= 200,mCurrentIndex=0;

	@Override
	@SuppressLint("HandlerLeak")
	protected int getContentViewId() {
		return R.layout.activity_video_select_image;
	}

	/**
	 * Confirms abandoning the screen: only the positive button sets result 300 and closes, while
	 * the negative button just dismisses the dialog.
	 */
	private void showDialog(){
		AlertDialog dialog =new AlertDialog.Builder(this).setTitle("提示").setMessage("你确定放弃本次操作？").setPositiveButton("确定", (di, which) -> {
			setResult(300);
			finish();
		}).setNegativeButton("取消", (di, which) -> {

		}).create();
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
	}

	@Override
	protected void initView() {
		init("头像",true);
		mType = getIntent().getIntExtra("type",200);
		mRecyclerView = (RecyclerView) findView(R.id.recycler_views);
		image = (ClipImageLayout) findView(R.id.imageView1);
		mAdapter = new TCVideoEditerAdapter(getApplicationContext());
		mRecyclerView.setAdapter(mAdapter);

		// The lambda's bitmap parameter shadows the field, so the field is assigned through the
		// outer instance; the clicked frame becomes the new crop background.
		mAdapter.setOnItemClickListener((view, mBitmap) -> {
			SelectVideoHeadImageActivity.this.mBitmap = mBitmap;
			image.setBackImage(mBitmap);
		});

		LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(getApplicationContext());
		mLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(mLayoutManager1);

		// 获取视频帧图列表
		if (mType==400 || mType ==600){
			// The cover frame is shown at once, and Util.THUMB_COUNT sampled frames are then
			// requested with this activity as listener, so they are delivered through
			// sampleProcess.
			TXVideoEditConstants.TXVideoInfo mTXVideoInfo =TXVideoInfoReader.getInstance().getVideoFileInfo(getIntent().getStringExtra("url"));
			if (mTXVideoInfoReader == null) {
				mTXVideoInfoReader = TXVideoInfoReader.getInstance();
			}
			mBitmap = mTXVideoInfo.coverImage;
			image.setBackImage(mBitmap);
			mTXVideoInfoReader.getSampleImages(Util.THUMB_COUNT, getIntent().getStringExtra("url"), this);
		}else {
			// Any type other than 400 or 600 needs the "single_video" extra; its file path feeds
			// both the cover frame and the sampling.
			mTCVideoFileInfo = (TCVideoFileInfo) getIntent().getSerializableExtra("single_video");
			TXVideoEditConstants.TXVideoInfo mTXVideoInfo =TXVideoInfoReader.getInstance().getVideoFileInfo(mTCVideoFileInfo.getFilePath());
			LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
			mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			mRecyclerView.setLayoutManager(mLayoutManager);
			if (mTXVideoInfoReader == null) {
				mTXVideoInfoReader = TXVideoInfoReader.getInstance();
			}
			mBitmap = mTXVideoInfo.coverImage;
			image.setBackImage(mBitmap);
			mTXVideoInfoReader.getSampleImages(Util.THUMB_COUNT, mTCVideoFileInfo.getFilePath(), this);
		}

		rightBtn=findViewById(R.id.right_btn);
		rightBtn.setText("完成");
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("选择封面图");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("选择封面图");
		MobclickAgent.onResume(this);
	}


	@Override
	protected void initListener() {
		// Cropping, JPEG encoding and the file write run on a new thread rather than the main
		// thread. The crop is always written to the same thumbnail.jpg in a NewFace folder on
		// external storage, replacing any earlier one. Its path then goes to getBitmap, which
		// starts the upload. A write failure before that point is only printed, so no upload
		// starts and the screen stays as it was.
		rightBtn.setOnClickListener(view -> {
			new Thread (() -> {
				String imagDir = Environment.getExternalStorageDirectory() + File.separator + "NewFace" + File.separator;
				File dir = new File(imagDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File fileImag = new File(dir, "thumbnail.jpg");
				try {
					FileOutputStream out = new FileOutputStream(fileImag);
					mBitmap = image.clip();
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					getBitmap(fileImag.getAbsolutePath());
					out.flush();
					out.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}).start();
		});
	}

	@Override
	public void sampleProcess(int i, Bitmap bitmap) {
		Log.i("LJL",i+"===");
		if (i == 0)
			mAdapter.clearAllBitmap();
		mAdapter.add(i, bitmap);
	}

	@Override
	public void onPreviewProgress(int i) {

	}

	@Override
	public void onPreviewFinished() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels the sampling started in initView, whose callbacks feed this activity's adapter.
		if (mTXVideoInfoReader != null) {
			mTXVideoInfoReader.cancel();
		}
	}


	@Override
	public void getBitmap(String filePath) {
		setData(filePath);
	}
	/**
	 * Uploads the file at filePath as the multipart field "upfile", with operate=userupload. The
	 * Authorization header is built from the encrypted operate map, the stored userToken (empty if
	 * none) and the flag 1. A reply with code 0 carries a JSON string in "body", whose "id" and
	 * "url" identify the stored image.
	 */
	public void setData(String filePath) {
		Map<String, String> param = new LinkedHashMap<String, String>();
		param.put("operate", "userupload");

		RequestParams mParams = new RequestParams(Util.URL);
		mParams.addHeader("Authorization", getHenderFile(Util.encryptionString(param),
				App.sharedPreferences.getString("userToken", ""), 1));
		mParams.addBodyParameter("operate", "userupload");
		mParams.setMultipart(true);
		mParams.addBodyParameter("upfile", new File(filePath));

		x.http().post(mParams, new Callback.CommonCallback<String>() {
			@SuppressLint("CommitPrefEdits")
			@Override
			public void onSuccess(String result) {
				Log.i("LJL", result );
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (0 == jsonObject.getInt("code")) {
						Intent intent = new Intent();
						JSONObject itemObject = new JSONObject(jsonObject.getString("body"));
						// Type 600 makes a second request to set the head portrait. Types 400 and
						// 250 return headId and headUrl with result 250. Any other type opens
						// BasicInformationActivity under request 200, passing the id as "mpid"
						// along with the caller's "videourl".
						if (mType == 600) {
							setInformationData(itemObject.getString("id"));
						}else if (mType == 400 || mType == 250) {
							intent.putExtra("headId", itemObject.getString("id"));
							intent.putExtra("headUrl", itemObject.getString("url"));
							setResult(250, intent);
							finish();
						}else{
							intent.setClass(SelectVideoHeadImageActivity.this, BasicInformationActivity.class);
							intent.putExtra("mpid", itemObject.getString("id"));
							intent.putExtra("videourl", getIntent().getStringExtra("videourl"));
							openReenterActivityByIntent(intent, 200);
						}
					} else {
						// A non-zero code only shows a toast, and the activity stays open so done
						// can be pressed again.
						showToastMsgLong("上传失败，请稍后重试");
					}
				} catch (JSONException e) {
					showToastMsgLong("数据异常");
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Only HTTP errors are logged; other failures and cancellations end with no
				// message to the user.
				if (ex instanceof HttpException) { // 网络错误
					HttpException httpEx = (HttpException) ex;
					int responseCode = httpEx.getCode();
					String responseMsg = httpEx.getMessage();
					String errorResult = httpEx.getResult();
					Log.i("NewFace", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
				}

			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar home button first hides the keyboard. Type 400 then closes with no
				// confirmation and no explicit result, while every other type asks through
				// showDialog. Every menu item is reported as handled.
				View view = getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				if (mType != 400) {
					showDialog();
				} else {
					finish();
				}
				break;
		}
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key skips the confirmation used by the home button and always closes with
		// result 300.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(300);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("LJL", requestCode + "<==>" + resultCode);
		// Request 200 is the BasicInformationActivity step. When it ends with 200, this activity
		// passes 200 to its own caller and closes, so both screens leave together.
		if (requestCode == 200 && resultCode == 200) {
			setResult(200);
			finish();
		}
	}


	/**
	 * Saves the uploaded image id as the user's headportrait, with operate=userinfo. The same
	 * pairs go into the signed map and the form body, and the header flag here is 0. The progress
	 * bar is hidden on a non-zero code and again in onFinished.
	 */
	private void setInformationData(String id) {
		Map<String, String> param = new LinkedHashMap<String, String>();
		param.put("operate", "userinfo");
		param.put("headportrait", id);


		RequestParams mParams = new RequestParams(Util.URL);
		mParams.addHeader("Authorization", getHenderFile(Util.encryptionString(param),
				App.sharedPreferences.getString("userToken", ""), 0));
		mParams.addBodyParameter("operate", "userinfo");
		mParams.addBodyParameter("headportrait", id);
		showProgressBar("正在提交...");

		x.http().post(mParams, new Callback.CommonCallback<String>() {
			@SuppressLint("CommitPrefEdits")
			@Override
			public void onSuccess(String result) {
				Log.i("LJL", result );
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (0 == jsonObject.getInt("code")) {
						showDialogs();
					} else {
						String message = ErrorCodeHandle.getInstance().init(jsonObject.getInt("code"));
						showToastMsgLong(message);
						hideProgressBar();
					}
				} catch (JSONException e) {
					showToastMsgLong("数据异常");
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (ex instanceof HttpException) { // 网络错误
					HttpException httpEx = (HttpException) ex;
					int responseCode = httpEx.getCode();
					String responseMsg = httpEx.getMessage();
					String errorResult = httpEx.getResult();
					Log.i("NewFace", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {
				hideProgressBar();
			}
		});
	}

	/**
	 * The notice has only an acknowledge button, which returns result 600 and closes.
	 */
	private void showDialogs(){
		AlertDialog dialog =new AlertDialog.Builder(this).setTitle("提示").setMessage("头像上传成功，等待审核").setPositiveButton("知道了", (di, which) -> {
			setResult(600);
			finish();
		}).create();
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
	}


}
