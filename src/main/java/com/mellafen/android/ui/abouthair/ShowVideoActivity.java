/*
 * Plays one video full screen with the TXVodPlayer SDK, using the URL, id, edit flag and default
 * flag that openActivity puts into the intent. initView reads the extras, and initData builds the
 * player and plays the URL read there. The loading indicator hides when playback begins, and the
 * screen closes when playback ends. In edit mode the user can delete the video through
 * CommonNetworkUtils, which is confirmed by a "DELETE_VIDEO" event, or make it the cover with a
 * direct xUtils GET request. isVideoShow tracks whether the play/pause button should pause or
 * resume.
 */
package com.mellafen.android.ui.abouthair;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 视频全屏播放
 */
public class ShowVideoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Render target for mVodPlayer; its onDestroy is called when the screen is finishing.
     */
    @ViewInject(R.id.show_video_view)
    private TXCloudVideoView showVideoView;

    @ViewInject(R.id.video_start_btn)
    private ImageView videoStartBtn;

    //删除按钮
    @ViewInject(R.id.ivDelete)
    private ImageView videoDelectBtn;

    @ViewInject(R.id.tvCoverVideo)
    private TextView tvCoverVideo;//封面

    private String url = "";
    /**
     * Created in initData; onKeyDown, onStop and the click handlers use it without a null check.
     */
    private TXVodPlayer mVodPlayer;

    /**
     * Starts as true because playback begins automatically in initData.
     */
    private boolean isVideoShow = true;//视频是否在播放

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        // Stays visible until the player reports PLAY_EVT_PLAY_BEGIN.
        showProgressBar("加载中...");

        url = getIntent().getStringExtra("url");
        canEdit = getIntent().getBooleanExtra("canEdit", false);
        id = getIntent().getStringExtra("id");


        // Hides the cover option when editing is off or the video is already the default. With
        // canEdit true and isDefault "0" or missing, it stays visible.
        if (!canEdit || "1".equals(getIntent().getStringExtra("isDefault"))) {
            tvCoverVideo.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pauses and finishes the screen, and the key is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mVodPlayer.pause();
            isVideoShow = false;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initData() {
        mVodPlayer = new TXVodPlayer(getApplicationContext());
        mVodPlayer.setPlayerView(showVideoView);
        // Fills the screen and keeps a portrait rotation.
        mVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        mVodPlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
        mVodPlayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
                if (TXLiveConstants.PLAY_EVT_PLAY_END == event) {//视频播放结束
                    isVideoShow = false;
                    videoStartBtn.setImageResource(R.drawable.ic_play);
                    // Reaching the end of playback closes the screen.
                    finish();
                } else if (TXLiveConstants.PLAY_EVT_PLAY_PROGRESS == event) {//视屏播放中
                    int progress = param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS);
                    int duration = param.getInt(TXLiveConstants.EVT_PLAY_DURATION_MS);
                    // Converts progress to a percentage for logging only; for example, 4500 of
                    // 30000 ms gives 15, and a zero duration gives 0 instead of a division by
                    // zero.
                    int progressSeekBar = duration > 0 ? progress * 100 / duration : 0;
                    LogUtils.i("progress：" + progress + "duration:" + duration + "seekBar:" + progressSeekBar);
                } else if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
                    hideProgressBar();
                }
            }

            @Override
            public void onNetStatus(Bundle status) {

            }
        });
        mVodPlayer.startPlay(url);
    }

    @Override
    protected void initListener() {
        findView(R.id.video_set_finish_btn).setOnClickListener(this);
        findView(R.id.video_start_btn).setOnClickListener(this);
        findView(R.id.tvCoverVideo).setOnClickListener(this);
        findView(R.id.ivDelete).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVodPlayer != null) {
            mVodPlayer.stopPlay(true);
        }
        showVideoView.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses on every stop. When the screen is finishing, the player and view are also
        // released here rather than waiting for onDestroy.
        mVodPlayer.pause();//暂停
        LogUtils.i("执行");
        if(isFinishing()){
            LogUtils.i("销毁");
            if (mVodPlayer != null) {
                mVodPlayer.stopPlay(true);
            }
            showVideoView.onDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        if (Util.isClickAllowed()) {
            switch (v.getId()) {
                case R.id.ivDelete://删除视频

                    showDialogs("您确定要删除此视频？");

                    break;
                case R.id.tvCoverVideo:

                    // Uses the id taken from the intent in initView.
                    coverServerVideo(id);
                    break;
                case R.id.video_set_finish_btn: {
                    mVodPlayer.pause();//暂停
                    isVideoShow = false;
                    finish();
                }
                break;
                case R.id.video_start_btn: {
                    // Toggles playback: playing pauses and shows the play icon, and paused resumes
                    // and shows the pause icon.
                    if (isVideoShow) {
                        mVodPlayer.pause();
                        isVideoShow = false;
                        ((ImageView) v).setImageResource(R.drawable.ic_play);
                    } else {
                        mVodPlayer.resume();
                        isVideoShow = true;
                        ((ImageView) v).setImageResource(R.drawable.ic_pause);
                    }
                }
                break;

            }

        }


    }

    private void showDialogs(String content) {

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(content)
                .setPositiveButton("确定", (dialog1, which) -> {
                    //删除服务内用户的视频
                    Map<String, String> map = new LinkedHashMap<>();
                    map.put("operate", "removeservervideo");
                    map.put("video_id", getIntent().getStringExtra("id"));
                    // A successful delete comes back as a "DELETE_VIDEO" event, which
                    // onEventMainThread handles.
                    CommonNetworkUtils.getInstance().getNetworkData("DELETE_VIDEO", ShowVideoActivity.this
                            , map, 1, 0);
                })
                .setNegativeButton("取消", (dialog12, which) -> {
                    dialog12.dismiss();
                })
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);//改变按钮字体颜色

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes result 250 and its data from request 400 back to this screen's caller, then
        // closes.
        if (requestCode == 400 && resultCode == 250) {
            setResult(250, data);
            finish();
        }
    }

    private String id;
    private boolean canEdit;

    /**
     * 设置为服务视频
     */
    private void coverServerVideo(String videoId) {
        //将视频设置为封面
        Map<String, String> map = new LinkedHashMap<>();
        // The same two pairs are used to build the Authorization header and are sent as body
        // parameters.
        map.put("operate", "coverservervideo");
        map.put("video_id", videoId);
        RequestParams params = new RequestParams("https://api.app.example/1.0/index.php");
        // The header is derived from the encrypted pairs and the stored user token.
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map),
                AppSPUtils.getUserToken(this), 0));
        params.addBodyParameter("operate", "coverservervideo");
        params.addBodyParameter("video_id", videoId);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("将视频设置为封面:" + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    int code = jsonObject.getInt("code");

                    // Code 0 means success; other codes become a message from ErrorCodeHandle, and
                    // a reply that is not valid JSON shows "数据异常".
                    if (code == 0) {

                        showToastMsgLong("设置成功");
                    } else {
                        String msg = ErrorCodeHandle.getInstance().init(jsonObject.getInt("code"));
                        showToastMsgLong(msg);
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            // Network errors and cancellations show nothing to the user.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * The extra keys match the ones initView reads; is_def is stored as "isDefault".
     */
    public static void openActivity(Activity activity, boolean canEdit,
                                    String url, String id,String is_def) {
        Intent intent = new Intent(activity, ShowVideoActivity.class);
        intent.putExtra("canEdit", canEdit);
        intent.putExtra("url", url);
        intent.putExtra("id", id);
        intent.putExtra("isDefault",is_def);
        activity.startActivity(intent);
    }

    @Override
    public void onEventMainThread(EventMsg msg) {
        if ("DELETE_VIDEO".equals(msg.getMsg())) {//删除成功
            // Reports result 300 to the caller and closes after the server confirms the delete.
            setResult(300);
            finish();

        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_show_video;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }
}
