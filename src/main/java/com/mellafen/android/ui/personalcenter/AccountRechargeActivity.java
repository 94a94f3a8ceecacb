/*
 * Runs the recharge screen. initData asks the server for the price levels and the user's balance.
 * The answers come back as EventMsg events handled in onEventMainThread: the levels fill a
 * two-column grid and the balance fills the header. Picking a level, a channel and, for diamonds,
 * balance deduction, then pressing recharge sends a recharge-auth request. Its answer starts
 * Alipay or WeChat Pay. Alipay's result returns through mHandler; WeChat's success returns as an
 * event. Either one closes the screen.
 */
package com.mellafen.android.ui.personalcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.mellafen.android.R;
import com.mellafen.android.adapter.AccountRechargeAdapter;
import com.mellafen.android.entity.AccountRechargeEntity;
import com.mellafen.android.entity.BalanceInfoEntity;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.MyClickableSpan;
import com.mellafen.android.entity.RechargeAuthEntity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.Util;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.OnItemIntClickListener;
import io.rong.callkit.newface.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;

/**
 * 充值: recharge the RMB balance (type "1") or buy diamonds (type "2", optionally paid from the
 * balance), by Alipay or WeChat Pay. The recharge agreement line shows for diamonds and when the
 * caller asks for it (openProtocol).
 */
public class AccountRechargeActivity extends BaseActivity implements OnItemIntClickListener, View.OnClickListener {

    @ViewInject(R.id.tvShowInfo1)
    private TextView tvBalance;
    @ViewInject(R.id.rvRechargeList)
    private RecyclerView rvRechargeList;
    @ViewInject(R.id.llDeductible)
    private LinearLayout llDeductible;
    @ViewInject(R.id.tvDeductible)
    private TextView tvDeductible;
    @ViewInject(R.id.ivDeductible)
    private ImageView ivDeductible;
    @ViewInject(R.id.llAliPay)
    private LinearLayout llAliPay;
    @ViewInject(R.id.llWechatPay)
    private LinearLayout llWechatPay;
    @ViewInject(R.id.ailpaySelectedImage)
    private ImageView ailpaySelectedImage;
    @ViewInject(R.id.wechatSelectedImage)
    private ImageView wechatSelectedImage;
    @ViewInject(R.id.tvChargeProtocal)
    private TextView tvChargeProtocal;
    @ViewInject(R.id.tvShowInfo2)
    private TextView tvPayInfo;
    @ViewInject(R.id.btnRecharge)
    private TextView btnRecharge;

    /**
     * The same list object is handed to the adapter, so it is refilled in place and then the
     * adapter is notified.
     */
    private final List<AccountRechargeEntity> mDataset = new ArrayList<>();
    private AccountRechargeAdapter adapter;
    private String type = "1";
    private BalanceInfoEntity balance;
    /**
     * Holds the chosen level's id and price as strings. An empty payLevel means nothing is chosen
     * yet and blocks recharge.
     */
    private String payLevel = "";
    private String payPrice = "";
    private double diamondAmount;
    private boolean isDeductible = false;
    /**
     * Holds the channel picked on screen. requestedMode keeps the one sent with the last auth
     * request, and pay() uses that.
     */
    private String paymentMode = "alipay";
    private String requestedMode = "alipay";
    private IWXAPI iwxapi;

    public static void openActivity(Context context, String type, boolean openProtocol) {
        Intent intent = new Intent(context, AccountRechargeActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("openProtocol", openProtocol);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_account_recharge;
    }

    @Override
    protected void initView() {
        // Callers that put an int "type" (PendingPaymentActivity) get the RMB recharge.
        String extraType = getIntent().getStringExtra("type");
        // Any value other than "2", including a missing extra, gives the RMB recharge.
        type = "2".equals(extraType) ? "2" : "1";
        init("1".equals(type) ? "余额充值" : "钻石充值", true);

        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");

        // Balance deduction is offered only when buying diamonds.
        llDeductible.setVisibility("2".equals(type) ? View.VISIBLE : View.GONE);
        if ("2".equals(type) || getIntent().getBooleanExtra("openProtocol", false)) {
            tvChargeProtocal.setVisibility(View.VISIBLE);
            setChargeProtocolUI();
        } else {
            tvChargeProtocal.setVisibility(View.GONE);
        }
    }

    private void setChargeProtocolUI() {
        SpannableString spannableString = new SpannableString("充值即代表同意本平台充值协议");
        // 7..14 is "本平台充值协议".
        spannableString.setSpan(new MyClickableSpan("http://www.app.example/recharge_agreement.html", 7), 7, 14, Spanned.SPAN_MARK_MARK);
        spannableString.setSpan(new UnderlineSpan(), 7, 14, Spanned.SPAN_MARK_MARK);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#3890FC")), 7, 14, Spanned.SPAN_MARK_MARK);
        tvChargeProtocal.setMovementMethod(LinkMovementMethod.getInstance());
        tvChargeProtocal.setText(spannableString);
    }

    @Override
    protected void initData() {
        // The adapter gets the type, so it can label levels as money or diamonds.
        adapter = new AccountRechargeAdapter(mDataset, type, this);
        rvRechargeList.setLayoutManager(new GridLayoutManager(this, 2));
        rvRechargeList.setAdapter(adapter);

        Map<String, String> levelMap = new LinkedHashMap<>();
        levelMap.put("operate", "rechargeprice");
        levelMap.put("app_os", "2");
        levelMap.put("type", type);
        // Both answers arrive later as events with these same tags.
        CommonNetworkUtils.getInstance().getNetworkData("RECHARGE_PRICE_LEVEL", this, levelMap, 1, 0);

        Map<String, String> balanceMap = new LinkedHashMap<>();
        balanceMap.put("operate", "usercredit");
        CommonNetworkUtils.getInstance().getNetworkData("BALANCE_INFO", this, balanceMap, 1, 0);
    }

    @Override
    protected void initListener() {
        adapter.setOnItemClickListener(this);
        llAliPay.setOnClickListener(this);
        llWechatPay.setOnClickListener(this);
        llDeductible.setOnClickListener(this);
        btnRecharge.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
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
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void onEventMainThread(EventMsg eventMsg) {
        if ("BALANCE_INFO".equals(eventMsg.getMsg())) {
            if (eventMsg.getObj() != null) {
                // A null balance is ignored, so deduction stays off until a balance arrives.
                balance = (BalanceInfoEntity) eventMsg.getObj();
                showBalance();
            }
        } else if ("RECHARGE_PRICE_LEVEL".equals(eventMsg.getMsg())) {
            // A null list empties the grid.
            List<AccountRechargeEntity> levels = (List<AccountRechargeEntity>) eventMsg.getObj();
            mDataset.clear();
            if (levels != null) {
                mDataset.addAll(levels);
            }
            // The level the server marks checked is pre-selected (the last one, if several).
            for (int i = 0; i < mDataset.size(); i++) {
                if (mDataset.get(i).getChecked() == 1) {
                    selectLevel(i);
                }
            }
            adapter.notifyDataSetChanged();
            showPayInfo();
        } else if ("RECHARGE_AUTH".equals(eventMsg.getMsg()) && activityAlive) {
            pay((RechargeAuthEntity) eventMsg.getObj());
        } else if ("WX_RECHARGE_SUCCESS".equals(eventMsg.getMsg())) {
            // Posted when WeChat Pay reports success.
            finish();
        }
    }

    private void selectLevel(int position) {
        // Appending "" turns the numbers into the strings sent as "level" and shown as the price.
        payLevel = mDataset.get(position).getLevel() + "";
        payPrice = mDataset.get(position).getPrice() + "";
        diamondAmount = mDataset.get(position).getAmount();
        adapter.showSelect(position);
    }

    private void showBalance() {
        if ("1".equals(type)) {
            tvBalance.setText("余额 " + Html.fromHtml("&yen") + Util.formatOrderMoney(balance.getCurrentrmb()));
        } else {
            tvBalance.setText("余额 " + Util.formatOrderMoney(balance.getCurrentcoin()) + " 钻");
            // The RMB balance is shown as it came, unformatted.
            tvDeductible.setText("账户余额抵扣:" + Html.fromHtml("&yen") + balance.getCurrentrmb());
        }
    }

    private void showPayInfo() {
        if (TextUtils.isEmpty(payLevel)) {
            tvPayInfo.setText("");
        } else if ("1".equals(type)) {
            tvPayInfo.setText("支付¥ " + Util.formatOrderMoney(payPrice));
        } else {
            // Diamonds show both the amount bought and the price, for example "购买 100 钻  支付¥ 10".
            tvPayInfo.setText("购买 " + Util.formatOrderMoney(diamondAmount + "") + " 钻  支付¥ " + Util.formatOrderMoney(payPrice));
        }
    }

    @Override
    public void onItemIntClickListener(View view, int position) {
        // Selection, channel state and pay text are refreshed in this order, so updateChannels
        // sees the new price.
        selectLevel(position);
        updateChannels();
        showPayInfo();
    }

    /**
     * With deduction on and a price below the RMB balance, no payment channel is needed: both are
     * greyed out and made unclickable.
     */
    private void updateChannels() {
        // The comparison is strict. For example, price 30 with balance 50 makes the channels
        // unneeded, but price 50 with balance 50 leaves them active.
        boolean balancePays = isDeductible && balance != null && !TextUtils.isEmpty(payPrice)
                && Double.parseDouble(payPrice) < Double.parseDouble(balance.getCurrentrmb());
        // Hides the channel check marks and dims the rows, so neither channel looks chosen.
        ailpaySelectedImage.setVisibility(balancePays ? View.GONE : View.VISIBLE);
        wechatSelectedImage.setVisibility(balancePays ? View.GONE : View.VISIBLE);
        llAliPay.setClickable(!balancePays);
        llWechatPay.setClickable(!balancePays);
        llAliPay.setAlpha(balancePays ? 0.4f : 1.0f);
        llWechatPay.setAlpha(balancePays ? 0.4f : 1.0f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llAliPay:
                ailpaySelectedImage.setImageResource(R.drawable.cancellation_of_orde_checked);
                wechatSelectedImage.setImageResource(R.drawable.cancellation_of_orde_check);
                paymentMode = "alipay";
                break;
            case R.id.llWechatPay:
                ailpaySelectedImage.setImageResource(R.drawable.cancellation_of_orde_check);
                wechatSelectedImage.setImageResource(R.drawable.cancellation_of_orde_checked);
                paymentMode = "wechat";
                break;
            case R.id.llDeductible:
                // Deduction cannot be switched on before the balance has loaded.
                if (balance == null) {
                    return;
                }
                isDeductible = !isDeductible;
                ivDeductible.setImageResource(isDeductible ? R.drawable.switch_image_checked : R.drawable.switch_image_check);
                updateChannels();
                break;
            case R.id.btnRecharge:
                if (TextUtils.isEmpty(payLevel)) {
                    showToastMsgShort("请选择充值金额");
                } else if (isDeductible) {
                    dialogShow("您确定使用余额抵扣？");
                } else {
                    getRechargeAuth();
                }
                break;
        }
    }

    private void dialogShow(String message) {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", (dialogInterface, which) -> {
                    getRechargeAuth();
                    dialogInterface.dismiss();
                })
                .setNegativeButton("取消", null).create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    /** 充值授权: the answer (RECHARGE_AUTH) carries the Alipay order string or the WeChat PayReq fields. */
    private void getRechargeAuth() {
        Map<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("operate", "userrecharge");
        // Records the channel, so that a later tap on the other channel does not change how this
        // answer is paid.
        requestedMode = paymentMode;
        paramsMap.put("channel", paymentMode);
        paramsMap.put("level", payLevel);
        // Even when the balance covers the price, the channel stays whatever was last picked,
        // "alipay" by default.
        paramsMap.put("deduction", isDeductible ? "1" : "0");
        CommonNetworkUtils.getInstance().getNetworkData("RECHARGE_AUTH", this, paramsMap, 1, 0);
    }

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                LogUtils.i("支付宝支付结果:" + payResult.getResult());
                // Only status "9000" counts as paid. Any other status shows failure and keeps the
                // screen open.
                if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                    showToastMsgLong("支付成功");
                    finish();
                } else {
                    showToastMsgShort("支付失败");
                }
            }
        }
    };

    /**
     * Alipay's payV2 blocks until its flow ends, so it runs on a worker thread and hands the result
     * to mHandler. WeChat answers through WXPayEntryActivity ("WX_RECHARGE_SUCCESS").
     */
    private void pay(RechargeAuthEntity authEntity) {
        if (authEntity == null) {
            return;
        }
        // Any mode other than "alipay" goes to WeChat.
        if ("alipay".equals(requestedMode)) {
            new Thread(() -> {
                PayTask alipay = new PayTask(AccountRechargeActivity.this);
                // The flag true asks the Alipay SDK to show its loading UI. The result map is
                // handed to mHandler with what = 1.
                Map<String, String> result = alipay.payV2(authEntity.getSdk_url(), true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }).start();
        } else {
            new Thread(() -> {
                PayReq request = new PayReq();
                request.appId = authEntity.getAppid();
                request.partnerId = authEntity.getPartnerid();
                request.prepayId = authEntity.getPrepayid();
                request.packageValue = authEntity.getPackageWX();
                request.nonceStr = authEntity.getNoncestr();
                // PayReq takes the timestamp as a string.
                request.timeStamp = authEntity.getTimestamp() + "";
                request.sign = authEntity.getSign();
                LogUtils.i("isPay:" + iwxapi.sendReq(request));
            }).start();
        }
    }
}
