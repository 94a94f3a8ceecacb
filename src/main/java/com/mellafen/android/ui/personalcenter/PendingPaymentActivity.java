/*
 * Shows one appointment order awaiting payment and lets the user pay the balance, cancel the
 * order, or apply to pay after meeting. Each time the screen starts, it asks the server whether
 * offline payment is allowed and reloads the order by the "appointment_id" intent extra; the order
 * response fills mInviteEntity, and setActivityUi then renders it and starts countdowns that
 * depend on the order status. Button taps go through onClick to a confirmation dialog from
 * dialogShow, whose type number picks which request to send. Every request turns the key/value
 * pairs it posts into an Authorization header with the stored user token, and a success code
 * closes the screen after paying, cancelling or applying.
 */
package com.mellafen.android.ui.personalcenter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.app.App;
import com.mellafen.android.entity.InviteEntity;
import com.mellafen.android.ui.SeekAgentActivity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.LiveBroadcaseItemTimer;
import com.mellafen.android.util.RoundImageViewMain;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;

import java.text.ParseException;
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
 * Silences the lint warning for activities that lint cannot find registered.
 */
@SuppressLint("Registered")
public class PendingPaymentActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.show_time_title_view)
    private TextView showTimeTitleView;

    @ViewInject(R.id.invite_type)//订单状态
    private TextView inviteType;

    @ViewInject(R.id.notified_user_head)//用户头像
    private RoundImageViewMain notifiedUserHead;

    @ViewInject(R.id.invite_order_type)//订单型号
    private TextView inviteOrderType;

    @ViewInject(R.id.invite_order_detail)//订单详细
    private TextView inviteOrderDetail;

    @ViewInject(R.id.invite_order_address)
    private TextView inviteOrderAddress;

    @ViewInject(R.id.invite_layout_contract_price)//合约价
    private TextView inviteLayoutContractPrice;

    @ViewInject(R.id.invite_layout_gift_price)//礼物钱
    private TextView inviteLayoutGiftPrice;

    @ViewInject(R.id.invite_order_remarks)
    private TextView inviteOrderRemarks;

    @ViewInject(R.id.invite_usetname)//用户昵称
    private TextView inviteUsetname;

    @ViewInject(R.id.invite_sex_layout)
    private LinearLayout inviteSexLayout;

    @ViewInject(R.id.invite_sex_image)
    private ImageView inviteSexImage;

    @ViewInject(R.id.invite_age_text)//年龄
    private TextView inviteAgeText;

    @ViewInject(R.id.show_tips)//付款提示语
    private TextView showTips;

    @ViewInject(R.id.one_view)
    private LinearLayout oneView;

    @ViewInject(R.id.two_view)
    private LinearLayout twoView;

    @ViewInject(R.id.order_radar_pointer)//雷达指针图标（会旋转的）
    private ImageView orderRadarPointer;

    @ViewInject(R.id.order_radar_layout)//雷达RE布局
    private RelativeLayout orderRadarLayout;

    @ViewInject(R.id.position_prompt)//获取服务者位置信息
    private TextView positionPrompt;

    /**
     * Holds the one countdown currently running, or null when none is running; setActivityUi
     * checks for null so that reloading the order does not start a second timer.
     */
    private LiveBroadcaseItemTimer mLiveBroadcaseItemTimer;//付款倒计时
    /**
     * Loaded on the first status "14" render and reused on later renders.
     */
    private Animation animation;
    /**
     * Null until getData gets a non-empty body; the offline-pay button ignores taps while it is
     * null, and setActivityUi and loadServerDistance read it without a check.
     */
    private InviteEntity mInviteEntity;
    /**
     * Stays false until canofflinepay gets a code 0 reply, so a tap that arrives before that reply
     * is handled as not allowed.
     */
    private boolean isApply = false;//是否有权限申请见面付
    /**
     * Set only for status "14", from how far the start time is ahead of now; it decides whether
     * the server distance is loaded.
     */
    private boolean isSignIns = false;//是否有签到权限
    /**
     * Empty until setActivityUi copies the unit price in, and the pay buttons do nothing while it
     * is empty.
     */
    private String orderPrice = "";//订单金额

    @Override
    protected int getContentViewId() {
        return R.layout.activity_pending_payment;
    }


    @Override
    protected void initView() {
        init("订单信息", true);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both calls sit in onStart rather than initData, so they run again each time the screen
        // comes back into view, for example after returning from the recharge screen. The two
        // requests run concurrently, so isApply and the order may arrive in either order.
        canofflinepay();//是否能申请见面付
        getData(getIntent().getStringExtra("appointment_id"));//获取订单详情
    }

    @Override
    protected void onDestroy() {
        // The countdown is cancelled before the activity is torn down, so its ticks stop writing
        // into views of a destroyed screen.
        if (mLiveBroadcaseItemTimer != null) {
            mLiveBroadcaseItemTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void initListener() {
        // All five buttons share onClick; two ids lead to payment and two lead to the two
        // different cancel requests.
        findView(R.id.detailed_go_to_pay_btn).setOnClickListener(this);
        findView(R.id.cancellation_of_order_btn).setOnClickListener(this);
        findView(R.id.application_for_payment_btn).setOnClickListener(this);
        findView(R.id.fuquankuan).setOnClickListener(this);
        findView(R.id.quxiaoorder).setOnClickListener(this);

    }

    /***
     * 支付方法
     */
    public void payneedpayorder(String appointment_id) {
        // A LinkedHashMap keeps the pairs in insertion order, so the string the header is built
        // from lists them in the same order as the body parameters added below.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "payneedpayorder");
        map.put("appointment_id", appointment_id);

        RequestParams params = new RequestParams(Util.URL);
        // The header combines Util.encryptionString of the map with the saved "userToken", using
        // an empty string when no token is stored. Any parameter added to the body must also go
        // into the map for the two to match.
        params.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(map), App.sharedPreferences.getString("userToken", ""), 0));
        params.addBodyParameter("operate", "payneedpayorder");
        params.addBodyParameter("appointment_id", appointment_id);

        // The progress bar is hidden in onFinished, which runs after success, error or
        // cancellation.
        showProgressBar("支付中...");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("DEV", "付款信息：" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // Code 0 means the payment went through; the screen shows a toast and closes.
                    if (json.getInt("code") == 0) {
                        showToastMsgLong("付款成功");
                        finish();
                    } else if (json.getInt("code") == 80) {
                        Intent intent = new Intent(PendingPaymentActivity.this, AccountRechargeActivity.class);
                        intent.putExtra("type", 2);
                        startActivity(intent);
                    } else {
                        // Any other code is turned into a message by ErrorCodeHandle and shown as
                        // a long toast.
                        String error = ErrorCodeHandle.getInstance().init(json.getInt("code"));
                        Toast.makeText(PendingPaymentActivity.this, error, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The toast asks the user to check the payment status later, because the request
                // may have reached the server before the failure.
                showToastMsgLong("网络异常，请稍后查看订单付款状态");
                // Only HttpException carries a response code and body, so only that case logs
                // details; other failures just show the toast above.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("DEV", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);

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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.detailed_go_to_pay_btn://付款（立即前往支付）
            // Both pay ids take the same path through the fall-through.
            case R.id.fuquankuan:
                // Ignores the tap until the order has loaded and set orderPrice.
                if (TextUtils.isEmpty(orderPrice)) {
                    break;
                }
                // Treats 20% of the price as already paid. For example, orderPrice "500" gives a
                // deposit of 100 and sale of 400, and the dialog lists 500, 100 and 400 formatted
                // by Util.doubleToString.
                double sale = Double.parseDouble(orderPrice) - Double.parseDouble(orderPrice) * 0.2;
                dialogShow(1, "通告金额" + Util.doubleToString(Double.parseDouble(orderPrice)) + "元\n" +
                        "已支付订金" + Util.doubleToString(Double.parseDouble(orderPrice) * 0.2) + "元\n" +
                        "还需支付" + Util.doubleToString(sale) + "元");
                break;
            case R.id.cancellation_of_order_btn://取消订单
                // Type 2 confirms through userpayneedcancel; the message text quotes a 15% deposit
                // deduction.
                dialogShow(2, "本次取消将扣除15%订金作为对方补偿，确认取消？");
                break;
            case R.id.application_for_payment_btn://申请线下付
                // Ignores the tap until getData has filled the order.
                if (mInviteEntity == null) {
                    break;
                }
                // A sender_is_vip of "0" takes the non-VIP path, which needs the server permission
                // in isApply; any other value goes straight to the apply confirmation.
                if (mInviteEntity.getSender_is_vip().equals("0")) {
                    if (isApply) {
                        dialogShow(4, "您确认申请线下付？");
                    } else {
                        // Without permission, the dialog offers to open SeekAgentActivity with
                        // string extras type "2" and types "0".
                        AlertDialog alertDialog = new AlertDialog.Builder(this)
                                .setTitle("提示")
                                .setMessage("您还不是VIP，只有VIP才能申请见面付,您确定要开通吗？")
                                .setPositiveButton("去开通", (dialogInterface, i) -> {
                                    Intent intent = new Intent(PendingPaymentActivity.this, SeekAgentActivity.class);
                                    intent.putExtra("type", "2");
                                    intent.putExtra("types", "0");
                                    openActivityByIntent(intent);
                                    dialogInterface.dismiss();
                                })
                                .setNegativeButton("取消", null)
                                .create();
                        alertDialog.show();
                        // AlertDialog creates its buttons only during show(), so the button
                        // colours must be set after that call.
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
                        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                    }
                } else {
                    dialogShow(4, "您确认申请线下付？");
                }
                break;
            case R.id.quxiaoorder://取消订单
                // Type 3 confirms through offlinepaycancel, the other cancel request.
                dialogShow(3, "本次取消将扣除订金作为对方补偿，确认取消？");
                break;
        }
    }

    /**
     * Maps type 1 to payment, 2 to userpayneedcancel, 3 to offlinepaycancel and 4 to
     * userapplyofflinepay. The ids are read from the launching intent only when the user confirms,
     * and an unknown type just dismisses the dialog.
     */
    private void dialogShow(final int type, String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(PendingPaymentActivity.this)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确认", (dialogInterface, i) -> {
                    switch (type) {
                        case 1://付款（立即前往支付）
                            payneedpayorder(getIntent().getStringExtra("appointment_id"));
                            break;
                        case 2://取消订单
                            userpayneedcancel(getIntent().getStringExtra("appointment_id"), getIntent().getStringExtra("server_id"));
                            break;
                        case 3://取消订单
                            offlinepaycancel(getIntent().getStringExtra("appointment_id"), getIntent().getStringExtra("server_id"));
                            break;
                        case 4://申请线下付
                            userapplyofflinepay(getIntent().getStringExtra("appointment_id"), getIntent().getStringExtra("server_id"));
                            break;
                    }
                    // Dismisses after the request has been sent; the request reports its own
                    // result through toasts.
                    dialogInterface.dismiss();
                })
                .setNegativeButton("取消", null)
                .create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    /***
     * 取消订单
     */
    public void userpayneedcancel(String appointment_id, String server_id) {
        // Sends the cancel request that goes with the pay-now flow; it needs both the appointment
        // id and the chosen server's id from the intent.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "userpayneedcancel");
        map.put("appointment_id", appointment_id);
        map.put("server_id", server_id);

        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(map), App.sharedPreferences.getString("userToken", ""), 0));
        params.addBodyParameter("operate", "userpayneedcancel");
        params.addBodyParameter("appointment_id", appointment_id);
        params.addBodyParameter("server_id", server_id);

        showProgressBar("正在取消...");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("DEV", "付款信息：" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // Code 0 closes the screen, code 152 means the server refuses the cancellation
                    // and the user is pointed to customer service, and other codes go through
                    // ErrorCodeHandle.
                    if (json.getInt("code") == 0) {
                        showToastMsgLong("订单取消成功");
                        finish();
                    } else if (json.getInt("code") == 152) {
                        showToastMsgLong("订单无法取消，请联系客服");
                    } else {
                        String error = ErrorCodeHandle.getInstance().init(json.getInt("code"));
                        showToastMsgLong(error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToastMsgLong("网络异常，请稍后重试");
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("DEV", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);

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

    /***
     * 申请线下付
     */
    public void userapplyofflinepay(String appointment_id, String server_id) {
        // Sends the apply-for-offline-payment request with the same appointment and server ids as
        // the cancel requests.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "userapplyofflinepay");
        map.put("appointment_id", appointment_id);
        map.put("server_id", server_id);
        // Logs the exact string the Authorization header is built from.
        Log.i("DEV", "===>" + Util.encryptionString(map));
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(map), App.sharedPreferences.getString("userToken", ""), 0));
        params.addBodyParameter("operate", "userapplyofflinepay");
        params.addBodyParameter("appointment_id", appointment_id);
        params.addBodyParameter("server_id", server_id);

        showProgressBar("正在申请...");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("DEV", "申请见面付返回数据：" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // Code 0 means the order is now paid by the platform after meeting, so the
                    // screen closes; code 228 means an application was already made.
                    if (json.getInt("code") == 0) {
                        showToastMsgLong("该订单已变更为见面后平台付款");
                        finish();
                    } else if (json.getInt("code") == 228) {
                        showToastMsgLong("您已申请过线下付，不能再次申请");
                    } else {
                        String error = ErrorCodeHandle.getInstance().init(json.getInt("code"));
                        Toast.makeText(PendingPaymentActivity.this, error, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToastMsgLong("网络异常，请稍后重试");
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("DEV", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);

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

    /***
     * 获取数据
     */
    private void getData(String appointment_id) {
        // Loads the order details, parses the body into mInviteEntity and hands rendering to
        // setActivityUi.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "getappointment");
        map.put("appointment_id", appointment_id);

        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(map), App.sharedPreferences.getString("userToken", ""), 0));
        params.addParameter("operate", "getappointment");
        params.addParameter("appointment_id", appointment_id);
        // The progress bar here overlaps the one shown by canofflinepay, because both requests
        // start from onStart.
        showProgressBar("正在提交...");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("DEV", "获取详情==>" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 0) {
                        Gson gson = new Gson();
                        // The exact body text "[]" means no order came back; the screen shows a
                        // toast and closes instead of rendering.
                        if (json.getString("body").equals("[]")) {
                            showToastMsgLong("数据异常，请稍后重试");
                            finish();
                        } else {
                            // The TypeToken keeps the generic element type, so Gson builds
                            // InviteEntity objects instead of maps.
                            List<InviteEntity> list = gson.fromJson(json.getString("body"), new TypeToken<List<InviteEntity>>() {
                            }.getType());

                            // Only the first order in the list is shown.
                            mInviteEntity = list.get(0);
                            setActivityUi();
                        }
                    } else {
                        String error = ErrorCodeHandle.getInstance().init(json.getInt("code"));
                        showToastMsgLong(error);
                    }
                } catch (JSONException e) {
                    // A malformed reply shows a generic data-error toast and leaves the screen as
                    // it was.
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean arg1) {
                // A network failure here is only logged, so the screen keeps whatever it showed
                // before.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("DEV", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);

                }
            }

            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onFinished() {
                hideProgressBar();
            }
        });

    }


    /***
     * 显示设置Ui
     */
    private void setActivityUi() {
        // Renders mInviteEntity into the views. It reads the first chosen server throughout, so
        // the order must have at least one chosen server.
        inviteOrderType.setText(mInviteEntity.getCate_name());//订单型号
        Log.i("DEV", 0 + "<===");
        RequestOptions options = new RequestOptions().centerCrop()
                .placeholder(R.drawable.default_man_head_image)
                .error(R.drawable.default_man_head_image);
        //头像
        if (TextUtils.isEmpty(mInviteEntity.getChosen_server().get(0).getHeadportrait())) {
            if (mInviteEntity.getChosen_server().get(0).getGender() == 1) {
                Glide.with(this)
                        .load(R.drawable.default_man_head_image)
                        .apply(options)
                        .into(notifiedUserHead);
            } else {
                Glide.with(this)
                        .load(R.drawable.default_woman_head_image)
                        .apply(options)
                        .into(notifiedUserHead);
            }
        } else {
            Glide.with(this)
                    .load(mInviteEntity.getChosen_server().get(0).getHeadportrait())
                    .apply(options)
                    .into(notifiedUserHead);
        }

        // Status "14" needs no countdown, so a timer left from an earlier render is cancelled and
        // cleared.
        if (mInviteEntity.getStatus().equals("14") && mLiveBroadcaseItemTimer != null) {
            mLiveBroadcaseItemTimer.cancel();
            mLiveBroadcaseItemTimer = null;
        }
        // For status "12", a payment countdown starts only if none is running, so repeated onStart
        // reloads do not stack timers.
        if (mInviteEntity.getStatus().equals("12") && mLiveBroadcaseItemTimer == null) {
            try {
                showTips.setVisibility(View.VISIBLE);
                // The deadline is the create_time stamp plus 1800, minus the current stamp, times
                // 1000. For example, create 1000 and now 1600 give (1000 + 1800 - 1600) * 1000 =
                // 1200000 as the duration, with a tick of 1000.
                mLiveBroadcaseItemTimer = new LiveBroadcaseItemTimer(2, (Long.parseLong(Util.dateToStamp(mInviteEntity.getCreate_time().trim())) + 1800 - Long.parseLong(Util.getTime())) * 1000, 1000, showTimeTitleView, "距离付款还剩");
                mLiveBroadcaseItemTimer.start();
                // When the payment countdown ends, the status shows as timed out and both action
                // areas are hidden.
                mLiveBroadcaseItemTimer.setCountDownListener(() -> {//倒计时结束
                    inviteType.setText("订单超时");
                    oneView.setVisibility(View.GONE);
                    twoView.setVisibility(View.GONE);
                });
            } catch (ParseException e) {
                showTimeTitleView.setText("订单超时，请重新发单");
            }
        } else if (mInviteEntity.getStatus().equals("13") && mLiveBroadcaseItemTimer == null) {
            showTips.setVisibility(View.GONE);
            // Without an apply time there is nothing to count from, so the timed-out text is
            // shown.
            if (TextUtils.isEmpty(mInviteEntity.getApply_create_time())) {
                showTimeTitleView.setText("订单超时，请重新发单");
            } else {
                try {
                    // This wait uses 900 instead of 1800. For example, apply 2000 and now 2500
                    // give (2000 + 900 - 2500) * 1000 = 400000.
                    mLiveBroadcaseItemTimer = new LiveBroadcaseItemTimer(2, (Long.parseLong(Util.dateToStamp(mInviteEntity.getApply_create_time().trim())) + 900 - Long.parseLong(Util.getTime())) * 1000, 1000, showTimeTitleView, "等待服务者同意见面付");
                    mLiveBroadcaseItemTimer.start();
                    // When the wait ends without acceptance, the pay area comes back and a second
                    // countdown runs against the original create_time deadline.
                    mLiveBroadcaseItemTimer.setCountDownListener(() -> {//倒计时结束
                        oneView.setVisibility(View.VISIBLE);
                        twoView.setVisibility(View.GONE);
                        try {
                            // The field is replaced by the new timer, so onDestroy cancels the
                            // timer that is currently running.
                            mLiveBroadcaseItemTimer = null;
                            mLiveBroadcaseItemTimer = new LiveBroadcaseItemTimer(2, (Long.parseLong(Util.dateToStamp(mInviteEntity.getCreate_time().trim())) + 1800 - Long.parseLong(Util.getTime())) * 1000, 1000, showTimeTitleView, "距离付款还剩");
                            mLiveBroadcaseItemTimer.start();
                            mLiveBroadcaseItemTimer.setCountDownListener(() -> {//倒计时结束
                                Log.i("DEV", "ssss");
                                inviteType.setText("订单超时");
                                oneView.setVisibility(View.GONE);
                                twoView.setVisibility(View.GONE);
                            });
                        } catch (ParseException e) {
                            showTimeTitleView.setText("订单超时，请重新发单");
                        }
                    });
                } catch (ParseException e) {
                    showTimeTitleView.setText("订单超时，请重新发单");
                }

            }
        } else {
            showTips.setVisibility(View.GONE);
            showTimeTitleView.setVisibility(View.GONE);
        }

        // Status "14" shows only the second area, "13" hides both areas while its countdown shows,
        // and every other status shows the countdown title and the first area.
        if (mInviteEntity.getStatus().equals("14")) {
            showTimeTitleView.setVisibility(View.GONE);
            oneView.setVisibility(View.GONE);
            twoView.setVisibility(View.VISIBLE);
        } else if (mInviteEntity.getStatus().equals("13")) {
            showTimeTitleView.setVisibility(View.VISIBLE);
            oneView.setVisibility(View.GONE);
            twoView.setVisibility(View.GONE);
        } else {
            showTimeTitleView.setVisibility(View.VISIBLE);
            oneView.setVisibility(View.VISIBLE);
            twoView.setVisibility(View.GONE);
        }

        // Computes the item status from now, the start time and the end time derived from
        // start_time plus continue_time, and stores it on the entity.
        long longDate = Util.getStringToDate(mInviteEntity.getStart_time());
        int status = Util.itemStatus(Long.parseLong(Util.getTime()), longDate, Long.parseLong(Util.getEndTime(mInviteEntity.getStart_time(), mInviteEntity.getContinue_time())));

        mInviteEntity.setItem_status(status);

        //合约价
        inviteLayoutContractPrice.setText(Html.fromHtml("&yen") + " " + mInviteEntity.getUnit_price());
        //订单金额
        orderPrice = mInviteEntity.getUnit_price();
//合约时间
        String[] str = Util.getResolutionTime(mInviteEntity.getStart_time()).split(",");
        double hours = Double.parseDouble(mInviteEntity.getContinue_time());
        // The duration's whole hours are passed with a flag for a fractional part. For example,
        // continue_time "2.5" passes 2 and true, and the text reads "2.5小时", then the date, the
        // start time, and the end time from Util.getHour.
        String temp = Util.getHour(Integer.parseInt(str[1]), Integer.parseInt(str[2]), (int) hours, hours - ((int) hours) != 0);
        String time = mInviteEntity.getContinue_time() + "小时   " + str[0] + "  " + str[1] + ":" + str[2] + "-" + temp;
        inviteOrderDetail.setText(time);
        //订单备注
        inviteOrderRemarks.setText("备注：" + mInviteEntity.getComment() + "   " + mInviteEntity.getAddress_comment());
        //订单地址
        inviteOrderAddress.setText(mInviteEntity.getAddress());
        //礼物价格
        int price = (int) Double.parseDouble(mInviteEntity.getChosen_server().get(0).getGift_cost());
        inviteLayoutGiftPrice.setText(Html.fromHtml("&yen") + " " + price);
        inviteUsetname.setText(mInviteEntity.getChosen_server().get(0).getNickname());//服务者昵称
        // An empty age is shown as an empty string.
        inviteAgeText.setText(TextUtils.isEmpty(mInviteEntity.getChosen_server().get(0).getAge()) ? "" : mInviteEntity.getChosen_server().get(0).getAge());//服务者年龄

        // Gender 1 picks the male badge background and icon, and any other value picks the female
        // ones.
        if (mInviteEntity.getChosen_server().get(0).getGender() == 1) {
            inviteSexLayout.setBackgroundResource(R.drawable.incite_age_bg_man);
            inviteSexImage.setImageResource(R.drawable.man_bg);
        } else {
            inviteSexLayout.setBackgroundResource(R.drawable.incite_age_bg_woman);
            inviteSexImage.setImageResource(R.drawable.woman_bg);
        }
        // Maps each known status code to its label, and any code not listed shows the
        // abnormal-status label.
        switch (mInviteEntity.getStatus()) {
            case "3"://正在选人
                inviteType.setText("正在选人");
                break;
            case "4"://未完成
                inviteType.setText("未完成");
                break;
            case "5"://待完成
                inviteType.setText("待完成");
                break;
            case "6"://已完成
                inviteType.setText("已完成");
                break;
            case "7"://已取消
            case "8"://已取消
                inviteType.setText("已取消");
                break;
            case "9"://待取消
                inviteType.setText("待取消");
                break;
            case "12"://待付款
                inviteType.setText("待付款");
                break;
            case "13"://待同意见面付
                inviteType.setText("待同意见面付");
                break;
            case "14"://见面付
                inviteType.setText("见面付");
                // Status "14" shows the radar area and starts the pointer spinning.
                orderRadarLayout.setVisibility(View.VISIBLE);
                // The animation is loaded once and reused on later renders.
                if (animation == null) {
                    animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.radar_animation);
                }
                // A linear interpolator keeps the spin at a constant speed instead of easing in
                // and out.
                LinearInterpolator interpolator = new LinearInterpolator();  //匀速
                animation.setInterpolator(interpolator);
                orderRadarPointer.startAnimation(animation);
                try {
                    String dateTime = Util.dateToStamp(mInviteEntity.getStart_time());
                    String time1 = Util.getTime();
                    // Compares the start stamp with now against 7200. For example, start 10000 and
                    // now 4000 give 6000, which is below 7200, so the distance is loaded; at 8000
                    // or more, the prompt asks the user to come back two hours before the date.
                    isSignIns = (Double.parseDouble(dateTime) - Double.parseDouble(time1)) < 7200;
                    Log.i("DEV","<====>"+(Double.parseDouble(dateTime)-Double.parseDouble(time1)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (!isSignIns) {
                    positionPrompt.setText("约会前2小时来看看");
                } else {
                    // Asks for the distance of the first chosen server only.
                    loadServerDistance(mInviteEntity.getChosen_server().get(0).getServer_id());
                }
                break;
            default:
                inviteType.setText("状态异常");
                break;
        }
    }

    /***
     * 取消订单
     */
    public void offlinepaycancel(String appointment_id, String server_id) {
        // Sends the other cancel request, used by the quxiaoorder button. Code 0 closes the
        // screen, and code 80 opens the recharge screen as in payment.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "offlinepaycancel");
        map.put("appointment_id", appointment_id);
        map.put("server_id", server_id);

        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(map), App.sharedPreferences.getString("userToken", ""), 0));
        params.addBodyParameter("operate", "offlinepaycancel");
        params.addBodyParameter("appointment_id", appointment_id);
        params.addBodyParameter("server_id", server_id);

        showProgressBar("取消订单...");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("DEV", "付款信息：" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 0) {
                        showToastMsgLong("订单取消成功");
                        finish();
                    } else if (json.getInt("code") == 80) {
                        Intent intent = new Intent(PendingPaymentActivity.this, AccountRechargeActivity.class);
                        intent.putExtra("type", 2);
                        startActivity(intent);
                    } else {
                        String error = ErrorCodeHandle.getInstance().init(json.getInt("code"));
                        Toast.makeText(PendingPaymentActivity.this, error, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToastMsgLong("网络异常，请稍后重试");
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("DEV", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);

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

    /***
     * 服务者距约会地点的距离
     */
    protected void loadServerDistance(String target) {
        // Fetches the server's position and writes its distance to the order location into
        // positionPrompt. Unlike the other requests, it shows no progress bar.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "usergetgps");
        map.put("target", target);
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), App.sharedPreferences.getString("userToken", ""), 0));
        params.addBodyParameter("operate", "usergetgps");
        params.addBodyParameter("target", target);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @SuppressLint({"CommitPrefEdits", "SetTextI18n"})
            @Override
            public void onSuccess(String result) {
                Log.i("DEV", "获取经纬度" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 0) {
                        // The body arrives as a JSON string and is parsed a second time to read
                        // "long" and "lat".
                        JSONObject jsons = new JSONObject(json.getString("body"));

                        // The server position is passed as "long||lat" and the order position as
                        // the two gps entries joined by a comma, the two formats Util.getDistance
                        // is called with here.
                        String distance = Util.getDistance(jsons.getString("long") + "||" + jsons.getString("lat"), mInviteEntity.getGps().get(0) + "," + mInviteEntity.getGps().get(1));

                        // The prompt names the server's nickname and shows the distance in km.
                        positionPrompt.setText(mInviteEntity.getChosen_server().get(0).getNickname() + "距离约会地点还有" + distance + "km");
                    } else {
                        // Code 167 means no position was returned; other non-zero codes leave the
                        // prompt unchanged.
                        if (json.getInt("code") == 167) {
                            positionPrompt.setText("未获取到服务者位置信息");
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply shows a toast and leaves the prompt unchanged.
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean arg1) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("DEV", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);

                }
            }

            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //是否能线下付
    public void canofflinepay() {
        // Asks whether this user may apply for offline payment; the header is built from only the
        // operate pair, because that is all the body carries.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "canofflinepay");


        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(map), App.sharedPreferences.getString("userToken", ""), 0));
        params.addBodyParameter("operate", "canofflinepay");

        // Shares the progress bar with getData, which starts at the same time in onStart.
        showProgressBar("正在申请...");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("DEV", "是否能申请线下付" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // Only a code 0 reply updates isApply from the body's "offline_pay" boolean;
                    // any failure keeps the previous value.
                    if (json.getInt("code") == 0) {
                        JSONObject jsons = new JSONObject(json.getString("body"));
                        isApply = jsons.getBoolean("offline_pay");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("DEV", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);

                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Hides the progress bar even if getData is still loading.
                hideProgressBar();
            }
        });
    }
}
