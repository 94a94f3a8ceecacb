/*
 * Shows one profile page, either for the signed-in account or for a service provider, and picks
 * both the data source and the bottom actions from the "type" intent extra each time the activity
 * starts. Type "1" renders the profile JSON cached under "userinfo" in shared preferences. Type
 * "3" fetches that profile from the server and caches it first. Types "2", "4" and "5" fetch a
 * provider by id through serverdetail. Both render paths fill the same header views and load the
 * first video, paused, into a Tencent VOD player. The order button and the "more" menu item call
 * userSelectService, which either opens an IM chat with the provider or, for type "4", asks for
 * the provider's call account and opens CallActivity. Muting saves the music volume so that
 * unmuting or onDestroy can restore it.
 */
package com.mellafen.android.ui.applicantforservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.app.App;
import com.mellafen.android.entity.MainEntity;
import com.mellafen.android.entity.VideoEntity;
import com.mellafen.android.ui.abouthair.CallActivity;
import com.mellafen.android.ui.abouthair.ModifyDataActivity;
import com.mellafen.android.ui.abouthair.VideoSetActivity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.imchat.ChatActivity;
import com.mellafen.android.ui.personalcenter.AccountRechargeActivity;
import com.mellafen.android.util.RoundImageViewMain;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("Registered")
public class PersonalDetailsActivity extends BaseActivity {
    @ViewInject(R.id.personal_alter_data)
    private ImageView personalAlterData;
    @ViewInject(R.id.personal_whole_layout)
    private NestedScrollView personalWholeLayout;
    // 个人信息部分
    @ViewInject(R.id.service_hend_view)
    private RoundImageViewMain serviceHendView;
    @ViewInject(R.id.service_grade)
    private TextView serviceGrade;
    @ViewInject(R.id.service_sex_image)
    private ImageView serviceSexImage;
    @ViewInject(R.id.service_sex)
    private TextView serviceSex;
    @ViewInject(R.id.service_sex_bg)
    private LinearLayout serviceSexBg;
    @ViewInject(R.id.personal_adderss)
    private TextView personalAdderss;
    @ViewInject(R.id.personal_realname_image)
    private ImageView personalRealnameImage;
    @ViewInject(R.id.personal_support_image)
    private ImageView personalSpportImage;
    @ViewInject(R.id.personal_nickname)
    private TextView personalNickname;
    @ViewInject(R.id.personal_is_collected)
    private TextView personalIsCollected;
    @ViewInject(R.id.personal_is_collected_title)
    private TextView personalIsCollectedTitle;
    @ViewInject(R.id.personal_applause_rate)
    private TextView personalApplauseRate;
    @ViewInject(R.id.personal_applause_rate_title)
    private TextView personalApplauseRateTitle;
    @ViewInject(R.id.personal_collect)
    private ImageView personalCollect;
    @ViewInject(R.id.video_schedule)
    private ProgressBar videoSchedule;
    // 用户登录后个人信息部分
    @ViewInject(R.id.normal_user_layout)
    private LinearLayout normalUserLayout;
    @ViewInject(R.id.personal_stature)
    private TextView personalStature;
    @ViewInject(R.id.personal_age)
    private TextView personalAge;
    @ViewInject(R.id.personal_suggest)
    private TextView personalSuggest;
    // 视频播放部分
    @ViewInject(R.id.personal_video_layout)
    private TXCloudVideoView personalVideoLayout;
    @ViewInject(R.id.start_video)
    private ImageView startVideo;
    @ViewInject(R.id.mute_image)
    private ImageView muteImage;
    @ViewInject(R.id.personal_servicr_layout)
    private RelativeLayout personalServicrLayout;
    // 下单布局
    @ViewInject(R.id.order_btn_layout)
    private LinearLayout orderBtnLayout;
    @ViewInject(R.id.personal_bottom_order_btn)
    private TextView personalBottomOrderBtn;

    /**
     * Fetched lazily on the first mute-button click. onDestroy treats a null value as "volume was
     * never touched".
     */
    private AudioManager am;
    /**
     * Music-stream volume captured at the moment of muting. It is written back on unmute, and
     * again in onDestroy if the screen closes while still muted.
     */
    private int savedVolume = 0;
    /**
     * Filled by setUiActivity, which clears it before each fill so repeated onStart reloads do not
     * pile up entries.
     */
    List<VideoEntity> serverVideos = new ArrayList<>();
    private TXVodPlayer mVodPlayer;                //腾讯视频播放器
    /**
     * initData replaces this default with the "usertypr" extra. It chooses the stat label texts,
     * the sign shown in setTypeUiActivity, and the type values sent to VideoSetActivity and
     * ModifyDataActivity.
     */
    private String userTypr = "0";                //用户类型    0代表为用户，1代表为服务者
    /**
     * Set from the "userinfo" extra only for types "2", "4" and "5". For types "1" and "3" it
     * stays "", yet the collect, order and call requests still send it.
     */
    private String serviceId = "";                //代表服务者的Id；
    /**
     * Last head-portrait URL that was loaded. Tapping the avatar opens it as the single picture in
     * the image viewer.
     */
    private String imageUrl = "";                //头像地址
    /**
     * Read by onPrepareOptionsMenu: 0 hides the "more" item, 1 shows it as an order action, and 2
     * shows it as a video call. onStart sets it before calling invalidateOptionsMenu.
     */
    private int menuType = 0;                    //当前菜单类型

    @Override
    protected int getContentViewId() {
        return R.layout.activity_personal_details;
    }

    @Override
    protected void initView() {
        init("个人详情", true);
    }

    @Override
    protected void initData() {
        // Fades the video area as the page scrolls. For example, a 1000px video layout and a 200px
        // user layout give cha = 1000 - 200 - 300 = 500, so scrollY 250 yields alpha 1 - 250/500 =
        // 0.5.
        personalWholeLayout.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Heights are read on every scroll event rather than cached, so the fade distance
            // follows any later change in layout size.
            float cha = personalServicrLayout.getHeight() - normalUserLayout.getHeight() - 300;
            if (scrollY > oldScrollY) {
                if (scrollY != 0) {
                    personalServicrLayout.setAlpha(1 - ((float) scrollY / cha));
                }
            } else {
                // Both directions use the same formula. Alpha is forced back to 1 only when an
                // upward scroll lands exactly at the top.
                if (scrollY != 0) {
                    personalServicrLayout.setAlpha(1 - ((float) scrollY / cha));
                    return;
                }
                personalServicrLayout.setAlpha(1);
            }
        });
        /*初始化视频播放*/
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mVodPlayer = new TXVodPlayer(getApplicationContext());
        mVodPlayer.setPlayerView(personalVideoLayout);
        // The player draws into personalVideoLayout, filled edge to edge in portrait. Playback
        // itself only starts once a profile is rendered.
        mVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        mVodPlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);

        // 监听视频播放进度
        mVodPlayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int status, Bundle bundle) {
                if (TXLiveConstants.PLAY_EVT_PLAY_END == status) {        //监听视频播放完毕
                    // Tag "2" marks the paused state in onClickListen, so the next tap on
                    // startVideo resumes playback instead of pausing it.
                    startVideo.setTag("2");
                    startVideo.setImageResource(R.drawable.ic_play);
                    videoSchedule.setProgress(100);
                } else if (TXLiveConstants.PLAY_EVT_PLAY_PROGRESS == status) {    //监听视频播放进度
                    int exe = bundle.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS);
                    int dur = bundle.getInt(TXLiveConstants.EVT_PLAY_DURATION_MS);
                    // Progress is computed as a percentage of the duration. For example, exe 30000
                    // ms and dur 120000 ms give 3000000 / 120000 = 25. The dur > 0 check keeps
                    // early events, sent before the duration is known, at 0 instead of dividing by
                    // zero.
                    int seekProgress = dur > 0 ? (exe * 100) / dur : 0;
                    Log.i("LJL", "progress：" + exe + "duration:" + dur + "seekBar:" + seekProgress);
                    videoSchedule.setProgress(seekProgress);
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {
            }
        });
        // Read after the listeners are set up. Every click handler and render method consults it
        // later.
        userTypr = getIntent().getStringExtra("usertypr");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop stopped playback, so the button and bar return to the paused, unplayed state
        // here. onStart, which runs next, reloads the profile and its video.
        startVideo.setTag("2");
        startVideo.setImageResource(R.drawable.ic_play);
        videoSchedule.setProgress(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the page refetches or re-renders each time the user comes back
        // to it. A type outside "1"–"5" leaves the layout and menuType as they were.
        switch (getIntent().getStringExtra("type")) {
            case "1":
                menuType = 0;
                orderBtnLayout.setVisibility(View.GONE);
                try {
                    // Own profile from the cache, with no network request. The catch covers only
                    // JSONException.
                    setTypeUiActivity(App.sharedPreferences.getString("userinfo", ""));
                } catch (JSONException e) {
                }
                break;
            case "2":
                menuType = 1;
                orderBtnLayout.setVisibility(View.VISIBLE);
                personalAlterData.setVisibility(View.GONE);
                // For these types the "userinfo" extra carries a provider id, not profile JSON.
                serviceId = getIntent().getStringExtra("userinfo");
                serverdetail(serviceId);
                break;
            case "3":
                menuType = 0;
                orderBtnLayout.setVisibility(View.GONE);
                personalAlterData.setVisibility(View.GONE);
                getData();
                break;
            case "4":
                // Same fetch as type "2", but both the bottom button and the menu item become a
                // video-call action.
                personalBottomOrderBtn.setText("视频通话");
                menuType = 2;
                orderBtnLayout.setVisibility(View.VISIBLE);
                personalAlterData.setVisibility(View.GONE);
                serviceId = getIntent().getStringExtra("userinfo");
                serverdetail(serviceId);
                break;
            case "5":
                menuType = 0;
                orderBtnLayout.setVisibility(View.GONE);
                personalAlterData.setVisibility(View.GONE);
                serviceId = getIntent().getStringExtra("userinfo");
                serverdetail(serviceId);
                break;
        }
        // Forces onPrepareOptionsMenu to run again so the "more" item follows the menuType chosen
        // above.
        invalidateOptionsMenu();
    }

    @Override
    protected void initListener() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Every item is inflated here. Which items are visible is decided in onPrepareOptionsMenu.
        getMenuInflater().inflate(R.menu.personal_details_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Closes the soft keyboard from whatever view has focus before the activity
                // finishes.
                View v = getCurrentFocus();
                if (v != null) {
                    InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // The up arrow and the back key both return result code 200, so the caller sees
                // the same outcome either way.
                setResult(200);
                finish();
                break;
            case R.id.more:
                // The menu item runs the same selection flow as the bottom order button.
                userSelectService(serviceId);
                break;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Maps menuType to the visibility and title of the "more" item. The title text matches the
        // bottom button text for each mode.
        switch (menuType) {
            case 0:
                menu.findItem(R.id.more).setVisible(false);
                break;
            case 1:
                menu.findItem(R.id.more).setVisible(true);
                menu.findItem(R.id.more).setTitle("下单");
                break;
            case 2:
                menu.findItem(R.id.more).setVisible(true);
                menu.findItem(R.id.more).setTitle("视频通话");
                break;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, returning true, so the default back handling never runs and code
        // 200 is set first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(200);
            this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 获取用户的个人数据
     */
    private void getData() {
        // LinkedHashMap keeps insertion order, so Util.encryptionString sees the keys in the same
        // order as the body parameters added below.
        Map<String, String> encodingMap = new LinkedHashMap<>();
        encodingMap.put("operate", "userinit");
        RequestParams params = new RequestParams(Util.URL);
        showProgressBar("加载中...");
        // Header built from the encoded parameters plus the token stored under "userToken".
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(encodingMap), App.sharedPreferences.getString("userToken", ""), 0));
        params.addBodyParameter("operate", "userinit");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint({"CommitPrefEdits", "SetTextI18n"})
            @Override
            public void onSuccess(String s) {
                Log.i("LJL", s);
                try {
                    JSONObject resultJson = new JSONObject(s);
                    // On code 0, the body is cached as "userinfo" so that type "1" and
                    // onActivityResult can render it later without a request, and then it is
                    // drawn.
                    if (resultJson.getInt("code") == 0) {
                        App.editor = App.sharedPreferences.edit();
                        App.editor.putString("userinfo", resultJson.getString("body"));
                        App.editor.apply();
                        setTypeUiActivity(resultJson.getString("body"));
                    } else {
                        // Any nonzero code shows the server's own "msg" text.
                        showToastMsgLong(resultJson.getString("msg"));
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // HTTP failures are only logged. onFinished closes the progress bar whatever the
                // outcome.
                if (throwable instanceof HttpException) {// 网络错误
                    HttpException ex = (HttpException) throwable;
                    String responseMsg = ex.getMessage();
                    String errorResult = ex.getResult();
                    int errcode = ex.getCode();
                    Log.i("NewFace", "responseCode=" + errcode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                hideProgressBar();
            }
        });
    }

    /**
     * 页面按钮点击事件
     */
    @Event({R.id.personal_video_aggregate, R.id.start_video, R.id.service_hend_view, R.id.personal_collect, R.id.personal_alter_data, R.id.personal_bottom_order_btn, R.id.personal_loudspeaker_mute})
    private void onClickListen(View view) {
        // A single Intent serves whichever branch below opens another screen.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.personal_video_aggregate:
                intent.setClass(PersonalDetailsActivity.this, VideoSetActivity.class);
                // VideoSetActivity receives an int type: 0 or 1 for the user's own profile (type
                // "1") depending on userTypr, and 2 when viewing anyone else.
                if (getIntent().getStringExtra("type").equals("1")) {
                    if (userTypr.equals("0")) {
                        intent.putExtra("type", 0);
                    } else {
                        intent.putExtra("type", 1);
                    }
                } else {
                    intent.putExtra("type", 2);
                }
                openActivityByIntent(intent);
                break;
            case R.id.start_video:
                // The tag holds the play state, where "1" means playing and "2" means paused. The
                // player callback, onRestart and onStop set it to "2".
                if (view.getTag().equals("1")) {
                    mVodPlayer.pause();
                    view.setTag("2");
                    ((ImageView) view).setImageResource(R.drawable.ic_play);
                } else {
                    // Resumes the stream that the render methods started and paused immediately,
                    // so the first tap begins the video from its start.
                    mVodPlayer.resume();
                    view.setTag("1");
                    ((ImageView) view).setImageResource(R.drawable.ic_pause);
                }
                break;
            case R.id.service_hend_view:
                // Only the current avatar URL goes in. The cast below works because listImage is
                // an ArrayList.
                List<String> listImage = new ArrayList<>();
                listImage.add(imageUrl);
                PictureConfig pictureConfig = new PictureConfig.Builder()
                        .setListData((ArrayList<String>) listImage)
                        .setPosition(0)
                        .setDownloadPath("pictureviewer")
                        .setIsShowNumber(false)
                        .needDownload(false)
                        .setPlacrHolder(R.mipmap.ic_launcher)
                        .build();
                ImagePagerActivity.startActivity(this, pictureConfig);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.personal_alter_data:
                intent.setClass(PersonalDetailsActivity.this, ModifyDataActivity.class);
                if (userTypr.equals("0")) {
                    intent.putExtra("type", "1");
                } else {
                    intent.putExtra("type", "2");
                }
                // Request code 100. onActivityResult reloads the cached profile on result code 100
                // whatever the request code was.
                openReenterActivityByIntent(intent, 100);
                break;
            case R.id.personal_collect:
                collectserver(serviceId);
                break;
            case R.id.personal_bottom_order_btn:        //点击下单/视频按钮，选择该服务者
                userSelectService(serviceId);
                break;
            case R.id.personal_loudspeaker_mute:        //控制视频声音
                // Tag "1" means sound on. Tapping it mutes the music stream and stores the
                // previous level in savedVolume.
                if (view.getTag().equals("1")) {
                    if (am == null) {
                        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);        //得到AudioManager
                    }
                    // Save the music volume before muting so unmuting can restore it. If the sound
                    // was never muted, savedVolume is still 0.
                    savedVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    view.setTag("2");
                    muteImage.setImageResource(R.drawable.jingyin_images);
                    // Volume 0 with FLAG_PLAY_SOUND. The same flag is used on unmute.
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
                } else {
                    if (am == null) {
                        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);        //得到AudioManager
                    }
                    view.setTag("1");
                    muteImage.setImageResource(R.drawable.jingyin_image);
                    // Puts back the level captured at the last mute.
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
                }
                break;
        }
    }

    /**
     * 获取服务者的通话账号并发起视频通话
     */
    private void getServerId() {
        // Sends the appointment id from the intent and the provider id. It is called after a
        // successful choose request when type is "4", and again by itself while the server answers
        // 152.
        Map<String, String> encodingMap = new LinkedHashMap<>();
        encodingMap.put("operate", "initappointmentonline");
        encodingMap.put("appointment_id", getIntent().getStringExtra("appointment_id"));
        encodingMap.put("server_id", serviceId);
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(encodingMap), App.sharedPreferences.getString("userToken", ""), 0));
        params.addBodyParameter("operate", "initappointmentonline");
        params.addBodyParameter("appointment_id", getIntent().getStringExtra("appointment_id"));
        params.addBodyParameter("server_id", serviceId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String s) {
                Log.i("LJL", s);
                try {
                    JSONObject resultJson = new JSONObject(s);
                    // On code 0, the body's "target_tim" becomes the only entry in CallNumbers.
                    // Request code 1 lets onActivityResult close this screen when CallActivity
                    // returns 2.
                    if (resultJson.getInt("code") == 0) {
                        ArrayList<String> mCallUsers = new ArrayList<>();
                        JSONObject serverJson = new JSONObject(resultJson.getString("body"));
                        mCallUsers.add(serverJson.getString("target_tim"));
                        Intent intent = new Intent(PersonalDetailsActivity.this, CallActivity.class);
                        intent.putExtra("HostId", ILiveLoginManager.getInstance().getMyUserId());
                        intent.putExtra("CallId", 0);
                        intent.putExtra("CallType", 2);
                        intent.putExtra("appointment_id", getIntent().getStringExtra("appointment_id"));
                        intent.putExtra("serviceId", serviceId);
                        intent.putStringArrayListExtra("CallNumbers", mCallUsers);
                        openReenterActivityByIntent(intent, 1);
                    } else if (resultJson.getInt("code") == 152) {      //休息一秒后重新请求
                        // Repeats the request once per second for as long as the server answers
                        // 152. Codes other than 0 and 152 end the flow with no message.
                        personalWholeLayout.postDelayed(() -> getServerId(), 1000);
                    }
                } catch (Exception e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (throwable instanceof HttpException) {// 网络错误
                    HttpException ex = (HttpException) throwable;
                    int errcode = ex.getCode();
                    String responseMsg = ex.getMessage();
                    String errorResult = ex.getResult();
                    Log.i("LJL", "responseCode=" + errcode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Closes the progress bar that userSelectService opened before this request.
                hideProgressBar();
            }
        });
    }

    /**
     * Filled by setUiActivity and used as the friend-request target and remark. They stay "" when
     * the page was rendered by setTypeUiActivity.
     */
    String nickname = "";
    String timAccount = "";

    /**
     * 根据用户和服务者的类型来控制界面的展示样式
     */
    private void setUiActivity(String message) throws JSONException {
        Log.i("LJL", message);
        // Parses a provider profile from serverdetail. Any missing key other than "my_collect"
        // throws JSONException, which reaches serverdetail's catch and shows a data error.
        JSONObject json = new JSONObject(message);
        personalNickname.setText(json.getString("nickname"));            //加载服务者的名字
        nickname = json.getString("nickname");
        timAccount = json.getString("tim_account");
        try {
            // A value of 1 hides the collect button. A missing or non-integer "my_collect" is
            // swallowed and leaves the button as it is.
            if (json.getInt("my_collect") == 1) {
                personalCollect.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        Gson gson = new Gson();
        serverVideos.clear();
        // Gson turns the "server_videos" JSON array into VideoEntity objects. Only the first entry
        // is loaded into the player.
        List<VideoEntity> videoEntity = gson.fromJson(json.getString("server_videos"), new TypeToken<List<VideoEntity>>() {
        }.getType());
        serverVideos.addAll(videoEntity);
        if (serverVideos.size() > 0) {
            personalServicrLayout.setVisibility(View.VISIBLE);
            // With autoplay off, startPlay followed by pause prepares the first video without
            // playing it. The start button later resumes it.
            mVodPlayer.setAutoPlay(false);
            mVodPlayer.startPlay(videoEntity.get(0).getVideo_url());
            mVodPlayer.pause();
        } else {
            personalServicrLayout.setVisibility(View.GONE);
        }
        RequestOptions optionsUser = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher);
        Glide.with(getApplicationContext()).load(json.getString("headportrait")).apply(optionsUser).into(serviceHendView);
        imageUrl = json.getString("headportrait");
        serviceGrade.setText("LV." + json.getString("server_level"));
        // Only "1" selects the male styling. Every other value falls to the female styling.
        if (json.getString("gender").equals("1")) {
            serviceSexBg.setBackgroundResource(R.drawable.incite_age_bg_man);
            serviceSexImage.setImageResource(R.drawable.man_bg);
        } else {
            serviceSexBg.setBackgroundResource(R.drawable.incite_age_bg_woman);
            serviceSexImage.setImageResource(R.drawable.woman_bg);
        }
        serviceSex.setText(json.getString("age") + "岁");
        String address = json.getString("serve_city_name");
        // An empty city name is shown as "-".
        if (!TextUtils.isEmpty(address)) {
            personalAdderss.setText(address);
        } else {
            personalAdderss.setText("-");
        }
        if (json.getString("realname_idented").equals("1")) {
            personalRealnameImage.setImageResource(R.drawable.personal_identity_checked);
        } else {
            personalRealnameImage.setImageResource(R.drawable.personal_identity_check);
        }
        if (json.getString("support_idented").equals("1")) {
            personalSpportImage.setImageResource(R.drawable.personal_offically_checked);
        } else {
            personalSpportImage.setImageResource(R.drawable.personal_offically_check);
        }
        // Label texts depend on userTypr. A value other than "0" or "1" leaves the layout's own
        // texts in place.
        if (userTypr.equals("0")) {
            personalIsCollectedTitle.setText("约单数");
            personalApplauseRateTitle.setText("完美约单");
        } else if (userTypr.equals("1")) {
            personalIsCollectedTitle.setText("被收藏");
            personalApplauseRateTitle.setText("好评率");
        }
        personalStature.setText(json.getString("height") + "cm·" + json.getString("weight") + "kg");
        personalAge.setText(json.getString("age") + "岁");
        personalSuggest.setText(json.getString("server_sign"));
    }

    /**
     * 用户选择服务者后，添加好友并进入聊天界面；视频通话类型则发起视频通话
     */
    private void userSelectService(String serverid) {
        // Chooses this provider for the appointment named by the "appointment_id" extra. The key
        // order matches the body parameters.
        Map<String, String> encodingMap = new LinkedHashMap<>();
        encodingMap.put("operate", "chooseserver");
        encodingMap.put("appointment_id", getIntent().getStringExtra("appointment_id"));
        encodingMap.put("server_id", serverid);
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(encodingMap), App.sharedPreferences.getString("userToken", ""), 0));
        params.addBodyParameter("operate", "chooseserver");
        params.addBodyParameter("appointment_id", getIntent().getStringExtra("appointment_id"));
        params.addBodyParameter("server_id", serverid);
        // The progress bar stays open across nested calls. Each failure branch closes it, and
        // success paths close it in the addFriend callbacks or in getServerId's onFinished.
        showProgressBar("正在选择...");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String s) {
                Log.i("LJL", s);
                try {
                    JSONObject resultJson = new JSONObject(s);
                    if (resultJson.getInt("code") == 0) {
                        // Type "4" switches to the call flow. Every other type sends an IM friend
                        // request and opens a chat.
                        if (getIntent().getStringExtra("type").equals("4")) {
                            getServerId();
                        } else {
                            final List<TIMAddFriendRequest> reqList = new ArrayList<>();
                            TIMAddFriendRequest req = new TIMAddFriendRequest();
                            req.setAddrSource("AddSource_Type_Android");
                            req.setAddWording("add me");

                            // Targets the provider's IM account, captured by setUiActivity, and
                            // uses their nickname as the friend remark.
                            req.setIdentifier(timAccount);
                            req.setRemark(nickname);
                            reqList.add(req);
                            TIMFriendshipManager.getInstance().addFriend(reqList, new TIMValueCallBack<List<TIMFriendResult>>() {
                                @Override
                                public void onError(int i, String s) {
                                    Log.e("LJL", "addFriend failed: " + i + " desc");
                                    hideProgressBar();
                                }

                                @Override
                                public void onSuccess(List<TIMFriendResult> result) {
                                    Log.e("LJL", "addFriend succ" + getIntent().getStringExtra("orderMessage"));
                                    hideProgressBar();
                                    // Opens a C2C chat for each result entry, passing the
                                    // "orderMessage" extra. Only one request is sent, so one entry
                                    // is expected.
                                    for (TIMFriendResult res : result) {
                                        ChatActivity.navToChat(PersonalDetailsActivity.this, res.getIdentifer(), TIMConversationType.C2C, false, getIntent().getStringExtra("orderMessage"));
                                        Log.e("LJL", "identifier: " + res.getIdentifer() + " status: " + res.getStatus());
                                    }
                                }
                            });
                        }
                    } else if (resultJson.getInt("code") == 163) {
                        showToastMsgLong("此服务者已被其他用户选中，请选择其他服务者");
                        hideProgressBar();
                    } else if (resultJson.getInt("code") == 80) {
                        dialogShow("您当前账户余额不足，请前往充值");
                        hideProgressBar();
                    } else if (resultJson.getInt("code") == 206) {
                        showToastMsgLong("您选择的服务者没有档期");
                        hideProgressBar();
                    } else {
                        String msg = ErrorCodeHandle.getInstance().init(resultJson.getInt("code"));
                        showToastMsgLong(msg);
                        hideProgressBar();
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                    hideProgressBar();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (throwable instanceof HttpException) {// 网络错误
                    HttpException ex = (HttpException) throwable;
                    int code = ex.getCode();
                    String responseMsg = ex.getMessage();
                    String errorResult = ex.getResult();
                    // Only a 404 shows a toast. Other HTTP errors are logged, and the progress bar
                    // is closed in every case.
                    if (code == 404) {
                        showToastMsgLong("服务器异常，请稍后重试。。。");
                    }
                    Log.i("NewFace", "responseCode=" + code + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
                hideProgressBar();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Makes the bottom button clickable again once the request completes.
                personalBottomOrderBtn.setClickable(true);
            }
        });
    }

    /**
     * 根据服务者的ID获取该服务者的个人信息
     */
    private void serverdetail(String userId) {
        // Loads a provider profile by id and renders it through setUiActivity.
        Map<String, String> encodingMap = new LinkedHashMap<>();
        encodingMap.put("operate", "serverdetail");
        encodingMap.put("server_id", userId);
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(encodingMap), App.sharedPreferences.getString("userToken", ""), 0));
        params.addBodyParameter("operate", "serverdetail");
        params.addBodyParameter("server_id", userId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String responseText) {
                Log.i("LJL", responseText);
                try {
                    JSONObject json = new JSONObject(responseText);
                    // A nonzero code gives no feedback. Only JSON problems, including those thrown
                    // inside setUiActivity, show a toast.
                    if (json.getInt("code") == 0) {
                        setUiActivity(json.getString("body"));
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    // 网络错误
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                hideProgressBar();
            }
        });
    }

    private void dialogShow(String msg) {
        // The single button both confirms the message and opens AccountRechargeActivity.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("知道了", (dialog1, which) -> {
                    openActivityByIntent(new Intent(PersonalDetailsActivity.this, AccountRechargeActivity.class));
                    dialog1.dismiss();
                }).create();
        dialog.show();
        // AlertDialog.getButton returns null until the dialog is shown, so the color is applied
        // after show().
        Button btnOk = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnOk.setTextColor(Color.BLUE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping here releases the stream. onRestart resets the controls, and onStart reloads
        // the video on return.
        mVodPlayer.pause();                // pause
        mVodPlayer.stopPlay(true);
        startVideo.setTag("2");
        startVideo.setImageResource(R.drawable.ic_pause);
        // Only when the activity is finishing is the video view itself torn down as well.
        if (isFinishing()) {
            mVodPlayer.stopPlay(true);
            personalVideoLayout.onDestroy();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the screen closes while muted and the audio manager was obtained, this restores the
        // saved volume. Flags 0 means no volume UI or sound.
        if (am != null && "2".equals(findViewById(R.id.personal_loudspeaker_mute).getTag())) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        }
    }

    /**
     * 收藏该服务者
     */
    private void collectserver(String serverId) {
        // Marks this provider as collected. Only code 0 gets feedback. The collect button stays
        // visible until a later serverdetail reload reports my_collect 1.
        Map<String, String> encodingMap = new LinkedHashMap<>();
        encodingMap.put("operate", "collectserver");
        encodingMap.put("server_id", serverId);
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(encodingMap), App.sharedPreferences.getString("userToken", ""), 0));
        params.addBodyParameter("operate", "collectserver");
        params.addBodyParameter("server_id", serverId);
        showProgressBar("正在选择...");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject resultJson = new JSONObject(s);
                    if (resultJson.getInt("code") == 0) {
                        showToastMsgLong("收藏成功");
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (throwable instanceof HttpException) {// 网络错误
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                personalBottomOrderBtn.setClickable(true);
                hideProgressBar();
            }
        });
    }

    /**
     * 根据用户登录后的身份，处理界面相应的样式
     */
    private void setTypeUiActivity(String message) throws JSONException {
        Log.i("LJL", message);
        // Gson maps the cached profile into MainEntity, whose base, server and user sections feed
        // the views below. Unlike setUiActivity, this path does not touch nickname or timAccount.
        MainEntity main = new Gson().fromJson(message, MainEntity.class);
        personalNickname.setText(main.getBase().getNickname());
        // The user's own profile has no collect action, so the button is hidden unconditionally.
        personalCollect.setVisibility(View.GONE);
        if (main.getServer().getVideos().size() > 0) {
            personalServicrLayout.setVisibility(View.VISIBLE);
            mVodPlayer.setAutoPlay(false);
            mVodPlayer.startPlay(main.getServer().getVideos().get(0).getVideo_url());
            mVodPlayer.pause();
        } else {
            personalServicrLayout.setVisibility(View.GONE);
        }
        RequestOptions optionsUser = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher);
        Glide.with(getApplicationContext()).load(main.getBase().getHeadportrait()).apply(optionsUser).into(serviceHendView);
        imageUrl = main.getBase().getHeadportrait();
        // The level comes from the user section. The city is resolved from the server section's
        // serve_city code through Util.getCityName.
        serviceGrade.setText("LV." + main.getUser().getUser_level());
        // Gender is compared as an int here, whereas setUiActivity compares it as the string "1".
        if (main.getBase().getGender() == 1) {
            serviceSexBg.setBackgroundResource(R.drawable.incite_age_bg_man);
            serviceSexImage.setImageResource(R.drawable.man_bg);
        } else {
            serviceSexBg.setBackgroundResource(R.drawable.incite_age_bg_woman);
            serviceSexImage.setImageResource(R.drawable.woman_bg);
        }
        serviceSex.setText(main.getBase().getAge() + "岁");
        String address = Util.getCityName(main.getServer().getServe_city());
        if (!TextUtils.isEmpty(address)) {
            personalAdderss.setText(address);
        } else {
            personalAdderss.setText("-");
        }
        if (main.getBase().getRealname_idented().equals("1")) {
            personalRealnameImage.setImageResource(R.drawable.personal_identity_checked);
        } else {
            personalRealnameImage.setImageResource(R.drawable.personal_identity_check);
        }
        if (main.getServer().getSupport_idented().equals("1")) {
            personalSpportImage.setImageResource(R.drawable.personal_offically_checked);
        } else {
            personalSpportImage.setImageResource(R.drawable.personal_offically_check);
        }

        // These labels are fixed on this path, unlike setUiActivity, which switches them on
        // userTypr.
        personalIsCollectedTitle.setText("约单数");
        personalApplauseRateTitle.setText("完美约单");
        // An empty height shows "暂无", and the weight is then not shown at all.
        if (TextUtils.isEmpty(main.getBase().getHeight())) {
            personalStature.setText("暂无");
        } else {
            personalStature.setText(main.getBase().getHeight() + "cm·" + main.getBase().getWeight() + "kg");
        }
        personalAge.setText(main.getBase().getAge() + "岁");

        // A user shows the user sign and a provider shows the server sign. Either one falls back
        // to "暂无" when empty.
        if (userTypr.equals("0")) {
            personalSuggest.setText(TextUtils.isEmpty(main.getUser().getUser_sign()) ? "暂无" : main.getUser().getUser_sign());
        } else {
            personalSuggest.setText(TextUtils.isEmpty(main.getServer().getServer_sign()) ? "暂无" : main.getServer().getServer_sign());
        }
    }

    /**
     * 处理回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // CallActivity (request code 1) returning 2 passes result 2 up and closes this screen.
        if (requestCode == 1 && resultCode == 2) {
            setResult(2, new Intent());
            finish();
        }
        // Result code 100 from any child re-renders from the cached "userinfo", so any profile
        // data updated there appears.
        if (resultCode == 100) {
            Log.i("LJL", "=======>返回调用");
            String userinfo = App.sharedPreferences.getString("userinfo", "");
            try {
                setTypeUiActivity(userinfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
