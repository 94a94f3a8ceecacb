/*
 * Shows sample videos fetched from the server in a pager and lets the user start recording their
 * own video. initView runs the request once; when it succeeds, the parsed entries are stored in
 * urls and wrapped in an ImgAdapter bound to the pager. Tapping a page opens that entry's URL in
 * ShowVideoActivity. Each time the activity starts, it asks again for camera, microphone and
 * storage permissions before the record button launches TCVideoRecordActivity.
 */
package com.mellafen.android.ui.applyservice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.entity.DemoVideosEntity;
import com.mellafen.android.ui.abouthair.ShowVideoActivity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.RxPermissionUtils;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.TextViewGradient;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 视频介绍
 */
@SuppressLint("Registered")
public class VideoIntroductionActivity extends BaseActivity {
    /**
     * Injected by xUtils, so it is non-null only after injection, which the base class is expected
     * to perform before initView.
     */
    @ViewInject(R.id.tvLinearGradient)
    private TextViewGradient tvLinearGradient;

    private ViewPager videoViewpager;
    private LoopVPAdapter loopVPAdapter;
    /**
     * Backing list shared by the adapter and the click listener, so a tapped position indexes
     * straight into it.
     */
    private ArrayList<DemoVideosEntity> urls = new ArrayList<>();

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initView() {
        init("视频录制",true);
        tvLinearGradient.setLinearGradient();
        videoViewpager = findView(R.id.view_pager);
        // The request is made only from here, so urls is filled once per activity instance.
        getDemoVideos();
    }
    @Override
    protected void initData() {}
    private String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    @Override
    protected void onStart() {
        // Permissions are re-checked on every start, so the user is asked again if access was
        // revoked while the activity was in the background.
        super.onStart();
        //请求权限
        RxPermissionUtils.checkPermissionRequest(this, null, permissions);
    }

    /**
     * 准备开始录制视频
     */
    @Event({R.id.llRecordVideo})
    private void onClickLisener(View view){
        if(view.getId()==R.id.llRecordVideo){
            Intent intent = new Intent(VideoIntroductionActivity.this, TCVideoRecordActivity.class);
            // The minimum and maximum recording durations are passed as 6000 and 30000.
            intent.putExtra("record_config_min_duration", 6 * 1000);
            intent.putExtra("record_config_max_duration", 30 * 1000);
            intent.putExtra("mpurl", "");
            intent.putExtra("record_config_aspect_ratio", 0);
            intent.putExtra("record_config_recommend_quality", 2);
            // Request code 200 identifies this launch when the recorder returns a result.
            openReenterActivityByIntent(intent, 200);
        }
    }

    /**
     * 获取示例视频
     */
    private void getDemoVideos() {
        Map<String, String> map2 = new LinkedHashMap<>();
        map2.put("operate", "demovideos");
        // The Authorization header is built from the encoded parameter map and the stored user
        // token. The map must hold the same operate value as the body parameter below.
        String secretStr=Util.encryptionString(map2);

        RequestParams params = new RequestParams("https://api.app.example/1.0/index.php");
        params.addHeader("Authorization", getHenderFile(secretStr,AppSPUtils.getUserToken(VideoIntroductionActivity.this), 0));
        params.addBodyParameter("operate", "demovideos");
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("获取示例视频:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing or non-integer code throws JSONException, which shows the
                    // data-error toast. Any nonzero code is ignored without any message.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        Gson gson = new Gson();
                        String body = jsonObject.getString("body");
                        List<DemoVideosEntity> demoEntities = gson.fromJson(body, new TypeToken<List<DemoVideosEntity>>() {}.getType());
                        // Entries are appended in server order, so pager position n maps to the
                        // nth element of the body array.
                        urls.addAll(demoEntities);

                        // The adapter gets both the list and the pager.
                        loopVPAdapter = new ImgAdapter(VideoIntroductionActivity.this, urls, videoViewpager );
                        loopVPAdapter.setOnItemClickListener((view, position) -> {
                            LogUtils.i("position" + position);
                            // The position comes from the adapter and is used directly as an index
                            // into urls.
                            ShowVideoActivity.openActivity(VideoIntroductionActivity.this, false, urls.get(position).getUrl(), "", "0");
                        });
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // HTTP errors are logged. Other failures are logged and reported to the user.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    LogUtils.i("responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                } else {
                    LogUtils.i("获取示例视频失败:" + ex);
                    showToastMsgLong("网络异常");
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    protected void initListener() {}

    @Override
    protected int getContentViewId() {
        return R.layout.activity_video_introduction;
    }
}
