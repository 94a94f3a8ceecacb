/*
 * Works as a launch screen. It first cancels the app's notifications, then either opens a private
 * RongIM conversation (when launched with fromUserId and fromUserName extras) or fetches an advert
 * configuration. An enabled advert shows its image and counts down advert_time seconds, after
 * which MainActivity opens. Tapping the counter skips ahead, and tapping the image jumps to an
 * activity or a web page. A disabled advert, an unknown code, bad JSON, a request error or no
 * network all go straight to MainActivity, while codes 109 and 110 clear the stored information
 * and close without opening it.
 */
package com.mellafen.android.ui.login;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mellafen.android.R;
import com.mellafen.android.ui.MainActivity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.personalcenter.CommonWebviewActivity;
import com.mellafen.android.util.LiveBroadcaseTimer;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * description: 引导页
 */
public class WelcomeActivity extends BaseActivity {


    @ViewInject(R.id.tvTime)
    TextView tvTime;
    @ViewInject(R.id.ivBack)
    ImageView ivBack;

    /**
     * Kept so that onDestroy can cancel the countdown.
     */
    private LiveBroadcaseTimer advertTimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Runs before super.onCreate, so notifications are cleared before the layout and the base
        // setup.
        clearNotification();
        super.onCreate(savedInstanceState);
        LogUtils.i("onCreate");


        Bundle bundle = getIntent().getExtras();
        // Both extras must be non-empty. The conversation is then opened and this activity
        // finishes without requesting the advert.
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("fromUserId")) && !TextUtils.isEmpty(bundle.getString("fromUserName"))) {
            LogUtils.i("oppo入口数据：" + getIntent().getExtras());

            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                LogUtils.i("入口：key=" + key + ",value=" + bundle.getString(key));
            }
            RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE,
                    bundle.getString("fromUserId"), bundle.getString("fromUserName"));
            finish();

        } else {
            LogUtils.i("oppo入口数据空");
            advertPage();
        }

    }


    @Override
    protected int getContentViewId() {
        return R.layout.activity_welcome;
    }


    @Override
    protected void initView() {
        //注册设备
        Util.registerEquipment(this);
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    /**
     * advertTime is in seconds. For example, 3 gives a 3 * 1000 + 100 = 3100 ms countdown ticking
     * every 1000 ms. When it ends, MainActivity opens.
     */
    private void adverResult(boolean advertSwitch, String advertImage, String advertChannel, int advertType, int advertTime) {
        if (advertSwitch) {
            Glide.with(getApplicationContext()).load(advertImage).into(ivBack);
            LiveBroadcaseTimer timer = new LiveBroadcaseTimer(3, advertTime * 1000 + 100, 1000, tvTime);
            timer.start();
            advertTimer = timer;
            timer.setCountDownListener(() -> {
                openActivity(MainActivity.class);
                finish();
            });


            findViewById(R.id.rlBg).setOnClickListener(v -> {
                // Type 1 treats advertChannel as a fully qualified activity class name. If it
                // cannot be loaded, the failure is only logged and the countdown goes on to
                // MainActivity. Type 2 opens advertChannel in the web view with mode 4, and any
                // other type ignores the tap.
                if (advertType == 1) {
                    try {
                        startActivity(new Intent(this, Class.forName(advertChannel)));
                        finish();
                        Util.ADVERS_JUMP_INTERNAL = "ADVERS_JUMP_INTERNAL";
                        timer.cancel();
                    } catch (ClassNotFoundException e) {
                        LogUtils.i("没有找到类名");
                    }
                } else if (advertType == 2) {
                    CommonWebviewActivity.startActivity(this, 4, advertChannel);
                    Util.ADVERS_JUMP_INTERNAL = "ADVERS_JUMP_INTERNAL";
                    finish();
                    timer.cancel();
                }
            });
            // The countdown text acts as a skip button, and the timer is cancelled so MainActivity
            // is not opened twice.
            findViewById(R.id.tvTime).setOnClickListener(v -> {
                openActivity(MainActivity.class);
                finish();
                timer.cancel();
            });


        } else {
            openActivity(MainActivity.class);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the countdown listener from opening MainActivity after this screen is
        // gone.
        if (advertTimer != null) {
            advertTimer.cancel();
        }
        LogUtils.i("onDestroy");
    }

    private void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }


    private void advertPage() {

        // With no network the advert is skipped and MainActivity opens at once.
        if (!Util.isNetworkAvailable(this)) {
            openActivity(MainActivity.class);
            finish();
            return;
        }

        Map<String, String> paramsMap=new LinkedHashMap<>();
        paramsMap.put("operate","advertpage");
        paramsMap.put("app_os","2");

        RequestParams engine = new RequestParams("https://api.service.example/1.0/index.php");
        // A 5-second connect timeout keeps the splash screen from waiting long. A timeout goes
        // through onError to MainActivity.
        engine.setConnectTimeout(5000);
        // The header is derived from the same two pairs that are sent as body parameters.
        engine.addHeader("Authorization",  BaseActivity.getHenderFile(Util.encryptionString(paramsMap),"",0));
        engine.addBodyParameter("operate","advertpage");
        engine.addBodyParameter("app_os","2");

        x.http().get(engine, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("广告页面==>"+result);
                try {
                    JSONObject response = new JSONObject(result);
                    // Code 0 carries the advert fields inside the nested "body" JSON string, and a
                    // missing field throws and falls through to MainActivity.
                    if (response.getInt("code") == 0){
                        JSONObject obj = new JSONObject(response.getString("body"));
                        boolean advertSwitch = obj.getBoolean("advert_switch");
                        String advertImage = obj.getString("advert_image");
                        String advertChannel = obj.getString("advert_channel");
                        int advertType = obj.getInt("advert_type");
                        int advertTime = obj.getInt("advert_time");
                        adverResult(advertSwitch, advertImage, advertChannel, advertType, advertTime);
                    }else if (response.getInt("code")== 110){
                        // Codes 110 and 109 show the mapped message, clear the stored information
                        // and finish without opening MainActivity.
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(response.getInt("code")));
                        cleanInformation();
                        finish();

                    }else if (response.getInt("code") == 109){
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(response.getInt("code")));
                        cleanInformation();
                        finish();
                    } else {
                        openActivity(MainActivity.class);
                        finish();
                    }
                } catch (JSONException e) {
                    openActivity(MainActivity.class);
                    finish();
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any request failure still lets the user into MainActivity.
                openActivity(MainActivity.class);
                finish();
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
