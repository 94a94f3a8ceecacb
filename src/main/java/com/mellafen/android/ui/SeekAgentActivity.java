/*
 * Shows a VIP detail screen, either for a VIP user (the "type" extra is "1") or for a regular
 * user, and runs the flow for buying a VIP plan. Tapping the apply button fetches the level list
 * once through getviplevel. A filtered subset is kept in mDatas and a plan dialog opens. Choosing
 * a channel calls useropenvip, which either runs an Alipay task on a worker thread or sends a
 * WeChat pay request. Alipay results return through mHandler, and a recharge flagged in
 * Util.ISCHONGCHI is picked up in onRestart; both paths set Util.ISVIP to "1" and show the
 * recharge-success dialog, which can open a Meiqia chat.
 */
package com.mellafen.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.app.App;
import com.mellafen.android.entity.PurchaseVIPEntity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.personalcenter.PayResult;
import com.mellafen.android.util.RechargeSuccDialog;
import com.mellafen.android.util.Util;
import com.mellafen.android.util.VipDialog;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.mellafen.android.widget.MQGlideImageLoader4;
import com.meiqia.meiqiasdk.imageloader.MQImage;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * vip/用户  详情页面  vip或者普通用户跳转至客服
 */
public class SeekAgentActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.right_btn)
    private Button rightTitleBtn;
    @ViewInject(R.id.identity_describe)
    private TextView identityDescribe;
    @ViewInject(R.id.apply_vip)
    private TextView applyVIP;
    @ViewInject(R.id.user_head_image)
    private ImageView userHeadImage;
    @ViewInject(R.id.privilege_describe)
    private TextView privilegeDescribe;

    /**
     * Copy of the "type" extra, set in initView; "1" selects the VIP texts and unlocks the header
     * chat button, so onClick depends on initView having run first.
     */
    private String vip;

    /**
     * Plans handed to VipDialog. It stays empty until a getviplevel call returns a non-empty list,
     * after which taps reuse it without another request.
     */
    private List<PurchaseVIPEntity> mDatas = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_seek_agent;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initView() {
        init("", true);
        vip = getIntent().getStringExtra("type");  // type==1代表vip
        // The handle is created and registered here because the WeChat branch of useropenvip calls
        // sendReq on this same field.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        if (vip.equals("1")) {
            applyVIP.setText("VIP续费");
            identityDescribe.setText(Util.USERNAME);
            // Util.VIPDURATION is parsed as a date string and then reformatted by Util.getTime for
            // display.
            privilegeDescribe.setText("有效期至：" + Util.getTime(Util.strToDateLong(Util.VIPDURATION)));
        } else {
            applyVIP.setText("立刻申请");
            identityDescribe.setText("升级VIP");
            privilegeDescribe.setText("尊享1对1专属客服");
        }
        rightTitleBtn.setText("VIP客服");
        rightTitleBtn.setTextColor(Color.parseColor("#000000"));
        rightTitleBtn.setOnClickListener(this);
        // The same default head drawable serves as the placeholder while Util.USERHEAD loads and
        // as the fallback if loading fails.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.default_man_head_image)
                .error(R.drawable.default_man_head_image);
        Glide
                .with(this)
                .load(Util.USERHEAD)
                .apply(options)
                .into(userHeadImage);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        applyVIP.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.apply_vip:
                // Only a tap with no cached plans goes to the server; getviplevel opens the dialog
                // itself after a successful load, so both branches end in showMoneyDialog when
                // plans exist.
                if (mDatas.size() > 0) {
                    showMoneyDialog();
                } else {
                    getviplevel();
                }
                break;
            case R.id.right_btn:  //vip 请求专属客服
                if (vip.equals("1")) {
                    // The Meiqia image loader is set each time, before the chat screen is built.
                    MQImage.setImageLoader(new MQGlideImageLoader4());
                    // The agent is chosen by Util.ISVIP, not by the vip extra: "1" routes to the
                    // VIP agent and anything else to the general one. Since payment success sets
                    // Util.ISVIP to "1", the two can differ after a purchase.
                    Intent intent = Util.ISVIP.equals("1") ? new MQIntentBuilder(this)
                            .setScheduledAgent("YOUR_MEIQIA_VIP_AGENT_ID")
                            .build() : new MQIntentBuilder(this)
                            .setScheduledAgent("YOUR_MEIQIA_AGENT_ID")
                            .build();
                    startActivity(intent);
                } else {
                    showToastMsgLong("非VIP用户无法使用专属客服");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shown once a payment is treated as successful. Its button closes this screen and, only when
     * the "types" extra is "1", opens the Meiqia chat with the same agent choice as the header
     * button.
     */
    private void dialogShow1() { // 充值成功dialog
        RechargeSuccDialog.Builder builder = new RechargeSuccDialog.Builder(this);
        builder.setNegativeButton("", (dialog, which) -> {
            finish(); //充值成功 关闭VIP详情页面  去申请VIP客服
            if (getIntent().getStringExtra("types").equals("1")) { //相当于vip用户请求专属客服
                MQImage.setImageLoader(new MQGlideImageLoader4());
                Intent intent = Util.ISVIP.equals("1") ? new MQIntentBuilder(this)
                        .setScheduledAgent("YOUR_MEIQIA_VIP_AGENT_ID")
                        .build() : new MQIntentBuilder(this)
                        .setScheduledAgent("YOUR_MEIQIA_AGENT_ID")
                        .build();
                startActivity(intent);
            }
            dialog.dismiss();
        });
        builder.create().show();
    }

    private void showMoneyDialog() {
        VipDialog.Builder builder = new VipDialog.Builder(this);
        builder.setData(mDatas);
        // The dialog reports the chosen plan as levelId and the channel as which: 0 starts an
        // Alipay order, 1 a WeChat order, and any other value only dismisses the dialog.
        builder.setNegativeButtons((dialog, which, levelId) -> {
            switch (which) {
                case 0:
                    useropenvip("alipay", levelId);
                    break;
                case 1:
                    useropenvip("wechat", levelId);
                    break;
            }
            dialog.dismiss();
        });
        builder.create().show();
    }

    private void getviplevel() {
        // The sign is computed from the same key and value that are sent as body parameters;
        // LinkedHashMap keeps insertion order for Util.encryptionString.
        LinkedHashMap<String, String> maps = new LinkedHashMap<>();
        maps.put("operate", "getviplevel");
        RequestParams params = new RequestParams(Util.URL);
        String sign = Util.encryptionString(maps);//加密;
        // With no saved token the empty string is used, and the header is still built from it.
        String auth = App.sharedPreferences.getString("userToken", "");
        params.addHeader("Authorization", getHenderFile(sign, auth, 0));
        params.addBodyParameter("operate", "getviplevel");
        // The bar is hidden in onFinished, which runs after both success and error.
        showProgressBar("加载中...");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) { //请求成功
                        String body = jsonObject.getString("body");
                        mDatas.clear();
                        Gson gson = new Gson();
                        // The raw body text is compared with "[]"; in that case mDatas stays
                        // cleared, so the next tap fetches again.
                        if (body.equals("[]")) {//充值列表为空
                            showToastMsgLong("无充值信息");
                        } else {
                            List<PurchaseVIPEntity> purchaseVIPList = gson.fromJson(body, new TypeToken<List<PurchaseVIPEntity>>() {
                            }.getType());
                            for (int i = 0; i < purchaseVIPList.size(); i++) {
                                // Only server items at positions 0, 2 and 11 are kept, in that
                                // order; for example, a five-item list yields two plans, those at
                                // positions 0 and 2.
                                if (i == 0 || i == 2 || i == 11) {
                                    mDatas.add(purchaseVIPList.get(i));
                                }
                            }
                            showMoneyDialog();
                        }
                    } else {
                        // Any non-zero code is turned into a message by ErrorCodeHandle and no
                        // dialog opens.
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only HttpException failures are logged; for any other error nothing is shown,
                // and onFinished still hides the progress bar.
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    Log.i("LJL", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + httpEx.getResult());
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

    @Override
    protected void onRestart() {
        super.onRestart();
        // The flag is cleared before the dialog appears, so a later restart does not show it
        // again. Util.ISVIP becomes "1" so the chat routes to the VIP agent.
        if (Util.ISCHONGCHI) { //充值成功
            Util.ISCHONGCHI = false;
            Util.ISVIP = "1";
            dialogShow1();
        }
    }

    IWXAPI wxApi;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // msg.obj is the map that payV2 returned, wrapped so that its status can be
                    // read.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" leads to the success path; any other status, or a null
                    // one, shows the failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToastMsgLong("支付成功");
                        Util.ISVIP = "1";
                        dialogShow1();
                    } else {
                        showToastMsgLong("支付失败");
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    private void useropenvip(String channel, String level_id) {
        // The signed map and the body parameters must carry the same four keys and values, app_os
        // being fixed at "2", as in getviplevel.
        LinkedHashMap<String, String> maps = new LinkedHashMap<>();
        maps.put("operate", "useropenvip");
        maps.put("channel", channel);// alipay or wechat
        maps.put("level_id", level_id);
        maps.put("app_os", "2");
        RequestParams params = new RequestParams(Util.URL);
        String sign = Util.encryptionString(maps);//加密;
        String auth = App.sharedPreferences.getString("userToken", "");
        params.addHeader("Authorization", getHenderFile(sign, auth, 0));
        params.addBodyParameter("operate", "useropenvip");
        params.addBodyParameter("channel", channel);// alipay or wechat
        params.addBodyParameter("level_id", level_id);
        params.addBodyParameter("app_os", "2");
        // No progress bar is shown for this request, so onFinished has nothing to hide.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("LJL", "VIP充值：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) { //请求成功 进行微信或支付宝充值
                        // The body field holds JSON as a string and is parsed a second time here.
                        JSONObject body = new JSONObject(jsonObject.getString("body"));
                        if ("alipay".equals(channel)) { //支付宝支付
                            // sdk_url carries the order string passed unchanged to payV2.
                            final String orderInfo = body.getString("sdk_url");
                            // payV2 blocks until the payment screen returns, so it runs on a new
                            // thread; its result map is sent to mHandler as message 1.
                            Runnable payRunnable = () -> {
                                PayTask alipay = new PayTask(SeekAgentActivity.this);
                                Map<String, String> result1 = alipay.payV2(orderInfo, true);
                                Log.i("msp", result1.toString());
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result1;
                                mHandler.sendMessage(msg);
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            // Each PayReq field is copied from the body key of the same meaning,
                            // and sendReq then opens the WeChat pay screen; the outcome is not
                            // reported back to this method.
                            Runnable payRunnable = () -> {
                                PayReq request = new PayReq();
                                try {
                                    request.appId = body.getString("appid");
                                    request.partnerId = body.getString("partnerid");
                                    request.prepayId = body.getString("prepayid");
                                    request.packageValue = body.getString("package");
                                    request.nonceStr = body.getString("noncestr");
                                    request.timeStamp = body.getString("timestamp");
                                    request.sign = body.getString("sign");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                wxApi.sendReq(request);//调起微信支付界面
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }
                    } else if (jsonObject.getInt("code") == 230) {
                        Util.ISVIP = "1";
                        finish();
                    } else {
                        // Other codes get their message from ErrorCodeHandle, and no payment
                        // starts.
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // As in getviplevel, only HTTP failures are logged, and the user sees no message
                // for any error.
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    Log.i("LJL", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + httpEx.getResult());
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


}
