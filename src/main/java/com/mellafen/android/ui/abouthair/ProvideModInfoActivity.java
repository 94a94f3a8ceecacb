/*
 * Shows the signed-in user's profile editing screen. Profile fields are read from AppSPUtils, and
 * the screen also shows a horizontal list of the user's videos and the first saved question and
 * answer. initData sends two requests, tagged "VIDEO_LIST_SET" and "ANSWER_LIST", and
 * onEventMainThread routes their replies to setVideoListResult and setQuestionView.
 * setVideoListResult picks the featured video and its cover, then starts a worker thread that
 * fills in missing thumbnails from video frames and finally puts the "add video" entry at index 0.
 * The worker reads isBreak, which onStop sets and onRestart clears, and mThread marks the newest
 * worker so an older run cannot add that entry.
 */
package com.mellafen.android.ui.abouthair;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.FilterAdapter;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.QuestionShowEntity;
import com.mellafen.android.entity.VideoSetEntity;
import com.mellafen.android.ui.answer.QuestionAnswerListActivity;
import com.mellafen.android.ui.applyservice.BasicInformationActivity;
import com.mellafen.android.ui.applyservice.SelectVideoHeadImageActivity;
import com.mellafen.android.ui.applyservice.TCVideoRecordActivity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.personalcenter.VideoMoreActivity;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.RxPermissionUtils;
import com.mellafen.android.util.Util;
import com.mellafen.android.util.VideoUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;

@SuppressLint("Registered")
public class ProvideModInfoActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.address)
    private TextView mAddress;

    @ViewInject(R.id.height_weight)
    private TextView heightWeight;
    @ViewInject(R.id.personality_autograph)
    private TextView personalityAutograph;


    @ViewInject(R.id.sex_bg)
    private LinearLayout sexBg;
    @ViewInject(R.id.sex)
    private ImageView mSex;
    @ViewInject(R.id.age)
    private TextView mAge;
    @ViewInject(R.id.nickname)
    private TextView mNickname;

    @ViewInject(R.id.video_thumbnail)
    private RoundedImageView videoThumbnail;

    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;

    @ViewInject(R.id.questionContainer)
    private LinearLayout questionContainer;

    @ViewInject(R.id.answerModify)
    private ImageView answerModify;

    /**
     * Replaced by the list carried in each "ANSWER_LIST" event; only its first element is ever
     * shown.
     */
    private List<QuestionShowEntity> questionList = new ArrayList<>();


    /**
     * Built over mDatas itself, so changing mDatas and then calling notifyDataSetChanged is how
     * the list is refreshed.
     */
    private FilterAdapter mAdapter;
    /**
     * URL of the featured video; while it is empty, the play and replace-cover clicks only show an
     * error toast.
     */
    private String videoPath = "";
    /**
     * Cover photo of the video whose is_def is "1"; when it is empty, the thumbnail is taken from
     * a video frame instead.
     */
    private String coverImg;//封面

    /**
     * The newest thumbnail worker; its UI callback compares itself with this field by identity.
     */
    private Thread mThread = null;
    /**
     * Volatile because the main thread writes it and the thumbnail worker reads it between items.
     */
    private volatile boolean isBreak = false;
    /**
     * Backing list for mAdapter; after loading, index 0 holds the "add video" entry built with
     * VideoSetEntity(true).
     */
    private List<VideoSetEntity> mDatas = new ArrayList<>();


    /**
     * 初始化
     */
    @Override
    protected void initView() {
        init("编辑信息", true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end calls pair with onPause so the analytics SDK times this screen under
        // the class's simple name.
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
    protected void initData() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // A horizontal layout makes the video list scroll sideways.
        manager.setOrientation(OrientationHelper.HORIZONTAL);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new FilterAdapter(this, mDatas);
        mRecyclerView.setAdapter(mAdapter);
        // Marks the tapped item as checked; the add entry opens the recorder, and any other item
        // opens the player in edit mode.
        mAdapter.setOnItemClickListener((view, position) -> {
            mAdapter.setCheck(position);

            if (mDatas.get(position).isAddVideo()) {//开启录制
                Intent intent = new Intent(ProvideModInfoActivity.this, TCVideoRecordActivity.class);
                // The recorder limits are given in milliseconds: 6 * 1000 = 6000 ms minimum and 30
                // * 1000 = 30000 ms maximum.
                intent.putExtra("record_config_min_duration", 6 * 1000);// 设置拍摄视频的最短时长(毫秒)
                intent.putExtra("record_config_max_duration", 30 * 1000); //设置拍摄视频的最长时长(毫秒)
                intent.putExtra("mpurl", "");
                intent.putExtra("record_config_aspect_ratio", 0);//设置视频录制的比例
                intent.putExtra("record_config_recommend_quality", 2);// 设置录制视频的清晰度
                intent.putExtra("type", 300);
                openReenterActivityByIntent(intent, 200);
            } else {//查看视频
                // Passes the item's id and is_def so the player can hide "set as cover" for the
                // video that is already the default.
                ShowVideoActivity.openActivity(ProvideModInfoActivity.this, true,
                        mDatas.get(position).getVideo_url(), mDatas.get(position).getVideo_id(),mDatas.get(position).getIs_def());
            }
        });


        //获取视频设置列表
        Map<String, String> map = new LinkedHashMap<>();
        // The reply is handled in onEventMainThread under the same "VIDEO_LIST_SET" tag.
        map.put("operate", "getvideolist");
        map.put("target", "0");
        CommonNetworkUtils.getInstance().getNetworkData("VIDEO_LIST_SET", this, map, 1, 0);

        // Fills the profile from locally stored values right away, without waiting for either
        // request.
        setUserInitUi();

        // Clearing drops "operate" and "target" so the second request carries only its own keys.
        map.clear();
        map.put("operate", "getwaiterquestion");
        map.put("waiter_id", AppSPUtils.getUserId(this));
        CommonNetworkUtils.getInstance().getNetworkData("ANSWER_LIST", this, map, 1, 0);
    }

    /**
     * 问题与答案动态加载视图
     */
    private void setQuestionView() {
        // Removing the old rows first keeps repeated "ANSWER_LIST" refreshes from stacking
        // duplicates.
        questionContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);

        if (questionList != null) {
            // The i < 1 bound shows at most one pair: a list of three shows only the first, and an
            // empty list shows none.
            for (int i = 0; i < 1 && i < questionList.size(); i++) {
                //问题
                View view = inflater.inflate(R.layout.question_answer_show, null);
                TextView question = view.findViewById(R.id.question);
                TextView answer = view.findViewById(R.id.answer);
                question.setText(questionList.get(i).getQuestion());
                answer.setText(questionList.get(i).getAnswer());
                questionContainer.addView(view);
            }
        }
    }

    /**
     * 设置监听
     */
    @Override
    protected void initListener() {
        findView(R.id.pmi_play_btn).setOnClickListener(this);
        findView(R.id.replace_cover_video).setOnClickListener(this);
        findView(R.id.replace_cover_head).setOnClickListener(this);
        findView(R.id.modify_info_btn).setOnClickListener(this);

        answerModify.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //检查录制需要的权限
        RxPermissionUtils.checkPermissionRequest(this, null, permissions);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to the foreground lets a new thumbnail worker run to the end.
        isBreak = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Makes a running thumbnail worker stop after its current item once the screen is no
        // longer visible.
        isBreak = true;
    }

    @Override
    public void onClick(View v) {
        // Clicks that isClickAllowed rejects are dropped.
        if (Util.isClickAllowed()) {//防止多次触发点击事件
            switch (v.getId()) {
                case R.id.answerModify://问答修改
                    openActivity(QuestionAnswerListActivity.class);
                    break;
                case R.id.modify_info_btn://修改信息
                    BasicInformationActivity.openActivity(this, 0, "", "", -1);
                    break;
                case R.id.pmi_play_btn://观看视频

                    if (TextUtils.isEmpty(videoPath)) {
                        showToastMsgLong("视频地址播放错误");
                        return;
                    }

                    // Opens the player read-only with an empty id; the cover option stays hidden
                    // because canEdit is false.
                    ShowVideoActivity.openActivity(ProvideModInfoActivity.this, false, videoPath, "","1");
                    break;
                case R.id.replace_cover_head://替换封面
                    if (TextUtils.isEmpty(videoPath)) {
                        showToastMsgLong("视频地址播放错误");
                        return;
                    }

                    SelectVideoHeadImageActivity.openActivity(ProvideModInfoActivity.this, videoPath, 1, -1);
                    break;
                case R.id.replace_cover_video://替换视频
                    VideoMoreActivity.openActivity(ProvideModInfoActivity.this, "0", true);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 事件订阅
     *
     * @param msg msg
     */
    @Override
    public void onEventMainThread(EventMsg msg) {
        // Deleting or updating a question fetches the same list as initData; the reply comes back
        // as "ANSWER_LIST".
        if ("DELETE_QUESTION_LIST".equals(msg.getMsg()) || "UPDATE_QUESTION_LIST".equals(msg.getMsg())) {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("operate", "getwaiterquestion");
            map.put("waiter_id", AppSPUtils.getUserId(this));
            CommonNetworkUtils.getInstance().getNetworkData("ANSWER_LIST", this, map, 1, 0);
        } else if ("ANSWER_LIST".equals(msg.getMsg())) {
            questionList.clear();
            // questionList now refers to the payload list, and the null check in setQuestionView
            // covers a null payload.
            questionList = (List<QuestionShowEntity>) msg.getObj();
            setQuestionView();
        } else if ("VIDEO_LIST_SET".equals(msg.getMsg())) {
            // The payload is the raw JSON array text, which setVideoListResult parses.
            String str = (String) msg.getObj();
            setVideoListResult(str);

        } else if ("CHANGE_USER_INFO_UPDATE".equals(msg.getMsg())) {
            // Profile values were changed elsewhere, so the text is reread from storage.
            setUserInitUi();
        }
    }

    /**
     * 视频返回值
     *
     * @param str str
     */
    private void setVideoListResult(String str) {
        Gson gson = new Gson();
        mDatas.clear();
        // Only the exact text "[]" takes this path; in that case the list holds just the add
        // entry.
        if (str.equals("[]")) {
            showToastMsgLong("没有更多数据");
            mDatas.add(0, new VideoSetEntity(true));
        } else {
            LogUtils.i("开始解析数据");
            List<VideoSetEntity> list = gson.fromJson(str,
                    new TypeToken<List<VideoSetEntity>>() {
                    }.getType());

            if (list.size() > 0) {
                // Chooses the featured video. The first item with status "2" sets videoPath, and
                // any item with is_def "1" overrides it and also sets coverImg. For example, [A
                // status 2, B status 1 with is_def 1, C status 2] gives B's URL and photo.
                // videoPath and coverImg are not reset, so values from an earlier result remain if
                // the new list supplies none.
                boolean isFirst = true;
                for (int i = 0; i < list.size(); i++) {
                    String status = list.get(i).getStatus();
                    if ("2".equals(status) && isFirst) {
                        videoPath = list.get(i).getVideo_url();
                        isFirst = false;
                    }
                    // Only items with status "1" or "2" go into the visible list.
                    if ("1".equals(status) || "2".equals(status)) {
                        mDatas.add(list.get(i));
                    }

                    if (list.get(i).getIs_def().equals("1")) {
                        videoPath = list.get(i).getVideo_url();
                        coverImg = list.get(i).getPhoto_url();
                        isFirst = false;
                    }
                }

                if (!TextUtils.isEmpty(videoPath)) {
                    //推荐视频
                    videoThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    // Extracting a frame blocks, so it runs on its own thread and the bitmap is
                    // posted back to the UI thread.
                    if (TextUtils.isEmpty(coverImg)) {
                        // Copied into a local so the lambda captures an effectively final value.
                        String thumbPath = videoPath;
                        new Thread(() -> {
                            Bitmap thumb = VideoUtils.getVideoThumb(thumbPath);
                            runOnUiThread(() -> videoThumbnail.setImageBitmap(thumb));
                        }).start();
                    } else {
                        Glide.with(getApplicationContext()).load(coverImg).into(videoThumbnail);
                    }
                } else {
                    // With no featured video, a bundled placeholder image is shown.
                    Glide.with(getApplicationContext()).load(R.drawable.address_list_bg_image).into(videoThumbnail);
                }

                // Replacing mThread means the older worker's callback no longer matches, so it
                // cannot add a second add entry.
                if (mThread != null) {
                    mThread.interrupt();
                    mThread = null;
                }

                // The worker walks a snapshot, so clearing mDatas on the main thread does not
                // disturb its loop. The elements are shared, so setBitmap still updates the
                // adapter's items.
                List<VideoSetEntity> items = new ArrayList<>(mDatas);
                mThread = new Thread(() -> {
                    for (int i = 0; i < items.size(); i++) {
                        // Only items without a photo_url get a bitmap taken from a video frame.
                        if (TextUtils.isEmpty(items.get(i).getPhoto_url())) {
                            Bitmap bitmap = VideoUtils.getVideoThumb(items.get(i).getVideo_url());
                            items.get(i).setBitmap(bitmap);
                        }
                        // Checked after each item; when it stops the loop early, the remaining
                        // items keep no bitmap.
                        if (isBreak) {
                            break;
                        }
                    }
                    Thread self = Thread.currentThread();
                    runOnUiThread(() -> {
                        // Only the newest worker inserts the add entry, which keeps it at index 0
                        // and single.
                        if (mThread == self) {
                            mDatas.add(0, new VideoSetEntity(true));
                        }
                        mAdapter.notifyDataSetChanged();
                    });
                });
                mThread.start();
            } else {
                mDatas.clear();
                mDatas.add(0, new VideoSetEntity(true));
                mAdapter.notifyDataSetChanged();
            }
        }
        // Shows the list right away; thumbnails and the add entry appear when the worker's
        // callback notifies again.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The thumbnail thread ends after the frame in progress; the main thread does not wait.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mThread != null) {
                mThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户资料刷新
     */
    private void setUserInitUi() {
        LogUtils.i("更新");
        mNickname.setText(AppSPUtils.getNickName(this));
        // Gender 1 gets the male styling, and any other value gets the female styling.
        if (AppSPUtils.getUserGender(this) == 1) {
            sexBg.setBackgroundResource(R.drawable.incite_age_bg_man);
            mSex.setImageResource(R.drawable.man_bg);
        } else {
            sexBg.setBackgroundResource(R.drawable.incite_age_bg_woman);
            mSex.setImageResource(R.drawable.woman_bg);
        }
        mAge.setText(AppSPUtils.getUserAge(this));
        mAddress.setText(AppSPUtils.getCity(this));
        // For example, height 170 and weight 60 display as "170cm·60kg".
        heightWeight.setText(AppSPUtils.getUserHeight(this) + "cm" + "·" + AppSPUtils.getUserWeight(this) + "kg");
        personalityAutograph.setText(AppSPUtils.getServiceSign(this));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow hides the keyboard and closes the screen; returning true consumes
        // every menu selection.
        if (item.getItemId() == android.R.id.home) {
            Util.hideInput(this);
            finish();
        }
        return true;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_provide_mod_info;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    private void showDialog() {
        // Asks the user to confirm abandoning the edits. Confirming stops the thumbnail worker
        // through isBreak and closes the screen, and cancelling does nothing.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您确定要放弃本次的资料修改吗？")
                .setPositiveButton("放弃并返回", (dialog1, which) -> {
                    isBreak = true;
                    finish();
                })
                .setNegativeButton("取消", (dialog1, which) -> {

                })
                .create();
        dialog.show();
        // getButton is called after show() because the dialog's buttons do not exist until then.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);//改变按钮字体颜色
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    private void showDialogs(String content, int type) {
        // Shows a one-button notice. With type 1, the button stops the worker and closes the
        // screen; with any other type, it only dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(content)
                .setPositiveButton("知道了", (dialog1, which) -> {
                    if (type == 1) {
                        isBreak = true;
                        finish();
                    } else {
                        dialog1.dismiss();
                    }
                })
                .create();


        dialog.show();
        // Not cancelable and not closed by outside touches, so the button is the only way to close
        // it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
    }

    //ps 需要录制的权限
    private String[] permissions = new String[]{
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,};
}
