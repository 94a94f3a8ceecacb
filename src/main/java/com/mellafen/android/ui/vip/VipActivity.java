/*
 * Runs the VIP purchase screen: initData asks the server for the VIP switch, and the reply comes
 * back as an EventMsg that decides between a web page and the native scroll content. Tapping pay
 * loads the price levels once into mDatas, shows a choice dialog, and rechargeVip places the order
 * and hands the server's payload to the Alipay or WeChat SDK. Alipay results return through
 * mHandler on the main thread, while onResume checks the shared Util.RECHARGE_STATUS flag. Both
 * mark VIP_STATUS "1" locally and show a success dialog whose button asks for the VIP
 * customer-service contact, whose reply then opens a chat.
 */
package com.mellafen.android.ui.vip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.PurchaseVIPEntity;
import com.mellafen.android.entity.VipCustomerEntity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.personalcenter.PayResult;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.RechargeSuccDialog;
import com.mellafen.android.util.Util;
import com.mellafen.android.util.VipDialog;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VipActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.ivContent)
    private ImageView ivContent;
    @ViewInject(R.id.ivTop)
    private ImageView ivTop;
    @ViewInject(R.id.nestedScrollView)
    private NestedScrollView nestedScrollView;
    @ViewInject(R.id.ivPay)
    private ImageView ivPay;
    @ViewInject(R.id.webView)
    private WebView webView;
    @ViewInject(R.id.right_btn)
    private Button rightTitleBtn;
    /**
     * Levels kept after getVipLevel's filtering; empty until the first successful load, which is
     * how onClick chooses between reusing them and fetching again.
     */
    private List<PurchaseVIPEntity> mDatas = new ArrayList<>();
    /**
     * Opts in to event delivery; onEventMainThread depends on it for both the VIP_SWITCH and the
     * VIP_CUSTOMER replies.
     */
    @Override
    public boolean useEventBus() {
        return true;
    }
    @Override
    protected int getContentViewId() {
        return R.layout.activity_seek_agent;
    }
    /**
     * WeChat API handle registered in initView and later used from the WeChat payment thread in
     * rechargeVip.
     */
    IWXAPI iwxapi;
    @Override
    @SuppressLint("SetTextI18n")
    protected void initView() {
        init("",true);
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        // A stored VIP status of "1" shows the renew image on the pay button; any other value
        // shows the first-time recharge image.
        if ("1".equals(AppSPUtils.getVipStatus(this))){
            ivPay.setImageResource(R.drawable.vip_renew_btn_bg);
        }else {
            ivPay.setImageResource(R.drawable.vip_recharge_btn_bg);
        }
        rightTitleBtn.setText("VIP客服");
        rightTitleBtn.setTextColor(Color.parseColor("#000000"));
        rightTitleBtn.setOnClickListener(this);
    }

    public static void openActivity(Activity activity){
        Intent intent = new Intent(activity,VipActivity.class);
        activity.startActivity(intent);
    }
    @Override
    protected void initData() {
        Map<String,String> map = new LinkedHashMap<>();
        map.put("operate","vipswitch");
        // The result does not come back from this call; it arrives later as an EventMsg tagged
        // VIP_SWITCH.
        CommonNetworkUtils.getInstance().getNetworkData("VIP_SWITCH",this,map,0,0);
    }

    @Override
    protected void initListener() {
        ivPay.setOnClickListener(this);
    }

    @Override
    public void onEventMainThread(EventMsg msg) {
        // The cast must match the tag: VIP_SWITCH carries a Boolean and VIP_CUSTOMER a
        // VipCustomerEntity, so a mismatch throws ClassCastException and a null Boolean throws
        // when unboxed.
        if ("VIP_SWITCH".equals(msg.getMsg())){
            setVipSwithcResult((Boolean) msg.getObj());
        }else if ("VIP_CUSTOMER".equals(msg.getMsg())){
            connectVipCustom((VipCustomerEntity) msg.getObj());
        }
    }

    /**
     * 控制界面显示
     * @param value
     */
    private void setVipSwithcResult(boolean value){
        // When the switch is on, the VIP web page is loaded with the user's phone number in the
        // query; otherwise only the native scroll view is made visible.
        if (value){
            String url = "https://www.vipportal.example/app_vip/index.html?phone="+AppSPUtils.getUserPhone(this);
            webView.loadUrl(url);
            webView.setVisibility(View.VISIBLE);
            WebSettings settings = webView.getSettings();
            settings.setDefaultTextEncodingName("utf-8");//设置网页编码这里设置为utf-8，防止网页乱码
            settings.setJavaScriptCanOpenWindowsAutomatically(true);//设置允许JS打开新的窗口
            settings.setUseWideViewPort(true);// 缩放至屏幕的大小
            settings.setLoadWithOverviewMode(true);//将图片调整到适合webView的大小
            settings.setJavaScriptEnabled(true); //启用JS脚本
            // The progress bar goes up at each page start and comes down on finish or on error, so
            // a failed load also clears it.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    showProgressBar("加载中...");
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    hideProgressBar();
                }
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    LogUtils.i("onReceivedError");
                    hideProgressBar();
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }
            });
        }else {
            nestedScrollView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Levels are fetched only while mDatas is empty; after a successful load, getVipLevel
            // opens the dialog itself, and later taps reuse the cached levels.
            case R.id.ivPay:
                //充值VIP
                if (mDatas.size()>0){
                    showMoneyDialog();
                }else {
                    getVipLevel();
                }
                break;
            // Only users whose stored VIP status is "1" may ask for the dedicated customer-service
            // contact; everyone else gets a toast.
            case R.id.right_btn:
                //连接VIP客服
                if ("1".equals(AppSPUtils.getVipStatus(this))){
                    getVipCustomer();
                }else {
                    showToastMsgLong("非VIP用户无法使用专属客服");
                }
                break;
        }
    }

    /**
     * 获取VIP专属客服
     */
    private void getVipCustomer() {
        Map<String,String> map = new LinkedHashMap<>();
        map.put("operate","vipcustomer");
        // The reply comes back as a VIP_CUSTOMER EventMsg, which onEventMainThread passes to
        // connectVipCustom.
        CommonNetworkUtils.getInstance().getNetworkData("VIP_CUSTOMER",this,map,1,0);
    }

    /**
     * 专属客服对话
     * @param entity
     */
    private void connectVipCustom(VipCustomerEntity entity) {
        // Opens a private chat with the customer-service IM id, then inserts a local outgoing text
        // marked SENT and deletes it once it is inserted; failures in either step are only logged.
        RongIM.getInstance().startConversation(VipActivity.this, Conversation.ConversationType.PRIVATE, entity.getCustomer_im(), entity.getNickname());
        RongIM.getInstance().insertOutgoingMessage(Conversation.ConversationType.PRIVATE, entity.getCustomer_im(), io.rong.imlib.model.Message.SentStatus.SENT, TextMessage.obtain("我是VIP了!"), new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {
            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {
                LogUtils.i("新建会话列表成功");
                // deleteMessages takes an array of ids; here it holds only the message just
                // inserted.
                int[] messageIds = new int[1];
                messageIds[0] = message.getMessageId();
                RongIM.getInstance().deleteMessages(messageIds, new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        LogUtils.i("删除消息成功");
                    }
                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        LogUtils.i("删除消息失败");
                    }
                });
            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtils.i("新建会话列表失败");
            }
        });
    }

    /**
     * VIP充值成功提示
     */
    private void dialogRechargeVipSuccess() {
        RechargeSuccDialog.Builder builder = new RechargeSuccDialog.Builder(this);
        // Pressing the dialog button requests the VIP customer-service contact, dismisses the
        // dialog and then closes this activity.
        builder.setNegativeButton("", (dialog, which) -> {
            getVipCustomer();
            dialog.dismiss();
            finish();
        });
        builder.create().show();
    }

    private void showMoneyDialog() {
        VipDialog.Builder builder = new VipDialog.Builder(this);
        builder.setData(mDatas);
        // which is the chosen payment option: 0 pays with Alipay, 1 with WeChat, and any other
        // value only dismisses the dialog; levelId is the level the dialog reports as selected.
        builder.setNegativeButtons((dialog, which, levelId) -> {
            switch (which){
                case 0:
                    rechargeVip("alipay", levelId);
                    break;
                case 1:
                    rechargeVip("wechat", levelId);
                    break;
            }
            dialog.dismiss();
        });
        builder.create().show();
    }
    private void getVipLevel() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate","getviplevel");
        RequestParams params = new RequestParams("https://api.vipportal.example/1.0/index.php");
        // The header is built from the map, while the body parameters are added one by one below,
        // so a parameter added to the request has to go into both to keep them matching.
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(this),0));
        //请求部分
        params.addBodyParameter("operate", "getviplevel");
        showProgressBar("加载中...");
        // onFinished hides the progress bar after success, error or cancel alike, so it is never
        // left showing by this request.
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                try {
                    //解析数据
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        String body = jsonObject.getString("body");
                        // mDatas is cleared only when code is 0, so a failed reply keeps any
                        // levels loaded earlier.
                        mDatas.clear();
                        Gson gson = new Gson();
                        // A body of "[]" means there are no levels: a toast is shown and mDatas
                        // stays empty, so the next tap fetches again.
                        if (body.equals("[]")){
                            showToastMsgLong("无充值信息");
                        }else {
                            List<PurchaseVIPEntity> list = gson.fromJson(body, new TypeToken<List<PurchaseVIPEntity>>() {
                            }.getType());
                            for (int i = 0; i < list.size(); i++) {
                                // Only positions 0, 2 and 11 of the server list are kept, in that
                                // order. For example, a 12-entry list yields three levels, a
                                // 5-entry list yields two (positions 0 and 2), and a 1-entry list
                                // yields one.
                                if (i == 0 || i == 2 || i == 11) {
                                    mDatas.add(list.get(i));
                                }
                            }
                            showMoneyDialog();
                        }
                    } else {
                        // Any other code is turned into a readable message by ErrorCodeHandle and
                        // shown as a toast.
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }
            @Override
            public void onFinished() {
                hideProgressBar();
            }
        });
    }


    /**
     * 充值VIP
     * @param channel
     * @param level_id
     */
    private void rechargeVip(String channel, String level_id) {
        // The signed map carries the same four parameters, in the same order, as the body
        // parameters added below.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "useropenvip");
        map.put("channel",channel);
        map.put("level_id",level_id);
        map.put("app_os","2");
        RequestParams params = new RequestParams("https://api.vipportal.example/1.0/index.php");
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(this),0));
        //请求部分
        params.addBodyParameter("operate", "useropenvip");
        params.addBodyParameter("channel",channel);
        params.addBodyParameter("level_id",level_id);
        params.addBodyParameter("app_os","2");

        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("VIP充值：" + result);
                try {
                    //解析数据
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        // body is a JSON string nested inside the outer JSON, so it is parsed a
                        // second time.
                        JSONObject body = new JSONObject(jsonObject.getString("body"));
                        // Any channel other than "alipay" takes the WeChat path, which reads the
                        // seven PayReq fields from the same body.
                        if ("alipay".equals(channel)) {
                            String sdkUrl = body.getString("sdk_url");
                            // The map returned by payV2 is posted to mHandler with what = 1, so
                            // the result is handled on the main thread and not on this worker
                            // thread.
                            Runnable payRunnable = () -> {
                                PayTask alipay = new PayTask(VipActivity.this);
                                Map<String, String> result1 = alipay.payV2(sdkUrl, true);
                                Log.i("msp", result1.toString());
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result1;
                                mHandler.sendMessage(msg);
                            };
                            // 必须异步调用
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            Runnable navigateRunnable = () -> {
                                PayReq request = new PayReq();
                                // A missing key stops filling at that field and leaves the later
                                // fields unset, and sendReq is still called with the partly filled
                                // request.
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
                                iwxapi.sendReq(request);
                            };
                            // 必须异步调用
                            Thread navigateThread = new Thread(navigateRunnable);
                            navigateThread.start();
                        }
                    }else if (jsonObject.getInt("code")==230){
                        AppSPUtils.put(VipActivity.this,"VIP_STATUS","1");
                        finish();
                    } else {
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
        });

    }
    /**
     * The no-argument constructor binds the handler to the looper of the thread that builds the
     * activity, so handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is the map that payV2 returned; PayResult reads the status and
                    // result text from it.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Only "9000" counts as success here; every other status shows the failure
                    // toast and changes nothing.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        showToastMsgLong("支付成功");
                        // The local flag is set before the dialog, so later checks of VIP_STATUS,
                        // such as the customer-service gate in onClick, treat the user as a VIP.
                        AppSPUtils.put(VipActivity.this,"VIP_STATUS","1");
                        dialogRechargeVipSuccess();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        showToastMsgLong("支付失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired with the calls in onPause, and the page is named by the
        // class's simple name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // RECHARGE_STATUS is a shared static flag; it is reset before it is handled, so the
        // success dialog appears once each time the flag is set, even if onResume runs again.
        if (Util.RECHARGE_STATUS) {
            Util.RECHARGE_STATUS = false;
            AppSPUtils.put(VipActivity.this,"VIP_STATUS","1");
            dialogRechargeVipSuccess();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
}
