/*
 * Lets the user trim, filter, retime, add background music and caption one local video with the
 * TXVideoEditer SDK, then renders the chosen segment to an mp4 and uploads it. initData posts
 * MSG_LOAD_VIDEO_INFO to a background HandlerThread, which reads the file's TXVideoInfo and hands
 * it to mMainHandler on the main thread; only then is the preview set up and the controls enabled,
 * while TXVideoInfoReader streams thumbnails into the edit panel. Most play, pause, replay,
 * generate and stop requests go through the synchronized handleOp, which keeps mCurrentState (0
 * idle, 1 playing, 3 paused, 4 generating) in step with the editor. Done starts generation;
 * onGenerateComplete either relaunches this activity on a converted copy or uploads the output
 * with setData, followed by addServerVideo and/or SelectVideoHeadImageActivity, whose result
 * onActivityResult forwards. Lifecycle callbacks and TXPhoneStateListener pause, resume or cancel
 * through the same handleOp.
 */
package com.mellafen.android.ui.applicantforservice.editor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mellafen.android.R;
import com.mellafen.android.app.App;
import com.mellafen.android.entity.TCBGMInfo;
import com.mellafen.android.entity.TCVideoFileInfo;
import com.mellafen.android.ui.applyservice.SelectVideoHeadImageActivity;
import com.mellafen.android.ui.applicantforservice.editor.word.TCWordEditorFragment;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.uitl.CornerView;
import com.mellafen.android.uitl.TCUtils;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.VideoWorkProgressFragment;
import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditConstants.TXGenerateResult;
import com.tencent.ugc.TXVideoEditConstants.TXPreviewParam;
import com.tencent.ugc.TXVideoEditConstants.TXVideoInfo;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoEditer.TXVideoGenerateListener;
import com.tencent.ugc.TXVideoEditer.TXVideoPreviewListener;
import com.tencent.ugc.TXVideoInfoReader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 短视频编辑界面
 */
public class TCVideoEditerActivity extends FragmentActivity implements View.OnClickListener,
        Edit.OnBGMChangeListener, Edit.OnCutChangeListener, Edit.OnFilterChangeListener, Edit.OnSpeedChangeListener,
        Edit.OnWordChangeListener, TCWordEditorFragment.OnWordEditorListener, TXVideoGenerateListener,
        TXVideoPreviewListener, TXVideoInfoReader.OnSampleProgrocess {
    private final static String TAG = TCVideoEditerActivity.class.getSimpleName();
    /**
     * Message codes: MSG_LOAD_VIDEO_INFO goes to BackGroundHandler, and MSG_RET_VIDEO_INFO carries
     * the read TXVideoInfo back to mMainHandler.
     */
    private final int MSG_LOAD_VIDEO_INFO = 1000;
    private final int MSG_RET_VIDEO_INFO = 1001;

    private EditPannel mEditPannel;
    private TCWordEditorFragment mTCWordEditorFragment;
    private TCVideoFileInfo mTCVideoFileInfo;
    /**
     * Playback and generation state kept by handleOp: 0 idle, 1 playing, 3 paused, 4 generating;
     * onSpeedChange briefly sets 6. Lifecycle, phone and button code read it to choose between
     * pausing, resuming and cancelling.
     */
    private int mCurrentState = 0;
    /**
     * Flipped on each play button press; onResume only auto-resumes while it is false, and onPause
     * resets it to false.
     */
    private boolean mIsStopManually;

    private TextView mTvCurrent, mTvDuration, mTvDone;
    private ImageButton mBtnPlay;
    private CornerView mVideoView;
    /**
     * Created once in initData and reused when initData runs again; all preview and generate calls
     * go through this instance.
     */
    private TXVideoEditer mTXVideoEditer;
    private HandlerThread mBGHandlerThread;
    private BackGroundHandler mHandler;

    private TXVideoInfoReader mTXVideoInfoReader;
    private TXVideoInfo mTXVideoInfo;
    /**
     * Current playback speed, applied to the editor in onSpeedChange, used to scale the shown
     * position in onPreviewProgress and passed to the word editor.
     */
    private float mSpeedLevel = 1.f;
    /**
     * 裁剪视频部分时长
     */
    private long mCutVideoDuration;
    /**
     * 背景音地址
     */
    private String mBGMPath;
    private ProgressBar mLoadProgress;

    /**
     * 视频输出地址
     */
    private String mVideoOutputPath;
    /**
     * Set only when the user confirms the convert dialog; makes onGenerateComplete relaunch this
     * activity on the converted file instead of uploading it.
     */
    private boolean mConverting = false;
    /**
     * Registered once in initData and unregistered in onDestroy.
     */
    private PhoneStateListener mPhoneListener = null;

    private TXGenerateResult mResult;
    private Dialog mDialog;

    /**
     * Read from the same "type" extra as mType but with default 4; the value 3 means the video
     * path comes from the "path" extra instead of a TCVideoFileInfo.
     */
    private int mVideoSource;

    /**
     * Caller-supplied flow type, default 200. After upload, 300 and 250 register the media id
     * through addServerVideo; the value is also forwarded to the converted relaunch and to
     * SelectVideoHeadImageActivity.
     */
    private int mType = 200;
    private VideoWorkProgressFragment mWorkProgressDialog;

    /**
     * The fullscreen flag is set before super.onCreate and setContentView. mType is read before
     * initData starts loading, so the later upload branch sees the caller's type.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editer);
        Util.StatusBarLightMode(this);
        mType = getIntent().getIntExtra("type", 200);
        initViews();
        initData();

    }

    /**
     * When a new intent is delivered to this existing instance, setIntent makes initData read the
     * new extras, while initData reuses the existing loader thread, editor and phone listener.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initData();
    }

    /**
     * Teardown order: stop phone callbacks, quit the loader thread, stop the preview or cancel
     * generation via handleOp, then detach both editor listeners.
     */
    @Override
    protected void onDestroy() {
        TelephonyManager phoneMgr = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        phoneMgr.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
        // Quitting the looper drops any MSG_LOAD_VIDEO_INFO not yet handled.
        mBGHandlerThread.quit();
        handleOp(6, 0, 0);
        mTXVideoEditer.setTXVideoPreviewListener(null);
        mTXVideoEditer.setVideoGenerateListener(null);
        super.onDestroy();
    }

    /**
     * Wires the edit panel's five change listeners to this activity and leaves the panel, play and
     * Done buttons unclickable; they are enabled once the video info has loaded and the editor has
     * accepted the path.
     */
    private void initViews() {
        mEditPannel = findViewById(R.id.edit_pannel);
        mEditPannel.setCutChangeListener(this);
        mEditPannel.setFilterChangeListener(this);
        mEditPannel.setBGMChangeListener(this);
        mEditPannel.setWordChangeListener(this);
        mEditPannel.setSpeedChangeListener(this);
        mEditPannel.setOnClickable(false);

        mTvCurrent = findViewById(R.id.tv_current);
        mTvDuration = findViewById(R.id.tv_duration);
        mVideoView = findViewById(R.id.video_view);
        mBtnPlay = findViewById(R.id.btn_play);
        mBtnPlay.setOnClickListener(this);
        mBtnPlay.setClickable(false);

        findViewById(R.id.back_ll).setOnClickListener(this);

        mTvDone = findViewById(R.id.btn_done);
        mTvDone.setOnClickListener(this);
        mTvDone.setClickable(false);

        mLoadProgress = findViewById(R.id.progress_load);
        initWorkProgressPopWin();
    }

    /**
     * Builds the progress dialog once. Its stop button cancels a running generation, returns
     * mCurrentState to 0 and re-enables Done. A later call only resets the progress to 0.
     */
    private void initWorkProgressPopWin() {
        if (mWorkProgressDialog == null) {
            mWorkProgressDialog = new VideoWorkProgressFragment();
            mWorkProgressDialog.setOnClickStopListener(view -> {
                // 正在转码时停止生成
                mTvDone.setClickable(true);
                mTvDone.setEnabled(true);
                mWorkProgressDialog.dismiss();
                Toast.makeText(TCVideoEditerActivity.this,
                        "取消视频生成", Toast.LENGTH_SHORT).show();
                mWorkProgressDialog.setProgress(0);
                mCurrentState = 0;
                if (mTXVideoEditer != null) {
                    // 需要停止，调用cancel函数
                    mTXVideoEditer.cancel();
                }
            });
        }
        mWorkProgressDialog.setProgress(0);
    }

    /**
     * Central state change, synchronized on the activity. Action 0 starts from idle or resumes
     * from paused; 1 pauses only while playing; 3 restarts the given range unless generating; 4
     * stops any preview and starts generation; 6 stops the preview or cancels generation and
     * returns to idle. Mismatched states and unknown actions are ignored, e.g. action 1 in state 0
     * does nothing. timeFrom and timeTo matter only for action 3 and for action 0 from idle.
     */
    private synchronized void handleOp(int action, long timeFrom, long timeTo) {
        switch (action) {
            case 0: // start
                if (mCurrentState == 0) {
                    // 视频播放
                    mTXVideoEditer.startPlayFromTime(timeFrom, timeTo);
                    mCurrentState = 1;
                } else if (mCurrentState == 3) {
                    mTXVideoEditer.resumePlay();
                    mCurrentState = 1;
                }
                break;
            case 1: // pause
                if (mCurrentState == 1) {
                    mTXVideoEditer.pausePlay();
                    mCurrentState = 3;
                }
                break;
            case 3: // replay
                // Replay is refused while generating, so onPreviewFinished or a cut change cannot
                // interrupt the render.
                if (mCurrentState != 4) {
                    if (mCurrentState == 1 || mCurrentState == 3) {
                        mTXVideoEditer.stopPlay();
                    }
                    // 视频播放
                    mTXVideoEditer.startPlayFromTime(timeFrom, timeTo);
                    mCurrentState = 1;
                }
                break;
            case 4: // start editing
                if (mCurrentState == 1 || mCurrentState == 3) {
                    mTXVideoEditer.stopPlay();
                }
                // Generation always starts with isSmallVideo false here, so no tail watermark is
                // added and setCanCancel(false) is passed to the progress dialog.
                startTranscode(false);
                mCurrentState = 4;
                break;
            case 6: // stop
                if (mCurrentState == 1 || mCurrentState == 3) {
                    mTXVideoEditer.stopPlay();
                } else if (mCurrentState == 4) {
                    mTXVideoEditer.cancel();
                }
                mCurrentState = 0;
                break;
        }
    }


    /**
     * Can run again from onNewIntent. The loader thread, editor, reader and phone listener are
     * each created only on the first call, while the file info, load message and thumbnail request
     * are redone each time. Precondition: the intent carries a TCVideoFileInfo under
     * "single_video" unless "type" is 3, in which case "path" supplies the file; otherwise
     * mTCVideoFileInfo is null when getFilePath is called.
     */
    private void initData() {
        if (mBGHandlerThread == null) {
            mBGHandlerThread = new HandlerThread("LoadData");
            mBGHandlerThread.start();
            mHandler = new BackGroundHandler(mBGHandlerThread.getLooper());
        }
        mTCVideoFileInfo = (TCVideoFileInfo) getIntent().getSerializableExtra("single_video");
        mVideoSource = getIntent().getIntExtra("type", 4);
        if (mVideoSource == 3) {
            String videoPath = getIntent().getStringExtra("path");
            mTCVideoFileInfo = new TCVideoFileInfo();
            mTCVideoFileInfo.setFilePath(videoPath);
        }
        if (mTXVideoEditer == null) {
            mTXVideoEditer = new TXVideoEditer(this);
            mTXVideoEditer.setTXVideoPreviewListener(this);
        }
        // mTCVideoFileInfo must be assigned before this message is posted, because the background
        // handler reads its path.
        mHandler.sendEmptyMessage(MSG_LOAD_VIDEO_INFO);

        if (mTXVideoInfoReader == null) {
            mTXVideoInfoReader = TXVideoInfoReader.getInstance();
        }
        // Thumbnails arrive through sampleProcess; the reader is cancelled before generation and
        // on back navigation.
        mTXVideoInfoReader.getSampleImages(Util.THUMB_COUNT, mTCVideoFileInfo.getFilePath(), this);

        if (mPhoneListener == null) {
            mPhoneListener = new TXPhoneStateListener(this);
            TelephonyManager phoneMgr = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            phoneMgr.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }


    /**
     * Deletes on its own thread, off the main thread; a missing file is skipped and a failed
     * delete is ignored.
     */
    private void deleteFilePath(final String filePath) {
        new Thread() {
            @Override
            public void run() {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete(); // 删除
                }
            }
        }.start();
    }

    /**
     * Auto-resumes the segment only when the word editor is absent or hidden, playback is paused
     * (state 3) and mIsStopManually is false. Because onPause sets that flag to false before
     * pausing, returning from the background passes this check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ");
        if ((mTCWordEditorFragment == null || mTCWordEditorFragment.isHidden())
                && mCurrentState == 3 && !mIsStopManually) {
            handleOp(0, mEditPannel.getSegmentFrom(), mEditPannel.getSegmentTo());
            mBtnPlay.setImageResource(mCurrentState == 1 ? R.drawable.ic_pause :
                    R.drawable.ic_play);
        }
    }

    /**
     * Leaving the screen cancels a running generation (state 4) and closes its dialog; otherwise
     * it pauses playback. Either way Done is re-enabled, so a cancelled render can be started
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause: ");
        if (mCurrentState == 4) {
            handleOp(6, 0, 0);
            if (mWorkProgressDialog != null) {
                if (mWorkProgressDialog.isAdded()) {
                    mWorkProgressDialog.dismiss();
                }
            }
        } else {
            mIsStopManually = false;
            handleOp(1, 0, 0);
            mBtnPlay.setImageResource(mCurrentState == 1 ? R.drawable.ic_pause :
                    R.drawable.ic_play);
        }
        mTvDone.setClickable(true);
        mTvDone.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back cancels thumbnail reading, stops the preview or generation and detaches the
            // editor listeners before returning result 300 to the caller.
            case R.id.back_ll:
                mTXVideoInfoReader.cancel();
                handleOp(6, 0, 0);
                mTXVideoEditer.setTXVideoPreviewListener(null);
                mTXVideoEditer.setVideoGenerateListener(null);
                setResult(300);
                mTXVideoInfoReader.cancel();
                finish();
                break;
            case R.id.btn_done:
                // Segment length in the edit panel's units. Integer division means 10999 gives 10
                // and is rejected, while 11000 gives 11 and proceeds, so the segment must be at
                // least 11000 units long.
                long videoAllTime = mEditPannel.getSegmentTo() - mEditPannel.getSegmentFrom();
                Log.i("LJL", mCutVideoDuration + "");
                if (videoAllTime / 1000 > 10) {
                    doTranscode();
                } else {
                    Toast.makeText(this, "视频长出小于10秒", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_play:
                // Toggled before playVideo so onResume can tell a pause from this button apart
                // from a lifecycle pause.
                mIsStopManually = !mIsStopManually;
                playVideo();
                break;
            default:
                break;
        }
    }

    /**
     * The back key returns result 300 and finishes, leaving the editor to be stopped and detached
     * in onDestroy; super still receives the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(300);
            mTXVideoInfoReader.cancel();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pauses while playing, otherwise asks for start or resume over the current segment. The icon
     * is then set from the resulting state, so a request handleOp ignored, e.g. while generating,
     * leaves the play icon showing.
     */
    private void playVideo() {
        if (mCurrentState == 1) {
            handleOp(1, 0, 0);
        } else {
            handleOp(0, mEditPannel.getSegmentFrom(), mEditPannel.getSegmentTo());
        }
        mBtnPlay.setImageResource(mCurrentState == 1 ? R.drawable.ic_pause : R.drawable.ic_play);
    }

    /**
     * Disables Done for the render and stops thumbnail reading before handleOp(4) stops the
     * preview and starts generation. It is re-enabled by the stop button, onPause, a phone call,
     * or the failure branch of onGenerateComplete.
     */
    private void doTranscode() {
        mTvDone.setEnabled(false);
        mTvDone.setClickable(false);
        mTXVideoInfoReader.cancel();
        handleOp(4, 0, 0);
    }

    /**
     * Renders the chosen segment to a new mp4 in a NewFace folder on external storage. The cut
     * range is read from the edit panel at this moment, the progress dialog is reset and shown,
     * and this activity becomes the generate listener just before generateVideo, so progress and
     * completion arrive in onGenerateProgress and onGenerateComplete. Exceptions from path setup
     * or the editor are only printed.
     */
    private void startTranscode(boolean isSmallVideo) {
        mBtnPlay.setImageResource(R.drawable.ic_play);
        mCutVideoDuration = mEditPannel.getSegmentTo() - mEditPannel.getSegmentFrom();
        mWorkProgressDialog.setProgress(0);
        mWorkProgressDialog.setCancelable(false);

        // 水印参数
        Bitmap watermarkbmp = BitmapFactory.decodeResource(getResources(), R.drawable.tcloud_logo);
        TXVideoEditConstants.TXRect rect = new TXVideoEditConstants.TXRect();
        // Watermark placement as fractions of the frame: x = (W - w) / 2W centres it horizontally,
        // e.g. a 720 px wide video and a 100 px logo give 620 / 1440 ≈ 0.43, and width is w / W ≈
        // 0.14; y is centred the same way. mTXVideoInfo must already be loaded, which holds
        // because Done and the convert dialog only become usable after MSG_RET_VIDEO_INFO.
        rect.x = (mTXVideoInfo.width - watermarkbmp.getWidth()) / (2.0f * mTXVideoInfo.width);
        rect.y = (mTXVideoInfo.height - watermarkbmp.getHeight()) / (2.0f * mTXVideoInfo.height);
        rect.width = (float) watermarkbmp.getWidth() / (float) mTXVideoInfo.width;
        if (isSmallVideo) {
            mTXVideoEditer.setTailWaterMark(watermarkbmp, rect, 3);
        }
        mWorkProgressDialog.setCanCancel(isSmallVideo);
        mWorkProgressDialog.show(getSupportFragmentManager(), "progress_dialog");
        try {
            mTXVideoEditer.setCutFromTime(mEditPannel.getSegmentFrom(), mEditPannel.getSegmentTo());
            String path = Environment.getExternalStorageDirectory() + File.separator + "NewFace";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The timestamp is cut to whole seconds and rebuilt in milliseconds before formatting,
            // giving a name of the form TXVideo_yyyyMMdd_HHmmss.mp4 in the device's default time
            // zone.
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String date = format.format(new Date(Long.valueOf(time + "000")));
            String fileName = String.format("%s%s.mp4", "TXVideo_", date);
            mVideoOutputPath = file + "/" + fileName;
            mTXVideoEditer.setVideoGenerateListener(this);
            mTXVideoEditer.generateVideo(3, mVideoOutputPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown when setVideoPath returns -1002. Cancel keeps the original file and sets up playback
     * and the controls the same way mMainHandler's last branch does. OK sets mConverting and calls
     * startTranscode directly, bypassing handleOp, so onGenerateComplete relaunches the editor on
     * the converted output. setCancelable(false) keeps the back key and outside touches from
     * closing it.
     */
    private void showConvertDialog(String message) {
        View contentView;
        mDialog = new Dialog(this, R.style.ConfirmDialogStyle);
        contentView = LayoutInflater.from(this).inflate(R.layout.dialog_ugc_convert, null);
        mDialog.setContentView(contentView);
        TextView tvConvertTitle = (TextView) mDialog.findViewById(R.id.tv_title);
        TextView tvConvertMsg = (TextView) mDialog.findViewById(R.id.tv_msg);
        Button okBtn = (Button) mDialog.findViewById(R.id.btn_ok);
        Button cancelBtn = (Button) mDialog.findViewById(R.id.btn_cancel);

        tvConvertTitle.setText("视频编辑");
        tvConvertMsg.setText(message);

        //取消按钮的点击事件
        cancelBtn.setOnClickListener(v -> {
            mDialog.dismiss();
            // Plays from 0 over the whole duration, which is cast to int before being widened back
            // to long.
            handleOp(3, 0, (int) mTXVideoInfo.duration);

            mLoadProgress.setVisibility(View.GONE);
            mEditPannel.setOnClickable(true);
            mTvDone.setClickable(true);
            mBtnPlay.setClickable(true);
            mBtnPlay.setImageResource(R.drawable.ic_pause);
            mEditPannel.setMediaFileInfo(mTXVideoInfo);
            String time = TCUtils.duration(mTXVideoInfo.duration);
            String zeroText = TCUtils.duration(0);
            mTvCurrent.setText(zeroText);
            mTvDuration.setText(time);

        });

        // 确定按钮点击事件
        okBtn.setOnClickListener(v -> {
            mConverting = true;
            mLoadProgress.setVisibility(View.GONE);
            mTvDone.setEnabled(false);
            mTvDone.setClickable(false);
            mTXVideoInfoReader.cancel();
            mDialog.dismiss();
            startTranscode(false);
        });

        mDialog.show();

        mDialog.setCancelable(false);
    }

    /**
     * Informational dialog whose only button dismisses it; the activity stays open with whatever
     * controls were already enabled.
     */
    private void showUnSupportDialog(String message) {
        Dialog dialog;
        View contentView;
        dialog = new Dialog(this, R.style.ConfirmDialogStyle);
        contentView = LayoutInflater.from(this).inflate(R.layout.dialog_ugc_tip, null);
        dialog.setContentView(contentView);
        TextView tvConvertTitle = dialog.findViewById(R.id.tv_title);
        TextView tvConvertMsg = dialog.findViewById(R.id.tv_msg);
        Button confirmBtn = dialog.findViewById(R.id.btn_ok);

        tvConvertTitle.setText("视频编辑失败");
        tvConvertMsg.setText(message);

        //关闭按钮的点击事件
        confirmBtn.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * 视频生成中
     *
     * @param progress 生成进度
     */
    @Override
    public void onGenerateProgress(float progress) {
        // The editor reports a fraction and the cast truncates, e.g. 0.456 becomes 45.
        mWorkProgressDialog.setProgress((int) (progress * 100));
    }

    /**
     * retCode 0 means success. With mConverting set, the output is handed to a new
     * TCVideoEditerActivity launch with the same type and the output path instead of being
     * uploaded. Otherwise the output is uploaded through setData, or the screen finishes if no
     * video info was loaded. On failure the editor's message is shown and Done is re-enabled. The
     * last line puts mCurrentState back to 0.
     */
    @Override
    public void onGenerateComplete(TXGenerateResult result) {
        // Every result closes the progress dialog that startTranscode showed.
        if (mWorkProgressDialog.isAdded()) {
            mWorkProgressDialog.dismiss();
        }
        if (result.retCode == 0) {
            if (mConverting) {
                Intent intent = new Intent(this, TCVideoEditerActivity.class);

                // 生成的文件是否存在
                File file = new File(mVideoOutputPath);
                // A render that reported success but left no file shows an error instead of
                // relaunching on a missing path.
                if (!file.exists()) {
                    showUnSupportDialog("视频文件不存在");
                    return;
                }

                // The path travels both inside the TCVideoFileInfo and as "path"; initData only
                // uses "path" when "type" is 3.
                mTCVideoFileInfo.setFilePath(mVideoOutputPath);
                intent.putExtra("single_video", mTCVideoFileInfo);
                intent.putExtra("type", mType);
                intent.putExtra("path", mVideoOutputPath);
                startActivity(intent);
                mConverting = false;
                if (mWorkProgressDialog != null) {
                    if (mWorkProgressDialog.isAdded()) {
                        mWorkProgressDialog.dismiss();
                    }
                }
            } else {
                // 正常编辑时
                if (mTXVideoInfo != null) {
                    mResult = result;
                    // A source that an earlier conversion wrote to the output folder goes to the
                    // delete thread before mTCVideoFileInfo is pointed at the output. A video picked
                    // from elsewhere stays. The generated file is the one setData uploads. The
                    // delete result is not checked.
                    if (mTCVideoFileInfo.getFilePath().startsWith(new File(mVideoOutputPath).getParent() + File.separator)) {
                        deleteFilePath(mTCVideoFileInfo.getFilePath());
                    }
                    mTCVideoFileInfo.setFilePath(mVideoOutputPath);
                    mTCVideoFileInfo.setThumbPath("");
                    setData();
                } else {
                    mTXVideoInfoReader.cancel();
                    finish();
                }
            }
        } else {
            Toast.makeText(this, result.descMsg, Toast.LENGTH_SHORT).show();
            mTvDone.setEnabled(true);
            mTvDone.setClickable(true);
        }
        mCurrentState = 0;
    }


    /**
     * Uploads the file at mTCVideoFileInfo as the multipart "upfile" part with operate=userupload.
     * The Authorization header comes from BaseActivity.getHenderFile, given Util.encryptionString
     * of the operate map (a LinkedHashMap, so key order is kept), the stored userToken (empty when
     * absent) and flag 1. The response's "body" is itself a JSON string and is parsed a second
     * time for the media id.
     */
    public void setData() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "userupload");
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(map),
                App.sharedPreferences.getString("userToken", ""), 1));
        params.addBodyParameter("operate", "userupload");
        params.setMultipart(true);
        params.addBodyParameter("upfile", new File(mTCVideoFileInfo.getFilePath()));
        Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String re) {
                Log.i("LJL", re);
                try {
                    JSONObject jsonObject = new JSONObject(re);
                    // A non-zero code, a missing key or malformed JSON each end the screen with a
                    // toast.
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject bodyJson = new JSONObject(jsonObject.getString("body"));
                        // Types 300 and 250 first register the uploaded media id; any other type
                        // goes straight to SelectVideoHeadImageActivity with that id.
                        if (mType == 300 || mType == 250) {
                            addServerVideo(bodyJson.getString("id"));
                        } else {
                            startPreviewActivity(bodyJson.getString("id"));
                        }
                    } else {
                        mTXVideoInfoReader.cancel();
                        Toast.makeText(getApplicationContext(), "上传失败，请稍后重试", Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (JSONException e) {
                    mTXVideoInfoReader.cancel();
                    Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                }
                // Any request error, HTTP or otherwise, shows the same toast and finishes the
                // screen.
                Toast.makeText(getApplicationContext(), "上传失败，请稍后重试", Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        };
        x.http().post(params, callback);
    }

    /**
     * Second request, a GET with operate=addservervideo and media_id. It is signed the same way as
     * setData but with flag 0, and both keys go into the map in that order. Type 300 ends with a
     * confirmation dialog that returns result 200; the other caller, type 250, continues to
     * SelectVideoHeadImageActivity with the same id.
     */
    private void addServerVideo(String id) {
        Map<String, String> map2 = new LinkedHashMap<>();
        map2.put("operate", "addservervideo");
        map2.put("media_id", id);
        RequestParams params1 = new RequestParams(Util.URL);
        params1.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(map2),
                App.sharedPreferences.getString("userToken", ""), 0));
        params1.addParameter("operate", "addservervideo");
        params1.addParameter("media_id", id);
        Callback.CommonCallback<String> callback1 = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String re) {
                Log.i("LJL", re);
                try {
                    JSONObject jsonObject = new JSONObject(re);
                    if (jsonObject.getInt("code") == 0) {
                        if (mType == 300) {
                            dialogShow("添加视频成功");
                        } else {
                            startPreviewActivity(id);
                        }
                        Log.i("LIL", "添加视频");
                    } else {
                        Toast.makeText(getApplicationContext(), "上传失败，请稍后重试", Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // HTTP failures log the status, message and body; every error then shows a toast
                // and finishes.
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i(TAG, "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
                Toast.makeText(getApplicationContext(), "上传失败，请稍后重试", Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        };
        x.http().get(params1, callback1);
    }

    /**
     * Tapping the button returns 200 to the caller and finishes. The button colour is set after
     * show, because AlertDialog creates its buttons on show and getButton returns null before
     * that.
     */
    private void dialogShow(String contentMsg) {
        AlertDialog dialog = new AlertDialog.Builder(TCVideoEditerActivity.this)
                .setTitle("提示")
                .setMessage(contentMsg)
                .setPositiveButton("知道了", (dialogInterface, i) -> {
                    setResult(200);
                    finish();
                    dialogInterface.dismiss();
                })
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
    }

    /**
     * Passes a new TCVideoFileInfo holding only the output path, the uploaded media id as
     * "videourl" and mType; request code 200 is what onActivityResult matches.
     */
    private void startPreviewActivity(String id) {
        Intent intent = new Intent(this, SelectVideoHeadImageActivity.class);
        TCVideoFileInfo fileInfo = new TCVideoFileInfo();
        fileInfo.setFilePath(mVideoOutputPath);
        intent.putExtra("single_video", fileInfo);
        intent.putExtra("videourl", id);
        intent.putExtra("type", mType);
        startActivityForResult(intent, 200);
    }

    /**
     * 异步加载
     */
    class BackGroundHandler extends Handler {
        public BackGroundHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on mBGHandlerThread, so reading the file's info stays off the main thread. A null
         * result is reported on the UI thread as unsupported; otherwise the info goes to
         * mMainHandler, which finishes setup on the main thread. Only MSG_LOAD_VIDEO_INFO is
         * handled.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_VIDEO_INFO: {
                    //加载视频信息
                    if (mTXVideoInfoReader == null) {
                        mTXVideoInfoReader = TXVideoInfoReader.getInstance();
                    }
                    TXVideoInfo videoInfo = mTXVideoInfoReader.getVideoFileInfo(mTCVideoFileInfo.getFilePath());
                    if (videoInfo == null) {
                        // 界面操作需回到主线程
                        runOnUiThread(() -> {
                            mLoadProgress.setVisibility(View.GONE);
                            showUnSupportDialog("暂不支持Android 4.3以下的系统");
                        });
                    } else {
                        Message message = new Message();
                        message.what = MSG_RET_VIDEO_INFO;
                        message.obj = videoInfo;
                        mMainHandler.sendMessage(message);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Created without a Looper while the activity is constructed on the main thread, so it binds
     * to the main looper and its messages are handled there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 读取video信息
                case MSG_RET_VIDEO_INFO:
                    mTXVideoInfo = (TXVideoInfo) msg.obj;
                    TXPreviewParam param = new TXPreviewParam();
                    param.videoView = mVideoView;
                    param.renderMode = 1;
                    // The return value is kept in mRet; TXPhoneStateListener only resumes playback
                    // when it is 0. initWithPreview runs whatever the result.
                    mRet = mTXVideoEditer.setVideoPath(mTCVideoFileInfo.getFilePath());
                    mTXVideoEditer.initWithPreview(param);
                    // -1001 and -1003 show the same unsupported message and -1002 offers
                    // conversion; every other value, not only 0, plays the whole video and enables
                    // the controls.
                    if (mRet == -1001) {
                        showUnSupportDialog("本机型暂不支持此视频格式");
                    } else if (mRet == -1003) {
                        showUnSupportDialog("本机型暂不支持此视频格式");
                    } else if (mRet == -1002) {
                        showConvertDialog("视频分辨率太高，需要进行转码，否则可能造成卡顿或音画不同步");
                    } else {
                        handleOp(3, 0, (int) mTXVideoInfo.duration);
                        mLoadProgress.setVisibility(View.GONE);
                        mEditPannel.setOnClickable(true);
                        mTvDone.setClickable(true);
                        mBtnPlay.setClickable(true);
                        mBtnPlay.setImageResource(R.drawable.ic_pause);
                        mEditPannel.setMediaFileInfo(mTXVideoInfo);

                        String time = TCUtils.duration(mTXVideoInfo.duration);
                        String zeroText = TCUtils.duration(0);
                        mTvCurrent.setText(zeroText);
                        mTvDuration.setText(time);
                    }
                    break;
            }
        }
    };

    /**
     * Called for each thumbnail index; index 0 clears the strip, so a reload after onNewIntent
     * replaces the old thumbnails instead of appending to them.
     */
    @Override
    public void sampleProcess(int number, Bitmap bmp) {
        if (number == 0) {
            // 每次重新获取图片，需要清除之前图片
            mEditPannel.clearAllBitmap();
        }
        mEditPannel.addBitmap(number, bmp);
        TXCLog.d(TAG, "number = " + number + ",bmp = " + bmp);
    }

    @Override
    public void onPreviewProgress(int time) {
        if (mTvCurrent != null) {
            // The division by 1000 is integer, so e.g. time 2500 at speed 1.5 gives 2 * 1.5 = 3.0,
            // and 3 is passed to TCUtils.duration rather than 3.75.
            mTvCurrent.setText(TCUtils.duration((long) (time / 1000 * mSpeedLevel)));
        }
    }

    @Override
    public void onPreviewFinished() {
        TXCLog.d(TAG, "---------------onPreviewFinished-----------------");
        // Loops the preview by replaying the current segment when it ends; handleOp ignores this
        // while generating.
        handleOp(3, mEditPannel.getSegmentFrom(), mEditPannel.getSegmentTo());
    }

    @Override
    public void onCutChangeKeyDown() {
        // Pressing a cut handle only changes the icon; releasing it replays the newly selected
        // segment.
        mBtnPlay.setImageResource(R.drawable.ic_play);
    }

    @Override
    public void onCutChangeKeyUp(int startTime, int endTime) {
        mBtnPlay.setImageResource(R.drawable.ic_pause);
        handleOp(3, mEditPannel.getSegmentFrom(), mEditPannel.getSegmentTo());
    }

    /**
     * Changes speed outside handleOp: it stops playback, applies the speed and restarts the
     * segment from its start, then records state 1.
     */
    @Override
    public void onSpeedChange(float speedLevel) {
        mTXVideoEditer.stopPlay();
        mCurrentState = 6;
        mSpeedLevel = speedLevel;
        mTXVideoEditer.setSpeedLevel(speedLevel);
        mTXVideoEditer.startPlayFromTime(mEditPannel.getSegmentFrom(), mEditPannel.getSegmentTo());
        mCurrentState = 1;
    }

    @Override
    public void onFilterChange(Bitmap bitmap) {
        mTXVideoEditer.setFilter(bitmap);
    }

    @Override
    public void onBGMSeekChange(float progress) {
        // Balances the two tracks: BGM volume v and original audio 1 - v, e.g. 0.3 gives 0.7 for
        // the video.
        mTXVideoEditer.setBGMVolume(mEditPannel.getBGMVolumeProgress());
        mTXVideoEditer.setVideoVolume(1 - mEditPannel.getBGMVolumeProgress());
    }

    @Override
    public void onBGMDelete() {
        mTXVideoEditer.setBGM(null);
    }

    @Override
    public boolean onBGMInfoSetting(TCBGMInfo info) {
        int ret;
        mTXVideoEditer.setBGMVolume(mEditPannel.getBGMVolumeProgress());
        mTXVideoEditer.setVideoVolume(1 - mEditPannel.getBGMVolumeProgress());
        mBGMPath = info.getPath();
        if (!TextUtils.isEmpty(mBGMPath)) {
            ret = mTXVideoEditer.setBGM(mBGMPath);
        } else { // 原音
            return false;
        }
        if (ret != 0) {
            showUnSupportDialog("背景音仅支持MP3格式或M4A音频");
        }
        return ret == 0;
    }

    @Override
    public void onBGMRangeKeyDown() {
    }

    @Override
    public void onBGMRangeKeyUp(long startTime, long endTime) {
        // Range changes are passed on only once a non-empty BGM path has been set.
        if (!TextUtils.isEmpty(mBGMPath)) {
            mTXVideoEditer.setBGMStartTime(startTime, endTime);
        }
    }

    @Override
    public void onWordClick() {
        if (mTCWordEditorFragment == null) {
            mTCWordEditorFragment = TCWordEditorFragment.newInstance(mTXVideoEditer,
                    mEditPannel.getSegmentFrom(), mEditPannel.getSegmentTo());
            mTCWordEditorFragment.setOnWordEditorListener(this);
            mTCWordEditorFragment.setSpeedLevel(mSpeedLevel);
            getSupportFragmentManager().beginTransaction().replace(R.id.editer_fl_word_container,
                    mTCWordEditorFragment, "editor_word_fragment").commit();
        } else {
            mTCWordEditorFragment.setVideoRangeTime(mEditPannel.getSegmentFrom(), mEditPannel.getSegmentTo());
            mTCWordEditorFragment.setSpeedLevel(mSpeedLevel);
            getSupportFragmentManager().beginTransaction().show(mTCWordEditorFragment).commit();
        }
    }

    @Override
    public void onWordEditCancel() {
        removeWordEditorFragment();
        resetAndPlay();
    }

    @Override
    public void onWordEditFinish() {
        removeWordEditorFragment();
        resetAndPlay();
    }

    /**
     * Hides rather than removes, so onWordClick shows the same instance again and onResume can
     * check isHidden.
     */
    private void removeWordEditorFragment() {
        if (mTCWordEditorFragment != null && mTCWordEditorFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(mTCWordEditorFragment).commit();
        }
    }

    /**
     * Re-initialises the preview on mVideoView with render mode 2, where the load path used 1,
     * restarts the segment and reattaches this activity as preview listener. State 1 is set
     * directly, not through handleOp.
     */
    private void resetAndPlay() {
        mBtnPlay.setImageResource(R.drawable.ic_pause);
        mCurrentState = 1;
        TXPreviewParam param = new TXPreviewParam();
        param.videoView = mVideoView;
        param.renderMode = 2;
        mTXVideoEditer.initWithPreview(param);
        mTXVideoEditer.startPlayFromTime(mEditPannel.getSegmentFrom(), mEditPannel.getSegmentTo());
        mTXVideoEditer.setTXVideoPreviewListener(this);
    }

    /**
     * Stays -1 until the video path has been set; getRet lets the static phone listener read it.
     */
    private int mRet = -1;

    public int getRet() {
        return mRet;
    }

    /**
     * 电话状态监听器，来电时暂停预览或取消生成，通话结束后恢复播放
     */
    static class TXPhoneStateListener extends PhoneStateListener {
        /**
         * The weak reference keeps the registered listener from holding the activity; callbacks
         * that arrive after it is collected are ignored.
         */
        WeakReference<TCVideoEditerActivity> activityRef;

        public TXPhoneStateListener(TCVideoEditerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            TCVideoEditerActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    activity.mBtnPlay.setImageResource(R.drawable.ic_pause);
                    if (null != activity.mTXVideoEditer && activity.mEditPannel != null && activity.getRet() == 0) {
                        activity.handleOp(0, activity.mEditPannel.getSegmentFrom(), activity.mEditPannel.getSegmentTo());
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (activity.mCurrentState == 4) {
                        activity.handleOp(6, 0, 0);
                        if (activity.mWorkProgressDialog != null) {
                            if (activity.mWorkProgressDialog.isAdded()) {
                                activity.mWorkProgressDialog.dismiss();
                            }
                        }
                        activity.mBtnPlay.setImageResource(R.drawable.ic_pause);
                    } else {
                        activity.handleOp(1, 0, 0);
                        if (null != activity.mBtnPlay) {
                            activity.mBtnPlay.setImageResource(activity.mCurrentState == 1 ? R.drawable.ic_pause :
                                    R.drawable.ic_play);
                        }
                    }
                    if (null != activity.mTvDone) {
                        activity.mTvDone.setClickable(true);
                        activity.mTvDone.setEnabled(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("LJL", requestCode + "<onActivityResult: " + resultCode);
        if (requestCode == 200 && resultCode == 250) {
            setResult(250, data);
            finish();
        } else if (requestCode == 200 && resultCode == 200) {
            setResult(200);
            finish();
        } else if (requestCode == 200 && resultCode == 300) {
            finish();
        }
    }
}
