/*
 * Lets the user pick a head image from a video. It shows the video's cover in a cropping layout,
 * fills a horizontal strip with sampled frames, and crops the chosen frame when the right button
 * is pressed. With activityType 1 the video is first downloaded to external storage. The cropped
 * PNG is then uploaded, and its returned file id is sent as a user-info change; when that reply
 * arrives, a success dialog closes the screen. With any other type the local video is used
 * directly, and the PNG path is returned as the activity result. Event-bus messages drive the
 * upload steps, while back and home both ask before leaving.
 */
package com.mellafen.android.ui.applyservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.mellafen.android.R;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.UploadMediaFilesEntity;
import com.mellafen.android.ui.applyservice.editor.TCVideoEditerAdapter;
import com.mellafen.android.ui.applyservice.view.ClipImageLayout;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.OnGetBitmapListener;
import com.mellafen.android.util.SDcardSavePathUtils;
import com.mellafen.android.util.Util;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

@SuppressLint("Registered")
public class SelectVideoHeadImageActivity extends BaseActivity implements TXVideoInfoReader.OnSampleProgrocess, TXVideoEditer.TXVideoPreviewListener, OnGetBitmapListener, View.OnClickListener {
    /**
     * Fixed download target: each type 1 download overwrites this same file, and videoClip then
     * reads the cover and frames from it.
     */
    private static final String BASE_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "video.mp4";

    private TXVideoInfoReader mTXVideoInfoReader;
    /**
     * Bitmap currently shown in the crop layout. It is replaced by the cover, then by any tapped
     * thumbnail, and finally by the cropped result in uploadHeadImg.
     */
    private Bitmap mBitmap;
    private TCVideoEditerAdapter mAdapter;
    //裁剪图片的控件
    private ClipImageLayout clipImage;
    /**
     * 1 selects the download-and-upload flow; any other value selects a local video whose cropped
     * image goes back to the caller. It defaults to 1 when the extra is absent.
     */
    private int activityType;
    private Button rightBtn;
    /**
     * Kept so onDestroy can cancel a download that is still running.
     */
    private Callback.Cancelable mDownloadCancelable;

    private int i = 0;

    @SuppressLint("HandlerLeak")
    @Override
    protected int getContentViewId() {
        return R.layout.activity_video_select_image;
    }

    @Override
    protected void initData() {
    }

    private void showGiveUpDialog() {
        // The negative button only dismisses; the positive button finishes without setting a
        // result.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("你确定放弃本次操作？")
                .setPositiveButton("确定", (dialogInterface, which) -> finish())
                .setNegativeButton("取消", (dialogInterface, which) -> {

                }).create();

        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    @Override
    protected void initView() {
        init("头像", true);
        String videoPath = getIntent().getStringExtra("videoPath");
        activityType = getIntent().getIntExtra("activityType", 1);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recycler_views);
        clipImage = (ClipImageLayout) findView(R.id.clipImage);
        mAdapter = new TCVideoEditerAdapter(getApplicationContext());
        recyclerView.setAdapter(mAdapter);
        // Tapping a thumbnail puts that frame into the crop layout. postion indexes the adapter's
        // bitmap list, so it relies on the order in which sampleProcess added the frames.
        mAdapter.setOnItemIntClickListener((view, postion) -> {
            mBitmap = mAdapter.getData().get(postion);
            clipImage.setBackImage(mBitmap);
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        rightBtn = (Button) findViewById(R.id.right_btn);
        // Type 1 labels the button for submitting and starts the download, whose success later
        // calls videoClip; other types label it for finishing and sample the given path at once.
        if (activityType == 1) {
            downloadFile(videoPath);
            rightBtn.setText("提交");
        } else {
            videoClip(videoPath);
            rightBtn.setText("完成");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void initListener() {
        rightBtn.setOnClickListener(this);
    }

    @Override
    public void sampleProcess(int i, Bitmap bitmap) {
        LogUtils.i("sampleProcess():" + i);
        if (i == 0) {
            mAdapter.clearAllBitmap();
        }
        mAdapter.add(i, bitmap);
    }

    @Override
    public void onPreviewProgress(int i) {
        LogUtils.i("onPreviewFinished():" + i);

    }

    @Override
    public void onPreviewFinished() {
        LogUtils.i("onPreviewFinished()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops frame sampling and the download so their callbacks stop reaching this destroyed
        // activity.
        if (mTXVideoInfoReader != null)
            mTXVideoInfoReader.cancel();
        if (mDownloadCancelable != null)
            mDownloadCancelable.cancel();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void getBitmap(String bitmapPath) {
        LogUtils.i("getBitmap:" + bitmapPath);
    }

    @Override
    public void onEventMainThread(EventMsg eventMsg) {
        if ("MEDIA_FILES_UPLOAD".equals(eventMsg.getMsg())) {
            ArrayList<UploadMediaFilesEntity> list = (ArrayList<UploadMediaFilesEntity>) eventMsg.getObj();
            setFileIdResult(list);
        } else if ("CHANGE_USER_INFO".equals(eventMsg.getMsg())) {
            showUploadSeccessDialog();
        }
    }

    private void setFileIdResult(ArrayList<UploadMediaFilesEntity> list) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("operate", "userinfo");
        // Only the first entry is used; an empty list throws IndexOutOfBoundsException here.
        data.put("headportrait", list.get(0).getId());
        CommonNetworkUtils.getInstance().getNetworkData("CHANGE_USER_INFO", SelectVideoHeadImageActivity.this, data, 1, 0);
    }

    private void showUploadSeccessDialog() {
        // The dialog is made non-cancelable below, so the screen closes only through its one
        // button.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("头像上传成功，等待审核")
                .setPositiveButton("知道了", (dialogInterface, which) -> finish()).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    private void downloadFile(String videoPath) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        // An empty number format hides the numeric byte counts and leaves only the bar and
        // message.
        progressDialog.setProgressNumberFormat("");
        RequestParams requestParams = new RequestParams(videoPath);
        requestParams.setSaveFilePath(BASE_PATH);
        mDownloadCancelable = x.http().get(requestParams, new Callback.ProgressCallback<File>() {

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The dialog is configured and shown again on every progress callback. total and
                // current are cast to int, so sizes above Integer.MAX_VALUE bytes wrap.
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage("亲，努力下载中。。。");
                progressDialog.show();
                progressDialog.setMax((int) total);
                progressDialog.setProgress((int) current);
            }

            @Override
            public void onSuccess(File result) {
                // The downloaded file at BASE_PATH feeds the same cover-and-thumbnail setup that
                // the local flow uses.
                videoClip(BASE_PATH);
                progressDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // On failure the user sees a toast and no frames are loaded, so the crop layout
                // stays empty.
                Toast.makeText(SelectVideoHeadImageActivity.this, "下载失败，请检查网络和SD卡", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    private void videoClip(String path) {
        // The cover image from the file's info becomes the initial crop source; then THUMB_COUNT
        // frames are sampled asynchronously into sampleProcess.
        TXVideoEditConstants.TXVideoInfo txVideoInfo = TXVideoInfoReader.getInstance().getVideoFileInfo(path);
        if (mTXVideoInfoReader == null) {
            mTXVideoInfoReader = TXVideoInfoReader.getInstance();
        }
        mBitmap = txVideoInfo.coverImage;
        clipImage.setBackImage(mBitmap);
        mTXVideoInfoReader.getSampleImages(Util.THUMB_COUNT, path, SelectVideoHeadImageActivity.this);
    }

    public static void openActivity(Activity activity, String videoPath, int activityType, int requestCode) {
        LogUtils.i("activityType:" + activityType + ",videoPath:" + videoPath + ",requestCode:" + requestCode);
        Intent intent = new Intent(activity, SelectVideoHeadImageActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("activityType", activityType);
        // requestCode only chooses between startActivity and startActivityForResult; the result
        // request always uses 1002, and this activity answers with result code 2000.
        if (requestCode > 0)
            activity.startActivityForResult(intent, 1002);
        else
            activity.startActivity(intent);
    }

    private void uploadHeadImg() {
        // Cropping, PNG encoding and writing run on a background thread, and the file is then
        // handed to the UI thread for the upload or result step.
        new Thread(() -> {
            File file = new File(SDcardSavePathUtils.getSDCardPath(File.separator + "VideoCover", "VideoCover", ".png"));
            try {
                FileOutputStream fos = new FileOutputStream(file, false);
                // clip() replaces mBitmap with the cropped image taken from the layout.
                mBitmap = clipImage.clip();
                // PNG is lossless, so the quality value 100 has no effect.
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);//保存裁剪后的图片
                //  静态图在主线程转换
                runOnUiThread(new Runnable() {
                    public void run() {
                        postMainThreadChange(file);
                    }
                });

                fos.flush();
                fos.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }).start();
    }


    /**
     * Type 1 clears the pending file list in CommonNetworkUtils and uploads the single PNG;
     * completion comes back as MEDIA_FILES_UPLOAD. Other types return filePath with result code
     * 2000 and close.
     */
    final void postMainThreadChange(File file) {
        if (activityType == 1) {
            ArrayList<File> fileList = new ArrayList<>();
            fileList.add(new File(file.getAbsolutePath()));
            CommonNetworkUtils.getInstance().clearnFileList();
            CommonNetworkUtils.getInstance().uploadMediaFiles(this, fileList, "");
        } else {
            Intent intent = new Intent();
            intent.putExtra("filePath", file.toString());
            SelectVideoHeadImageActivity.this.setResult(2000, intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_btn:
                uploadHeadImg();
                break;
        }
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; only the confirm dialog's positive button finishes the
        // activity.
        showGiveUpDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Home hides the keyboard and asks for the same confirmation. Every menu item is
            // reported as handled by the return value true.
            Util.hideInput(this);
            showGiveUpDialog();
        }
        return true;
    }
}
