/*
 * Runs the screen where a user asks to withdraw cash. initView shows the balance passed in by
 * openActivity and resets the account area. It then posts userinitwithdraw, whose reply fills
 * trans_id, tax_rate, min_expend and the shown limits. Typing an amount recomputes the fee, and
 * picking an account in AlipayListActivity comes back through onActivityResult to set alipayId.
 * Submit validates the input, posts userapplywithdraw, and on success asks CommonNetworkUtils for
 * a prompt tagged PROMPT_WITHDRAW_INFO; onEventMainThread receives it and shows a dialog that
 * closes the screen. The submit button only gets its click listener on the weekdays checked in
 * initListener, or after a successful share.
 */
package com.mellafen.android.ui.personalcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.mellafen.android.R;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.DateUtil;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.mellafen.android.widget.MoneyEditText;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 申请提现
 */
public class ApplicationForCashActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Submit button; its click listener is attached only in initListener on the two allowed
     * weekdays, or in the share callback, so on other days a tap does nothing until a share
     * succeeds.
     */
    @ViewInject(R.id.for_cash_submit_btn)
    TextView forCashSubmitBtn;
    // 可提现余额
    @ViewInject(R.id.total_money)
    private TextView totalMoney;
    // 提现数量
    @ViewInject(R.id.withdrawals_payment)
    private MoneyEditText withdrawalsPayment;
    // 手续费比例
    @ViewInject(R.id.service_charge_money)
    private TextView serviceChargeMoney;
    // 手续费文本
    @ViewInject(R.id.procedures_fee)
    private TextView proceduresFeeText;
    // 金币余额
    @ViewInject(R.id.total_gold_coin)
    private TextView totalGoldCoin;
    // 最小提现金额
    @ViewInject(R.id.minimum_withdrawals_money)
    private TextView minimumWithdrawalsMoney;
    // 账号头像
    @ViewInject(R.id.account_head)
    private ImageView accountHead;
    @ViewInject(R.id.replace_account)// 更换账号
    private TextView replaceAccount;
    @ViewInject(R.id.for_cash_alipay_image)// 支付宝账号
    private ImageView forCashAlipayImage;
    @ViewInject(R.id.for_cash_chat_image)// 微信账号
    private ImageView forCashChatImage;
    @ViewInject(R.id.account_show)// 提现账户
    private TextView accountShow;
    /**
     * Amount parsed from the input in afterTextChanged, reset to 0 when the field is blank; used
     * for the fee, the checks and the request body.
     */
    private double withdrawAmount = 0;

    /**
     * True after the picker returned an account with type 0; while true, tapping the account row
     * does not reopen the picker, and only replace_account does.
     */
    private boolean isAlipay = false;
    /**
     * 提现金额id
     */
    private String trans_id = "";

    /**
     * 提现手续费比率
     */
    private double tax_rate;
    /**
     * 单次提现的金额不能小于它
     */
    private String min_expend = "10000";
    /**
     * 支付宝提现id
     */
    private String alipayId = "";

    /**
     * Starts analytics page tracking under the class's simple name; onPause ends it with the same
     * name so the two calls pair up.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(ApplicationForCashActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(ApplicationForCashActivity.this);
    }

    /**
     * Left empty; this screen does its setup in initView and initListener.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // 标题栏
        init("申请提现", true);
        // Reads the extra under the same "currentRMB" key that openActivity writes.
        setAccountUi(getIntent().getStringExtra("currentRMB"));
        // 用户账户，初始化提现用户要的信息
        userInitExpend();
    }

    /**
     * Launcher that passes the balance text as the "currentRMB" extra for initView to read.
     */
    public static void openActivity(Activity activity, String currentRMB) {
        Intent intent = new Intent(activity, ApplicationForCashActivity.class);
        intent.putExtra("currentRMB", currentRMB);
        activity.startActivity(intent);
    }

    /**
     * 用户账户，初始化提现用户要的信息
     */
    private void userInitExpend() {
        // LinkedHashMap keeps insertion order, so the map signed for the Authorization header
        // lists its pairs in the same order as the body parameters added after it.
        Map<String, String> authorMap = new LinkedHashMap<>();
        authorMap.put("operate", "userinitwithdraw");
        RequestParams params = new RequestParams(
                "https://api.app.example/1.0/index.php");
        params.addHeader(
                "Authorization",
                getHenderFile(Util.encryptionString(authorMap),
                        AppSPUtils.getUserToken(this), 0));
        params.addBodyParameter("operate", "userinitwithdraw");
        // The progress bar shown here is hidden in onFinished, which runs after success, error or
        // cancel alike.
        showProgressBar("加载中...");
        x.http().post(params, new CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("获取提现信息:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Code 0 means success; any other code is turned into a message by
                    // ErrorCodeHandle and only a toast is shown.
                    if (0 == code) {
                        JSONObject rightObject = new JSONObject(
                                jsonObject.getString("body"));
                        trans_id = rightObject.getString("trans_id");// 提现金额id
                        tax_rate = rightObject.getDouble("tax_rate");// 手续费比例
                        String can_withdraw = rightObject
                                .getString("can_withdraw");// 可提现的金额（元）
                        totalMoney.setText(can_withdraw);
                        // Replaces the default minimum, so the check in userApplyExpend uses the
                        // server's value.
                        min_expend = rightObject.getString("min_withdraw");
                        String withdrawals_money = String.format(getResources()
                                .getString(R.string.withdrawals_money), min_expend);
                        minimumWithdrawalsMoney.setText(withdrawals_money);// "最小提现金额"
                        // 服务费比例
                        String charge_money = String.format(getResources().getString(R.string.charge_money),
                                Math.round(tax_rate * 100) + "%");
                        serviceChargeMoney.setText(charge_money);
                    } else {
                        String errorCode = ErrorCodeHandle.getInstance().init(
                                jsonObject.getInt("code"));
                        showToastMsgLong(errorCode);
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToastMsgLong("网络异常，请稍后重试");
            }

            @Override
            public void onFinished() {
                hideProgressBar();
            }
        });
    }

    @Override
    protected void initListener() {
        // 添加输入提现金额，手续费监听
        withdrawalsPayment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A blank or whitespace-only entry counts as 0, so the fee shown drops to 0.
                if (!TextUtils.isEmpty(editable.toString().trim()))
                    withdrawAmount = Double.parseDouble(withdrawalsPayment
                            .getMoneyText());
                else
                    withdrawAmount = 0;
                // Fee is the amount times tax_rate, e.g. 300 × 0.05 = 15; before the init reply
                // arrives, tax_rate is 0 and the fee reads 0.
                double total = withdrawAmount * tax_rate;
                proceduresFeeText.setText(Util.doubleToString(total));

            }
        });
        findView(R.id.for_cash_alipay_layout).setOnClickListener(this);// 支付宝
        findView(R.id.for_cash_chat_layout).setOnClickListener(this);// 微信
        findView(R.id.replace_account).setOnClickListener(this);// 更换账户
        findView(R.id.emergency_cash_btn).setOnClickListener(this);// 应急提现按钮
        // Normal submission is enabled only when the weekday text equals Tuesday or Thursday; on
        // other days the button gets a different background and no listener, so it can be used
        // only after the emergency share.
        if (DateUtil.getWeek().equals("星期二") || DateUtil.getWeek().equals("星期四")) {// 正常提现
            forCashSubmitBtn.setOnClickListener(this);
        } else {
            forCashSubmitBtn
                    .setBackgroundResource(R.drawable.address_search_bg1);
        }

    }

    /**
     * Puts the account area into its "no account chosen" state and shows the passed balance.
     */
    private void setAccountUi(String currentRMB) {
        accountHead.setImageResource(R.drawable.add_video_image);
        accountShow.setText("点击选择提现账户");
        forCashAlipayImage.setVisibility(View.GONE);
        replaceAccount.setVisibility(View.GONE);
        isAlipay = false;
        totalGoldCoin.setText(currentRMB);
    }

    @Override
    public void onClick(View v) {
        // The whole switch is skipped when Util.isClickAllowed returns false, which throttles
        // repeated taps.
        if (Util.isClickAllowed())
            switch (v.getId()) {
                case R.id.for_cash_alipay_layout:// 添加支付宝账号
                    // Request code 200 is the one matched in onActivityResult; once an account is
                    // chosen this tap is ignored and the visible replace_account view handles
                    // switching.
                    if (!isAlipay)
                        openReenterActivityByIntent(new Intent(this, AlipayListActivity.class), 200);
                    break;
                case R.id.replace_account:// 切换账号
                    openReenterActivityByIntent(new Intent(this, AlipayListActivity.class), 200);
                    break;
                case R.id.for_cash_submit_btn:// 申请提现
                    LogUtils.i("提现账号id：" + alipayId + " 提现金额：" + withdrawAmount);
                    userApplyExpend();
                    break;
                case R.id.emergency_cash_btn:
                    // Only position 0, the "确定" button, starts the share; any other position just
                    // closes the alert.
                    new AlertView("提示", "将App分享给你的朋友可以使用一次紧急提现", "取消",
                            new String[]{"确定"}, null, ApplicationForCashActivity.this, AlertView.Style.Alert, (o, position) -> {
                        if (Util.isClickAllowed()) {
                            LogUtils.i(position + "<===");
                            if (position == 0) {
                                UMWeb web = new UMWeb("http://www.app.example/share_info/shareindex.html");
                                web.setTitle("让工作，自由选择");//标题
                                UMImage thumb = new UMImage(ApplicationForCashActivity.this, R.mipmap.ic_launcher);
                                web.setThumb(thumb);  //缩略图
                                web.setDescription("新脸孔APP——专业模特通告平台");//描述
                                // Opens the share panel with the two targets in setDisplayList;
                                // the callback below decides whether submission gets unlocked.
                                new ShareAction(ApplicationForCashActivity.this)
                                        .withMedia(web)
                                        .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN_FAVORITE)
                                        .setCallback(new UMShareListener() {
                                            @Override
                                            public void onStart(SHARE_MEDIA share_media) {
                                                LogUtils.i("开始分享");
                                            }

                                            @Override
                                            public void onResult(SHARE_MEDIA share_media) {
                                                showToastMsgLong("分享成功");
                                                // A finished share sets is_share to "1" for the next
                                                // application and attaches the submit listener with
                                                // the blue background, whatever the weekday.
                                                isShare = "1";
                                                forCashSubmitBtn.setOnClickListener(ApplicationForCashActivity.this);
                                                forCashSubmitBtn.setBackgroundResource(R.drawable.blue_btn_bg);
                                            }

                                            @Override
                                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                                showToastMsgLong("失败" + throwable.getMessage());

                                            }

                                            @Override
                                            public void onCancel(SHARE_MEDIA share_media) {
                                                showToastMsgLong("取消分享");
                                            }
                                        }).open();
                            }
                        }

                    }).show();
                    break;
            }
    }

    /**
     * Shows a dialog that cannot be dismissed by touching outside it or pressing back; its only
     * button finishes the activity, so reaching this ends the screen.
     */
    private void dialogShow(String info) {
        AlertDialog aleDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(info)
                .setPositiveButton("知道了",
                        (dialog, which) -> {
                            finish();
                            dialog.dismiss();
                        })
                .create();
        aleDialog.show();
        aleDialog.setCanceledOnTouchOutside(false);
        aleDialog.setCancelable(false);
        aleDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                Color.BLUE);
    }

    /**
     * 第一次选择了账号，回到此处要更新数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker must reply with result code 200 to the request code 200 used in onClick;
        // other combinations leave the account state unchanged.
        if (requestCode == 200 && resultCode == 200) {
            int type = data.getIntExtra("type", 1);
            // Type 0 means an account was chosen; any other value, including the default 1 when
            // the extra is absent, resets to the empty state and clears alipayId.
            if (type == 0) {
                accountHead.setImageResource(R.drawable.alipay_to_pay_image);
                accountShow.setText(Util.getPhone(data.getStringExtra("account")));
                alipayId = data.getStringExtra("id");
                forCashAlipayImage.setVisibility(View.VISIBLE);
                replaceAccount.setVisibility(View.VISIBLE);
                isAlipay = true;
            } else {
                accountHead.setImageResource(R.drawable.add_video_image);
                forCashAlipayImage.setVisibility(View.GONE);
                replaceAccount.setVisibility(View.GONE);
                accountShow.setText("点击选择提现账户");
                isAlipay = false;
                alipayId = "";
            }
        }
    }

    /**
     * "0" until a share succeeds; sent as is_share with the application.
     */
    String isShare = "0";

    /*
     * 用户申请发起提现
     */
    private void userApplyExpend() {
        // Remainder by 100, e.g. 10050 gives 50 and is rejected, while 10100 gives 0 and passes.
        // The checks run in order: account, trans_id, minimum, then multiple, and only the first
        // failing one shows a toast.
        double multiple = withdrawAmount % 100;
        if (TextUtils.isEmpty(alipayId))
            showToastMsgLong("请选择支付宝账号");
        else if (TextUtils.isEmpty(trans_id))
            showToastMsgLong("账户金额不足");
        else if (withdrawAmount < Double.parseDouble(min_expend))
            showToastMsgLong("单次提现金额必须大于" + min_expend);
        else if (multiple != 0)
            showToastMsgLong("提现必须是100的倍数");
        else {
            // Same pairs in the same order as the body parameters below, so the signed map matches
            // the request.
            Map<String, String> autoMap = new LinkedHashMap<>();
            autoMap.put("operate", "userapplywithdraw");
            autoMap.put("trans_id", trans_id);
            autoMap.put("finance_id", alipayId);
            autoMap.put("is_share", isShare);
            // Concatenation sends the double's text form, e.g. 10000 becomes "10000.0".
            autoMap.put("amount", withdrawAmount + "");
            RequestParams params = new RequestParams(
                    "https://api.app.example/1.0/index.php");
            params.addHeader(
                    "Authorization",
                    getHenderFile(Util.encryptionString(autoMap),
                            AppSPUtils.getUserToken(this), 0));
            params.addBodyParameter("operate", "userapplywithdraw");
            params.addBodyParameter("trans_id", trans_id);
            params.addBodyParameter("finance_id", alipayId);
            params.addBodyParameter("is_share", isShare);
            params.addBodyParameter("amount", withdrawAmount + "");
            showProgressBar("正在提交...");
            x.http().post(params, new CommonCallback<String>() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public void onSuccess(String result) {
                    LogUtils.i("申请提现:" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        // Success does not close the screen directly; it requests the prompt text,
                        // which arrives through onEventMainThread and opens the closing dialog.
                        if (0 == code) {// 提现的提示信息
                            getPromptWithdraw();
                        } else {
                            String errorCode = ErrorCodeHandle.getInstance()
                                    .init(jsonObject.getInt("code"));
                            showToastMsgLong(errorCode);
                        }
                    } catch (JSONException e) {
                        showToastMsgLong("数据异常");
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // The request may still have been recorded, so the message points to the
                    // withdrawal record.
                    showToastMsgLong("网络异常，请稍后查看提现记录");
                }

                @Override
                public void onFinished() {
                    hideProgressBar();
                }
            });
        }
    }

    /**
     * 提现的提示信息
     */
    private void getPromptWithdraw() {
        // The tag passed here must equal the one onEventMainThread compares against, or the result
        // dialog never appears.
        Map<String, String> pMap = new LinkedHashMap<>();
        pMap.put("operate", "promptboxmessage");
        CommonNetworkUtils.getInstance().getNetworkData("PROMPT_WITHDRAW_INFO",
                this, pMap, 0, 0);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_application_for_cash;
    }

    @Override
    public boolean useEventBus() {
        // Returns true so this screen takes part in the event bus that delivers the prompt result
        // to onEventMainThread.
        return true;
    }

    @Override
    public void onEventMainThread(EventMsg msg) {
        // Other event messages are ignored by this screen.
        if ("PROMPT_WITHDRAW_INFO".equals(msg.getMsg())) {
            String info = (String) msg.getObj();
            // An empty or null prompt falls back to a default message; either way the dialog
            // closes the screen once acknowledged.
            if (TextUtils.isEmpty(info)) {
                dialogShow("您的提现申请已提交，请耐心等待");
            } else {
                dialogShow(info);
            }
        }
    }

}
