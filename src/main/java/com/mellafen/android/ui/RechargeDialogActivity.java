/*
 * Shows a bottom-anchored recharge dialog that loads price levels and the user's balance, lets the
 * user pick a level, a payment channel and, when type is not "1", balance deduction, then requests
 * a payment order and passes it to the Alipay or WeChat SDK. Each network call is tagged, and
 * onEventMainThread matches the same tags to route results back into the shared selection fields
 * (payLevel, payPrice, diamondAmount, balance). The list-click and click handlers update those
 * same fields. The bottom summary is drawn only once both the balance and a non-empty level list
 * are present, whichever arrives last. Alipay results return through mHandler, while WeChat
 * completion arrives as an event.
 */
package com.mellafen.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.mellafen.android.R;
import com.mellafen.android.adapter.AccountRechargeAdapter;
import com.mellafen.android.entity.AccountRechargeEntity;
import com.mellafen.android.entity.BalanceInfoEntity;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.MyClickableSpan;
import com.mellafen.android.entity.RechargeAuthEntity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.personalcenter.PayResult;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.TopToBottomFinishLayout;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.rong.callkit.newface.OnItemIntClickListener;
import io.rong.callkit.newface.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;

/**
 * Serves as its own click listener for the level grid, through onItemIntClickListener, and for the
 * channel, deduction and pay views, through onClick.
 */
public class RechargeDialogActivity extends BaseActivity
        implements OnItemIntClickListener, View.OnClickListener {

    @ViewInject(R.id.bottomFinishLayout)
    private TopToBottomFinishLayout bottomFinishLayout;
    @ViewInject(R.id.ivChargeTip)
    private ImageView ivChargeTip;
    @ViewInject(R.id.llAliPay)
    private LinearLayout llAliPay;
    @ViewInject(R.id.llWechatPay)
    private LinearLayout llWechatPay;
    @ViewInject(R.id.wechatSelectedImage)
    private ImageView wechatSelectedImage;
    @ViewInject(R.id.ailpaySelectedImage)
    private ImageView ailpaySelectedImage;
    @ViewInject(R.id.btnRecharge)
    private TextView btnRecharge;
    @ViewInject(R.id.tvShowInfo1)
    private TextView tvShowInfo1;
    @ViewInject(R.id.tvShowInfo2)
    private TextView tvShowInfo2;
    @ViewInject(R.id.tvChargeProtocal)
    private TextView tvChargeProtocal;

    @ViewInject(R.id.tvDeductible)
    private TextView tvDeductible;
    @ViewInject(R.id.llDeductible)
    private LinearLayout llDeductible;
    @ViewInject(R.id.ivDeductible)
    private ImageView ivDeductible;

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    private List<AccountRechargeEntity> mDataset;
    private AccountRechargeAdapter adapter;
    /**
     * "1" selects money mode: balance shown in currency, no deduction switch. Any other value
     * selects diamond mode, with the deduction switch and protocol line. The default is replaced
     * by the intent extra in initView.
     */
    private String type = "1";
    private BalanceInfoEntity balance;
    private double diamondAmount;
    /**
     * True while the deduction switch is on; pay actions then ask for confirmation first, and the
     * flag is sent as deduction=1.
     */
    private boolean isDeductible = false;
    /**
     * Channel currently highlighted in the UI; sent as "channel" in the order request.
     */
    private String paymentMode = "alipay";
    /**
     * Copy of paymentMode taken when the order request is sent, so authResult picks the SDK for
     * that request even if the user changes the highlight while waiting.
     */
    private String requestedMode = "alipay";

    /**
     * Level and price of the selected item, kept as strings; both stay empty until a level is
     * selected or a checked item arrives.
     */
    private String payLevel = "";
    private String payPrice = "";

    /**
     * WeChat API handle created and registered in initView; authResult uses it to send the pay
     * request.
     */
    private IWXAPI iwxapi;

    // Height-to-width ratio of the charge tip image
    private float payImgScale = 0.304f;

    /**
     * The swipe-down layout's finish callback goes through the overridden finish, so dismissing by
     * gesture also plays the slide-out animation.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setImmersionBarEnabled(false);
        super.onCreate(savedInstanceState);
        bottomFinishLayout.setOnFinishListener(new TopToBottomFinishLayout.OnFinishListener() {
            @Override
            public void onFinish() {
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        // Full width, content height and bottom gravity make the activity window sit at the bottom
        // of the screen like a sheet.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        // Overwrites the "1" default; initData and getRechargeLevel read type afterwards, so it
        // must be set here first.
        type = getIntent().getStringExtra("type");

        String appId = "YOUR_WX_APP_ID";
        iwxapi = WXAPIFactory.createWXAPI(this, appId);
        iwxapi.registerApp(appId);

        if ("1".equals(type)) {
            llDeductible.setVisibility(View.GONE);
            tvChargeProtocal.setVisibility(View.GONE);
        } else {
            llDeductible.setVisibility(View.VISIBLE);
            tvChargeProtocal.setVisibility(View.VISIBLE);

            setChargeProtocolUI();
        }
        // Scene defaults to 1 when the extra is absent; values outside 1 to 6 leave the tip image
        // as the layout defines it.
        int scene = getIntent().getIntExtra("scene", 1);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivChargeTip.getLayoutParams();
        layoutParams.width = Util.getScreenWidth(this);
        // The tip image fills the screen width with height = width × payImgScale, e.g. 1080 px
        // wide gives (int)(1080 × 0.304) = 328 px.
        layoutParams.height = (int)(Util.getScreenWidth(this) * payImgScale);

        if (scene == 1) {
            ivChargeTip.setImageResource(R.drawable.pay_offline20);
        } else if (scene == 2) {
            ivChargeTip.setImageResource(R.drawable.pay_offline80);
        } else if (scene == 3) {
            ivChargeTip.setImageResource(R.drawable.pay_online);
        } else if (scene == 4) {
            ivChargeTip.setImageResource(R.drawable.pay_gift);
        } else if (scene == 5) {
            ivChargeTip.setImageResource(R.drawable.pay_gift_online);
        } else if (scene == 6) {
            ivChargeTip.setImageResource(R.drawable.pay_offline_all_money);
        }
    }

    /**
     * The sentence has 14 characters, so span range 7..14 covers its last seven, the agreement
     * name, which is made clickable, underlined and coloured blue.
     */
    private void setChargeProtocolUI() {
        SpannableString spannableString = new SpannableString("充值即代表同意本平台充值协议");
        UnderlineSpan underlineSpan = new UnderlineSpan();
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#3890FC"));
        spannableString.setSpan(new MyClickableSpan("http://www.app.example/recharge_agreement.html", 7), 7, 14, Spanned.SPAN_MARK_MARK);
        spannableString.setSpan(underlineSpan, 7, 14,  Spanned.SPAN_MARK_MARK);
        spannableString.setSpan(foregroundColorSpan, 7, 14,  Spanned.SPAN_MARK_MARK);
        // Without LinkMovementMethod the TextView does not pass taps to the clickable span.
        tvChargeProtocal.setMovementMethod(LinkMovementMethod.getInstance());
        tvChargeProtocal.setText(spannableString);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_recharge;
    }

    /**
     * Creates the adapter that initListener later attaches listeners to, then fires both requests;
     * their responses may arrive in either order.
     */
    @Override
    protected void initData() {
        mDataset = new ArrayList<>();
        adapter = new AccountRechargeAdapter(mDataset, type, this);
        RecyclerView rvRechargeList = (RecyclerView) findViewById(R.id.rvRechargeList);
        rvRechargeList.setHasFixedSize(true);
        // Two-column grid of price levels.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        rvRechargeList.setLayoutManager(gridLayoutManager);
        rvRechargeList.setAdapter(adapter);
        getRechargeLevel();
        getBalanceInfo();
    }

    /**
     * Result comes back as a BALANCE_INFO event and is handled in onEventMainThread.
     */
    private void getBalanceInfo() {
        Map<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("operate", "usercredit");
        CommonNetworkUtils.getInstance().getNetworkData("BALANCE_INFO", this, paramsMap,
                1, 0);
    }

    /**
     * The context is cast to Activity for the enter animation, so callers must pass an Activity.
     */
    public static void openActivity(Context context, String type, int scene){
        Intent intent = new Intent(context, RechargeDialogActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("scene", scene);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.push_bottom_in, 0);
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    /**
     * A null balance payload is ignored and keeps any earlier balance; a WX_RECHARGE_SUCCESS event
     * closes the dialog.
     */
    @Override
    public void onEventMainThread(EventMsg eventMsg) {
        if ("BALANCE_INFO".equals(eventMsg.getMsg())) {
            BalanceInfoEntity balanceInfoEntity = (BalanceInfoEntity) eventMsg.getObj();
            if (balanceInfoEntity != null) {
                balance = balanceInfoEntity;
                setAccountInfo();
            }
        } else if ("RECHARGE_PRICE_LEVEL".equals(eventMsg.getMsg())) {
            // Unchecked cast: the event object for this tag is assumed to be a list of
            // AccountRechargeEntity.
            List<AccountRechargeEntity> responseList = (List<AccountRechargeEntity>) eventMsg.getObj();
            rechargePriceLevelResult(responseList);
        } else if ("RECHARGE_AUTH".equals(eventMsg.getMsg())) {
            RechargeAuthEntity authEntity = (RechargeAuthEntity) eventMsg.getObj();
            authResult(authEntity);
        } else if ("WX_RECHARGE_SUCCESS".equals(eventMsg.getMsg())) {
            finish();
        }
    }

    /**
     * Receives Alipay results on the main thread. Status "9000" shows a toast and closes the
     * dialog; any other status shows a short failure toast and keeps the dialog open so the user
     * can retry.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToastMsgLong("支付成功");
                        finish();
                    } else {
                        Toast.makeText(RechargeDialogActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    private void authResult(RechargeAuthEntity authEntity) {
        // requestedMode is the channel recorded when the RECHARGE_AUTH request was sent.
        // Any value other than "alipay" takes the WeChat branch.
        if ("alipay".equals(requestedMode)) {
            // payV2 blocks until the Alipay flow ends, so it runs on a new thread and its result
            // map is posted to mHandler with what=1.
            Runnable payRunnable = () -> {
                PayTask alipay = new PayTask(RechargeDialogActivity.this);
                Map<String, String> result = alipay.payV2(authEntity.getSdk_url(), true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            };

            new Thread(payRunnable).start();
        } else {
            // Copies the order fields from the authorization response into a WeChat PayReq; the
            // outcome returns later as a WX_RECHARGE_SUCCESS event, not here.
            Runnable payRunnable = () -> {
                PayReq request = new PayReq();
                request.appId = authEntity.getAppid();
                request.partnerId = authEntity.getPartnerid();
                request.prepayId = authEntity.getPrepayid();
                request.packageValue = authEntity.getPackageWX();
                request.nonceStr = authEntity.getNoncestr();
                // The timestamp is turned into a string by concatenation because PayReq holds it
                // as text.
                request.timeStamp = authEntity.getTimestamp() + "";
                request.sign = authEntity.getSign();
                boolean isPay = iwxapi.sendReq(request);
                LogUtils.i("isPay:" + isPay);
            };

            new Thread(payRunnable).start();
        }
    }

    /**
     * Only the diamond mode shows the deduction line; the "&yen" entity is converted to the yen
     * sign and joined as plain text before the currency balance.
     */
    private void setAccountInfo() {
        if ("2".equals(type)) {
            tvDeductible.setText("账户余额抵扣:"  +  Html.fromHtml("&yen") + balance.getCurrentrmb());
        }

        setBottomText();
    }

    /**
     * Guard shared by both network callbacks and item clicks: nothing is drawn until a balance
     * exists and the level list is non-empty.
     */
    private void setBottomText() {
        if (balance != null && mDataset.size() > 0) {
            setSpannableString();
        }
    }

    /**
     * Money mode shows the currency balance and the price; other modes show the coin balance and
     * the selected diamond amount. The number in the second line is enlarged to 19dp and bolded.
     */
    private void setSpannableString() {
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(Util.dp2px(19f));
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        if ("1".equals(type)) {
            tvShowInfo1.setText("余额 " + Util.formatOrderMoney(balance.getCurrentrmb()));

            String text = "支付¥ " + Util.formatOrderMoney(payPrice);
            SpannableString spannableString = new SpannableString(text);
            // "支付¥ " is four characters, so the span starts at index 4 and covers only the
            // formatted price up to the end.
            spannableString.setSpan(absoluteSizeSpan, 4, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(span, 4, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tvShowInfo2.setText(spannableString);
        } else {
            tvShowInfo1.setText("余额 " + Util.formatOrderMoney(balance.getCurrentcoin()) + " 钻");

            tvShowInfo2.setText("购买 " + Util.formatOrderMoney(diamondAmount + "") + " 钻");

            String text = "购买 " + Util.formatOrderMoney(diamondAmount + "") + " 钻";
            SpannableString spannableString = new SpannableString(text);
            // The span runs from index 3, after "购买 ", to length − 2, before " 钻"; e.g. "购买 60 钻"
            // has length 7, giving range 3..5, which covers "60".
            spannableString.setSpan(absoluteSizeSpan, 3, text.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(span, 3, text.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tvShowInfo2.setText(spannableString);
        }
    }

    /**
     * Replaces the list with the server's levels and adopts the item flagged checked == 1 as the
     * current selection.
     */
    private void rechargePriceLevelResult(List<AccountRechargeEntity> responseList) {
        mDataset.clear();
        mDataset.addAll(responseList);
        if (mDataset.size() > 0) {
            // Every checked item overwrites the selection, so if several are flagged the last one
            // wins; if none is, the previous selection values stay.
            for (int i = 0; i < mDataset.size(); i++) {
                if (mDataset.get(i).getChecked() == 1) {
                    payLevel = mDataset.get(i).getLevel() + "";
                    payPrice = mDataset.get(i).getPrice() + "";
                    diamondAmount = mDataset.get(i).getAmount();

                    adapter.showSelect(i);
                }
            }
        }
        // Refresh runs even for an empty response so the grid clears.
        adapter.notifyDataSetChanged();
        setBottomText();
    }

    /**
     * app_os=2 and the current type are sent so the server returns levels for this mode; the reply
     * arrives as RECHARGE_PRICE_LEVEL.
     */
    private void getRechargeLevel() {
        Map<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("operate", "rechargeprice");
        paramsMap.put("app_os", "2");
        paramsMap.put("type", type);
        CommonNetworkUtils.getInstance().getNetworkData("RECHARGE_PRICE_LEVEL", this, paramsMap,
                1, 0);
    }

    /**
     * adapter must already exist here, so initData has to run before this method.
     */
    @Override
    protected void initListener() {
        adapter.setOnItemClickListener(this);
        llAliPay.setOnClickListener(this);
        llWechatPay.setOnClickListener(this);
        btnRecharge.setOnClickListener(this);
        tvShowInfo1.setOnClickListener(this);
        tvShowInfo2.setOnClickListener(this);

        llDeductible.setOnClickListener(this);
    }

    /**
     * Selecting a level updates the shared price fields and, while deduction is on, re-checks
     * whether the balance covers the new price.
     */
    @Override
    public void onItemIntClickListener(View view, int position) {
        payLevel = mDataset.get(position).getLevel() + "";
        payPrice = mDataset.get(position).getPrice() + "";
        diamondAmount = mDataset.get(position).getAmount();

        adapter.showSelect(position);
        if (isDeductible) {
            // Strictly less than: a price equal to the balance keeps both external channels
            // enabled. Example: price 30 with balance 50 greys out and disables the channels;
            // price 50 with balance 50 keeps them active.
            if (balance != null && Double.parseDouble(payPrice) < Double.parseDouble(balance.getCurrentrmb())) {
                ailpaySelectedImage.setVisibility(View.GONE);
                wechatSelectedImage.setVisibility(View.GONE);
                llWechatPay.setClickable(false);
                llAliPay.setClickable(false);
                llWechatPay.setAlpha(0.4f);
                llAliPay.setAlpha(0.4f);
            } else {
                ailpaySelectedImage.setVisibility(View.VISIBLE);
                wechatSelectedImage.setVisibility(View.VISIBLE);
                llWechatPay.setClickable(true);
                llAliPay.setClickable(true);
                llWechatPay.setAlpha(1.0f);
                llAliPay.setAlpha(1.0f);
            }
        } else {
            ailpaySelectedImage.setVisibility(View.VISIBLE);
            wechatSelectedImage.setVisibility(View.VISIBLE);
            llWechatPay.setClickable(true);
            llAliPay.setClickable(true);
            llWechatPay.setAlpha(1.0f);
            llAliPay.setAlpha(1.0f);
        }

        setBottomText();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The balance and pay texts act as extra pay buttons beside btnRecharge.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvShowInfo1:
            case R.id.tvShowInfo2:
            case R.id.btnRecharge:
                if (isDeductible) {
                    dialogShow("您确定使用余额抵扣？");
                } else {
                    getRechargeAuth();
                }
                break;
            // Tapping a channel only swaps the check images and updates paymentMode; nothing is
            // sent until a pay action.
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
            // The branch reads the old value of isDeductible, so turning deduction off restores
            // both channels, and turning it on disables them only when the balance covers the
            // price.
            case R.id.llDeductible:
                if (isDeductible) {
                    ivDeductible.setImageResource(R.drawable.switch_image_check);

                    ailpaySelectedImage.setVisibility(View.VISIBLE);
                    wechatSelectedImage.setVisibility(View.VISIBLE);
                    llWechatPay.setClickable(true);
                    llAliPay.setClickable(true);
                    llWechatPay.setAlpha(1.0f);
                    llAliPay.setAlpha(1.0f);
                } else {
                    ivDeductible.setImageResource(R.drawable.switch_image_checked);

                    // Balance covers the price: no external payment channel needed
                    if (balance != null && !TextUtils.isEmpty(payPrice)
                            && Double.parseDouble(payPrice) < Double.parseDouble(balance.getCurrentrmb())) {
                        ailpaySelectedImage.setVisibility(View.GONE);
                        wechatSelectedImage.setVisibility(View.GONE);
                        llWechatPay.setClickable(false);
                        llAliPay.setClickable(false);
                        llWechatPay.setAlpha(0.4f);
                        llAliPay.setAlpha(0.4f);
                    } else {
                        ailpaySelectedImage.setVisibility(View.VISIBLE);
                        wechatSelectedImage.setVisibility(View.VISIBLE);
                        llWechatPay.setClickable(true);
                        llAliPay.setClickable(true);
                        llWechatPay.setAlpha(1.0f);
                        llAliPay.setAlpha(1.0f);
                    }
                }
                // Flipped after the UI update because the branches above depend on the state
                // before the tap.
                isDeductible = !isDeductible;
                break;

        }
    }

    /**
     * Deduction payments need an explicit confirm; only the positive button sends the order
     * request.
     */
    private void dialogShow(String message) {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")
                .setMessage(message).setPositiveButton("确定",
                        (dialogInterface, which) -> {
                            getRechargeAuth();
                            dialogInterface.dismiss();
                        })
                .setNegativeButton("取消", null).create();

        dialog.show();
        // Button colours are set after show because AlertDialog creates its buttons only once it
        // is shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    /**
     * Sends the current level, channel and deduction flag; the response arrives as RECHARGE_AUTH
     * and is handed to authResult.
     */
    private void getRechargeAuth() {
        Map<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("operate", "userrecharge");
        paramsMap.put("channel", paymentMode);
        // Records the channel used for this request so authResult matches the response to the
        // right SDK.
        requestedMode = paymentMode;
        paramsMap.put("level", payLevel);
        paramsMap.put("deduction", isDeductible ? "1" : "0");
        CommonNetworkUtils.getInstance().getNetworkData("RECHARGE_AUTH", this, paramsMap,
                1, 0);
    }

    /**
     * Every close path, including back, swipe and payment success, goes through here, so the
     * slide-down exit animation always plays.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.push_bottom_out);
    }
}
