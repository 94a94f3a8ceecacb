/*
 * Screen shown before recording or adding a profile video: it fills in highlighted tip texts,
 * loads sample videos from the server into a paging adapter, and opens the recorder only while the
 * agreement toggle is on. The launch type read in initView picks the title and is passed to the
 * recorder. Results from the recorder are handed back to this screen's caller before it closes. A
 * short background delay then shows a top hint about using someone else's help when the front
 * camera is missing.
 */
package com.mellafen.android.ui.applicantforservice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.app.App;
import com.mellafen.android.entity.DemoVideosEntity;
import com.mellafen.android.ui.abouthair.ShowVideoActivity;
import com.mellafen.android.ui.applyservice.ImgAdapter;
import com.mellafen.android.ui.applyservice.LoopVPAdapter;
import com.mellafen.android.ui.applyservice.TCVideoRecordActivity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.personalcenter.ShowWebpageAcitivty;
import com.mellafen.android.util.Util;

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
public class VideoIntroductionActivity extends BaseActivity {
    //同意协议的选择
    @ViewInject(R.id.is_agreement)
    private ImageView isAgreement;
    //阅读协议展示请点击这个可以阅读详情
    @ViewInject(R.id.show_agreement_prompt)
    private TextView showAgreementPrompt;
    //顶部提示条的布局
    @ViewInject(R.id.top_snackbar)
    private CoordinatorLayout topSnackbar;
    private ViewPager videoViewpager;
    /**
     * Sample video entries from the server; the item click handler reads a URL from this list by
     * pager position, so it must stay in step with what the adapter shows.
     */
    private ArrayList<DemoVideosEntity> urls=new ArrayList<>();
    private LoopVPAdapter loopVPAdapter;
//  提示文字
    @ViewInject(R.id.tips_text0)
    private  TextView tipsText0;
    @ViewInject(R.id.tips_text1)
    private  TextView tipsText1;
    @ViewInject(R.id.tips_text2)
    private  TextView tipsText2;
    @ViewInject(R.id.tips_text3)
    private  TextView tipsText3;
    @ViewInject(R.id.tips_text4)
    private  TextView tipsText4;
    @ViewInject(R.id.tips_text5)
    private  TextView tipsText5;
    //  类型，不传默认录制类型
    private int mType=200;
    /**
     * Starts true, so the record button works until the user taps the toggle off; each tap on the
     * toggle flips it and swaps the check icon.
     */
    private boolean isProtocol = true;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_video_introduction;
    }

    @Override
    protected void initData() {

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView() {
        mType = getIntent().getIntExtra("type", 200);
        if (mType == 200) {
            init("录制模卡视频", true);
        } else  {
            init("添加视频", true);
        }
        Log.i("LJL","mType");
        videoViewpager= (ViewPager)findView(R.id.view_pager);
        // Each span uses start inclusive and end exclusive character offsets into its own string,
        // so editing a tip's wording means recounting them.
        SpannableString tips0 = new SpannableString("录制视频模卡提交通过后即可进入通告工作台，接收并一键报名通告");
        tips0.setSpan(new ForegroundColorSpan(Color.parseColor("#2E63C5")), 24, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsText0.setText(tips0);
        SpannableString tips1 = new SpannableString("资料卡除热榜推荐外不公开展示仅报名后发单用户可见");
        tips1.setSpan(new ForegroundColorSpan(Color.parseColor("#2E63C5")), 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsText1.setText(tips1);
        SpannableString tips2 = new SpannableString("请带妆拍摄半身视频模卡，自我介绍身高体重三围");
        tips2.setSpan(new ForegroundColorSpan(Color.parseColor("#2E63C5")), 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsText2.setText(tips2);
        SpannableString tips3 = new SpannableString("资料卡必须填写真实信息");
        tips3.setSpan(new ForegroundColorSpan(Color.parseColor("#2E63C5")), 7, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsText3.setText(tips3);
        SpannableString tips4 = new SpannableString("好友协助拍摄效果更佳");
        tips4.setSpan(new ForegroundColorSpan(Color.parseColor("#2E63C5")), 2, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsText4.setText(tips4);
        SpannableString tips5 = new SpannableString("合适的音乐为模卡加分");
        // Offsets 0 to 5 color the first five characters of this tip.
        tips5.setSpan(new ForegroundColorSpan(Color.parseColor("#2E63C5")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsText5.setText(tips5);
        SpannableString span = new SpannableString("已阅读并同意《NEW FACE使用协议》");
        // The string is 20 characters long; offset 6 is the opening book-title mark and 20 is the
        // end, so the whole bracketed agreement name is colored, marks included.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#3366FF")), 6, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        showAgreementPrompt.setText(span);
        findView(R.id.introduction_btn).setOnClickListener(view -> {
            // With the toggle off, a toast is shown and the recorder is not opened.
            if (!isProtocol) {
                showToastMsgLong("请先同意服务者协议");
                return;
            }
            Intent intent = new Intent(this, TCVideoRecordActivity.class);
            // Duration limits are in milliseconds: 6000 minimum and 30000 maximum, that is 6 to 30
            // seconds.
            intent.putExtra("record_config_min_duration", 6 * 1000);
            intent.putExtra("record_config_max_duration", 30 * 1000);
            intent.putExtra("mpurl", "");
            intent.putExtra("record_config_aspect_ratio", 0);
            intent.putExtra("record_config_recommend_quality", 2);
            intent.putExtra("type",mType);
            // Request code 200 is what onActivityResult matches to recognize the recorder's
            // answer.
            openReenterActivityByIntent(intent, 200);

        });
        getDameVideos();
        // 延迟一秒后在顶部提示前置摄像头的使用
        new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // If the sleep is interrupted, the stack trace is printed and the hint is still
                // shown, only earlier.
                e.printStackTrace();
            }
            runOnUiThread(() -> Util.showSnackbar(topSnackbar, "如果您的手机不支持前置，请别人拿着手机帮您录制"));
        }).start();

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 录制界面返回回来
        if (requestCode == 200 && resultCode == 200) {
            setResult(200);
            finish();
        } else if (requestCode == 200 && resultCode == 250){
            setResult(250, data);
            finish();
        }
    }

    /**
     * Wired through xUtils event injection, so it handles taps on the toggle icon and on the
     * agreement text.
     */
    @Event({R.id.is_agreement, R.id.show_agreement_prompt})
    private void onClickLisener(View view) {
        switch (view.getId()) {
            case R.id.is_agreement:
                if (isProtocol) {
                    isAgreement.setImageResource(R.drawable.login_agreement_check);
                    isProtocol = false;
                } else {
                    isAgreement.setImageResource(R.drawable.login_agreement_checked);
                    isProtocol = true;
                }
                break;
            case R.id.show_agreement_prompt:
                Intent intent = new Intent(this, ShowWebpageAcitivty.class);
                // Opens the service agreement page in the in-app web page screen.
                intent.putExtra("url", "http://www.agreement-host.example/server_agreement.html");
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    /**
     * 获取示例视频
     */
    private void getDameVideos() {
        // LinkedHashMap keeps insertion order for the parameters that are encrypted into the
        // Authorization header. The same "operate" value is also sent as a body parameter.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "demovideos");
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map)
                , App.sharedPreferences.getString("userToken", ""), 0));
        params.addBodyParameter("operate", "demovideos");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("LJL",result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Only a response whose code is 0 builds the adapter; any other code leaves
                    // the pager without content and gives the user no message.
                    if (object.getInt("code") == 0) {
                        List<DemoVideosEntity> data =new Gson().fromJson(object.getString("body"), new TypeToken<List<DemoVideosEntity>>() {}.getType());
                        // Items are appended, not replaced, so this relies on the request being
                        // made once per screen.
                        urls.addAll(data);
                        loopVPAdapter = new ImgAdapter(VideoIntroductionActivity.this, urls, videoViewpager);
                        loopVPAdapter.setOnItemClickListener((view, position) -> {
                           Log.i("LJL","position"+position);
                            Intent intent= new Intent(VideoIntroductionActivity.this, ShowVideoActivity.class);
                                // The tapped pager position indexes straight into urls, and the
                                // video screen is opened with request code 250 and type "2".
                                intent.putExtra("url",urls.get(position).getUrl());
                                intent.putExtra("type","2");
                            VideoIntroductionActivity.this.openReenterActivityByIntent(intent,250);
                        });

                    }
                } catch (JSONException e) {
                    // A missing or non-JSON field, or an unparsable body, ends here with a toast.
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only HTTP errors are logged with their status, message and body; other failures
                // are dropped silently.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("LJL", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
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



}
