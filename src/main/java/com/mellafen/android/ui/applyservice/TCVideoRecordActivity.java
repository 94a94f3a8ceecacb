package com.mellafen.android.ui.applyservice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.UploadMediaFilesEntity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.CommonNetworkUtils;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoInfoReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Intro-video screen. The Tencent recorder (native code) cannot run here, so the screen says so
 * and lets the user pick a video already on the device instead. A video that lasts between
 * record_config_min_duration and record_config_max_duration (ms) is copied into the app's files,
 * uploaded (userupload) and added to the user's video set (addservervideo, which posts
 * ADD_SERVER_VIDEO). Opened with "type" 300 (video set) the screen then closes with result 200;
 * otherwise (model application) it goes on to BasicInformationActivity type 1 with the video and
 * its first frame as the head image.
 */
@SuppressLint("Registered")
public class TCVideoRecordActivity extends BaseActivity {
    private static final int REQUEST_PICK_VIDEO = 1;
    private static final int TYPE_VIDEO_SET = 300;
    private static final String UPLOAD_MSG = "RECORD_VIDEO_UPLOAD";

    private int minDuration;
    private int maxDuration;
    private int type;
    private String videoPath;
    private String thumbPath;
    /** True between this screen's upload and the ADD_SERVER_VIDEO answer it waits for. */
    private boolean adding;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_video_record;
    }

    @Override
    protected void initView() {
        init(getString(R.string.video_record_title), true);
        minDuration = getIntent().getIntExtra("record_config_min_duration", 0);
        maxDuration = getIntent().getIntExtra("record_config_max_duration", Integer.MAX_VALUE);
        type = getIntent().getIntExtra("type", 0);
        TextView hint = findView(R.id.record_hint);
        hint.setText(getString(R.string.video_record_unavailable, minDuration / 1000, maxDuration / 1000));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        findView(R.id.record_pick_video).setOnClickListener(v -> pickVideo());
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    private void pickVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            showToastMsgShort(getString(R.string.video_record_no_picker));
            return;
        }
        openReenterActivityByIntent(intent, REQUEST_PICK_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_VIDEO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        final Uri uri = data.getData();
        // Copying a video can take a while, so it runs off the main thread.
        new Thread(() -> {
            final String error = copyAndCheck(uri);
            runOnUiThread(() -> {
                if (error != null) {
                    showToastMsgShort(error);
                } else {
                    upload();
                }
            });
        }, "TCVideoRecordActivity").start();
    }

    /**
     * Copies the picked video into the app's files and saves its first frame next to it. Returns
     * the message to show when the video cannot be used, or null.
     */
    private String copyAndCheck(Uri uri) {
        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = getFilesDir();
        }
        String name = "intro_" + System.currentTimeMillis();
        File video = new File(dir, name + ".mp4");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(video)) {
            if (in == null) {
                return getString(R.string.video_record_read_failed);
            }
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | SecurityException e) {
            video.delete();
            return getString(R.string.video_record_read_failed);
        }
        TXVideoEditConstants.TXVideoInfo info = TXVideoInfoReader.getInstance().getVideoFileInfo(video.getPath());
        if (info.duration <= 0 || info.coverImage == null) {
            video.delete();
            return getString(R.string.video_record_read_failed);
        }
        if (info.duration < minDuration || info.duration > maxDuration) {
            video.delete();
            return getString(R.string.video_record_bad_duration, minDuration / 1000, maxDuration / 1000);
        }
        File thumb = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(thumb)) {
            info.coverImage.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            video.delete();
            return getString(R.string.video_record_read_failed);
        }
        videoPath = video.getPath();
        thumbPath = thumb.getPath();
        return null;
    }

    private void upload() {
        adding = true;
        ArrayList<File> files = new ArrayList<>();
        files.add(new File(videoPath));
        CommonNetworkUtils.getInstance().clearnFileList();
        CommonNetworkUtils.getInstance().uploadMediaFiles(this, files, UPLOAD_MSG);
    }

    @Override
    public void onEventMainThread(EventMsg msg) {
        if (!adding) {
            return;
        }
        if (UPLOAD_MSG.equals(msg.getMsg())) {
            List<UploadMediaFilesEntity> list = (List<UploadMediaFilesEntity>) msg.getObj();
            Map<String, String> map = new LinkedHashMap<>();
            map.put("operate", "addservervideo");
            map.put("media_id", list.get(0).getId());
            CommonNetworkUtils.getInstance().getNetworkData("ADD_SERVER_VIDEO", this, map, 1, 0);
        } else if ("ADD_SERVER_VIDEO".equals(msg.getMsg())) {
            adding = false;
            if (type == TYPE_VIDEO_SET) {
                showToastMsgShort(getString(R.string.video_record_added));
                setResult(200);
            } else {
                BasicInformationActivity.openActivity(this, 1, videoPath, thumbPath, -1);
            }
            finish();
        }
    }
}
