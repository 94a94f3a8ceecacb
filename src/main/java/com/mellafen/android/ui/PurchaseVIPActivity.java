/*
 * Shows the VIP purchase screen. It loads the VIP price levels from the server, renders the 1-, 3-
 * and 12-month choices with a running total, and starts an Alipay or WeChat payment for the chosen
 * level. initView fires getviplevel, whose callback fills mDatas and preselects the 12-month
 * level. onClick then reads mDatas at fixed positions 0, 2 and 11 and writes levelId and
 * paymentMode, which useropenvip sends when the user confirms. An Alipay status of "9000" through
 * mHandler, server code 230 and the shared Util.ISCHONGCHI flag seen in onRestart all set
 * Util.ISVIP to "1", set result 100 and finish.
 */
package com.mellafen.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.mellafen.android.util.RoundImageViewMain;
import com.mellafen.android.util.Util;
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

public class PurchaseVIPActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.one_month)
    private TextView oneMonth;
    @ViewInject(R.id.three_month)
    private TextView threeMonth;
    @ViewInject(R.id.twelve_month)
    private TextView Twelvemonth;
    @ViewInject(R.id.ailpay_selected_image)
    private ImageView ailpaySelectedImage;
    @ViewInject(R.id.wechat_selected_image)
    private ImageView wechatSelectedImage;
    @ViewInject(R.id.user_head)
    private RoundImageViewMain userHead;
    @ViewInject(R.id.user_name)
    private TextView userName;
    @ViewInject(R.id.vip_duration)
    private TextView vipDuration;
    @ViewInject(R.id.real_price)
    private TextView realPrice;
    @ViewInject(R.id.real_price1)
    private TextView realPrice1;
    @ViewInject(R.id.vip_image)
    private ImageView vipImage;
    /**
     * Price levels parsed from the getviplevel body, cleared and refilled on each successful load.
     * Month clicks read positions 0, 2 and 11 directly, so they depend on this list having been
     * filled with at least twelve entries first.
     */
    private List<PurchaseVIPEntity> mDatas = new ArrayList<>();
    /**
     * Channel sent as "channel" by useropenvip, starting as "alipay". Only the two payment-row
     * clicks change it. Any value other than "alipay" takes the WeChat branch in useropenvip.
     */
    private String paymentMode = "alipay";

    /**
     * Id of the selected level, sent as level_id. It stays empty until getviplevel succeeds with a
     * non-empty list, which sets it to entry 11. Confirming before that sends an empty level_id.
     */
    private String levelId = "";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_purchase_vip;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initView() {

        init("", true, 1);
        //沉浸式状态栏字体为浅色
        mImmersionBar.statusBarDarkFont(false).init();

        // The caller must put a "vip" string extra, because equals is called on it directly and a
        // missing extra throws. A value of "1" shows the VIP badge and expiry line; anything else
        // shows the plain-user label.
        if (getIntent().getStringExtra("vip").equals("1")) {
            vipImage.setVisibility(View.VISIBLE);
            // Util.VIPDURATION is parsed by Util.strToDateLong and reformatted by Util.getTime.
            // When it is empty, the duration text is left as the layout sets it.
            if (!TextUtils.isEmpty(Util.VIPDURATION)) {
                vipDuration.setText(Util.getTime(Util.strToDateLong(Util.VIPDURATION)) + "到期，购买后有效期将顺延");
            }
        } else {
            vipImage.setVisibility(View.GONE);
            vipDuration.setText("普通用户");
        }

        // The WeChat API object is created and registered once per screen, before any click can
        // reach the WeChat branch of useropenvip, which calls wxApi.sendReq.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // Starts the asynchronous price load. The month labels, the total and the default levelId
        // are filled only when its callback succeeds.
        getviplevel();

        userName.setText(Util.USERNAME);

        // The placeholder and the error drawable are both the default head image, so an empty or
        // failing Util.USERHEAD still shows a head.
        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.default_man_head_image).error(R.drawable.default_man_head_image);

        Glide.with(this).load(Util.USERHEAD).apply(options).into(userHead);
    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.demand_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Retitles the item from the shared demand_menu before the menu is shown, so the same menu
        // resource carries this screen's own label.
        menu.findItem(R.id.demand_btn).setTitle("VIP客服");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The method returns true for every item, including ids not matched here, so no menu
            // event falls through to the superclass.
            case android.R.id.home:
                finish();
                break;
            case R.id.demand_btn:
                // Sets the chat SDK's global image loader before building the intent. The
                // scheduled agent id depends on whether Util.ISVIP is "1".
                MQImage.setImageLoader(new MQGlideImageLoader4());
                Intent intent1 = new MQIntentBuilder(this)
                        .setScheduledAgent(Util.ISVIP.equals("1") ? "YOUR_VIP_AGENT_ID" : "YOUR_AGENT_ID")
                        .build();
                startActivity(intent1);
                break;
        }
        return true;
    }


    @Override
    protected void initListener() {

    }

    /**
     * Requests the VIP levels with a GET whose only parameter is operate=getviplevel. The same
     * pair feeds the Authorization header together with the stored userToken, which is an empty
     * string when none is saved. The progress bar shown before sending is hidden in onFinished,
     * which runs after success, error or cancel.
     */
    private void getviplevel() {

        //map参数
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "getviplevel");
        //组装请求参数
        RequestParams requestParams = new RequestParams(Util.URL);
        //组装文件头
        requestParams.addHeader("Authorization", getHenderFile(Util.encryptionString(map), App.sharedPreferences.getString("userToken", ""), 0));
        requestParams.addBodyParameter("operate", "getviplevel");
        //开启加载动画
        showProgressBar("加载中...");
        //提交数据
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("LJL", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code 0 carries a usable body. Any other code is turned into a message
                    // by ErrorCodeHandle and shown, leaving the labels and levelId untouched.
                    if (jsonObject.getInt("code") == 0) {
                        //code码正确获取body值
                        String json = jsonObject.getString("body");
                        //清空集合
                        mDatas.clear();
                        //用Json解析
                        Gson gson = new Gson();
                        // An empty array string means there are no levels. A toast is shown and
                        // mDatas stays empty, so later month clicks have nothing to index.
                        if (json.equals("[]")) {
                            showToastMsgLong("无充值信息");
                        } else {
                            // Gson builds PurchaseVIPEntity objects from the body array. The
                            // entries at positions 0, 2 and 11 are rendered as 1, 3 and 12 months,
                            // so the array needs at least twelve entries.
                            List<PurchaseVIPEntity> list = gson.fromJson(json, new TypeToken<List<PurchaseVIPEntity>>() {
                            }.getType());
                            //添加数据
                            mDatas.addAll(list);

                            // Builds the total line for the default 12-month choice. The price
                            // string is parsed as a double and cast to int, which truncates, so a
                            // real_price of "298.90" shows as 298. "总计：" is three characters, so
                            // span offset 3 is the first character produced by Html.fromHtml.
                            SpannableString spannableString = new SpannableString("总计：" + Html.fromHtml("&yen") + " " + (int) Double.parseDouble(mDatas.get(11).getReal_price()));
                            RelativeSizeSpan relativeSizeSpan1 = new RelativeSizeSpan(0.8f);
                            RelativeSizeSpan relativeSizeSpan10 = new RelativeSizeSpan(0.8f);
                            RelativeSizeSpan relativeSizeSpan14 = new RelativeSizeSpan(1.5f);
                            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#A27757"));//高亮显示
                            ForegroundColorSpan foregroundColorSpan4 = new ForegroundColorSpan(Color.parseColor("#80000000"));//高亮显示
                            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                            // Bold and colour cover everything from offset 3 to the end. The 0.8
                            // size span covers only offset 3, shrinking the single character after
                            // the label.
                            spannableString.setSpan(styleSpan, 3, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//加粗
                            spannableString.setSpan(relativeSizeSpan1, 3, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(foregroundColorSpan, 3, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//高亮显示
                            realPrice.setText(spannableString);
                            // Preselects the 12-month level, so confirming without a click buys
                            // entry 11, matching the total just shown.
                            levelId = mDatas.get(11).getId();

                            // The button text is the real price line followed by a struck-through
                            // sham price line. "12个月\n" counts as five characters, so offset 5 is
                            // the character after the newline. Offset 4 is the newline itself,
                            // where the colour and the 1.5 size span start.
                            String twelveMonthText = "12个月" + "\n" + Html.fromHtml("&yen") + " " + (int) Double.parseDouble(mDatas.get(11).getReal_price());
                            String twelveMonthShamText = "\n" + Html.fromHtml("&yen") + " " + (int) Double.parseDouble(mDatas.get(11).getSham_price());
                            SpannableString spannableString1 = new SpannableString(twelveMonthText + twelveMonthShamText);
                            spannableString1.setSpan(styleSpan, 0, twelveMonthText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//加粗
                            spannableString1.setSpan(relativeSizeSpan1, 5, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            // Everything after twelveMonthText is the sham price. It is shrunk to
                            // 0.8, struck through and drawn in the translucent black colour.
                            spannableString1.setSpan(relativeSizeSpan10, twelveMonthText.length(), spannableString1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            spannableString1.setSpan(foregroundColorSpan, 4, twelveMonthText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//改变颜色
                            spannableString1.setSpan(relativeSizeSpan14, 4, twelveMonthText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            spannableString1.setSpan(strikethroughSpan, twelveMonthText.length(), spannableString1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            spannableString1.setSpan(foregroundColorSpan4, twelveMonthText.length(), spannableString1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            Twelvemonth.setTag(mDatas.get(11).getReal_price());
                            Twelvemonth.setText(spannableString1);

                            // The one-month text has no sham price line. "1个月\n" is four
                            // characters, so the 0.8 span at 4..5 lands on the character after the
                            // newline and the 1.5 span from 4 covers the price part. The colour
                            // starts one position earlier, at the newline.
                            String oneMonthText = "1个月" + "\n" + Html.fromHtml("&yen") + " " + (int) Double.parseDouble(mDatas.get(0).getReal_price());
                            SpannableString spannableString2 = new SpannableString(oneMonthText);
                            spannableString2.setSpan(styleSpan, 0, oneMonthText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//加粗
                            spannableString2.setSpan(relativeSizeSpan1, 4, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            spannableString2.setSpan(foregroundColorSpan, 3, oneMonthText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//改变颜色
                            spannableString2.setSpan(relativeSizeSpan14, 4, oneMonthText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            spannableString2.setSpan(foregroundColorSpan4, oneMonthText.length(), spannableString2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            oneMonth.setTag(mDatas.get(0).getReal_price());
                            oneMonth.setText(spannableString2);

                            // Uses the same layout as the 12-month button, built from entry 2.
                            // "3个月\n" is four characters, so each offset is one lower than in the
                            // 12-month text.
                            String threeMonthText = "3个月" + "\n" + Html.fromHtml("&yen") + " " + (int) Double.parseDouble(mDatas.get(2).getReal_price());
                            String threeMonthShamText = "\n" + Html.fromHtml("&yen") + " " + (int) Double.parseDouble(mDatas.get(2).getSham_price());
                            SpannableString spannableString3 = new SpannableString(threeMonthText + threeMonthShamText);
                            spannableString3.setSpan(styleSpan, 0, threeMonthText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//加粗
                            spannableString3.setSpan(relativeSizeSpan1, 4, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            spannableString3.setSpan(foregroundColorSpan, 3, threeMonthText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//高亮显示
                            spannableString3.setSpan(strikethroughSpan, threeMonthText.length(), spannableString3.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            spannableString3.setSpan(relativeSizeSpan14, 4, threeMonthText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            // The sham part after threeMonthText gets the 0.8 size, the
                            // strikethrough and the grey colour, just like the 12-month button.
                            spannableString3.setSpan(relativeSizeSpan10, threeMonthText.length(), spannableString3.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            spannableString3.setSpan(foregroundColorSpan4, threeMonthText.length(), spannableString3.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            threeMonth.setTag(mDatas.get(2).getReal_price());
                            threeMonth.setText(spannableString3);
                        }

                    } else {
                        //提示错误码
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
                    }
                } catch (JSONException e) {
                    // 数据异常
                    showToastMsgLong("数据异常");

                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Only HttpException details are logged; other failures are dropped without a
                // message. onFinished still hides the progress bar.
                if (throwable instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) throwable;
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("LJL", "responseCode=" + httpEx.getCode() + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                //隐藏加载框
                hideProgressBar();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Util.ISCHONGCHI is a shared static flag, read each time the user returns to this screen.
        // It is cleared before finishing, so this success path runs once per time the flag is set.
        if (Util.ISCHONGCHI) {
            Util.ISCHONGCHI = false;
            Util.ISVIP = "1";
            // Result code 100 is the value every success path in this class returns to the caller.
            setResult(100);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Month clicks highlight one button with appeal_btn_bg2, reset the others, rebuild the
        // total from the matching mDatas entry and set levelId. Payment clicks swap the check
        // images and set paymentMode. All three month cases index mDatas, so they rely on a
        // completed getviplevel.
        switch (view.getId()) {
            case R.id.one_month:
                oneMonth.setBackgroundResource(R.drawable.appeal_btn_bg2);
                threeMonth.setBackgroundResource(R.drawable.appeal_btn_bg);
                Twelvemonth.setBackgroundResource(R.drawable.appeal_btn_bg);
                // Uses the same total formatting as after loading: offset 3 is the first character
                // after "总计：" and the int cast truncates the price.
                SpannableString spannableString = new SpannableString("总计：" + Html.fromHtml("&yen") + " " + (int) Double.parseDouble(mDatas.get(0).getReal_price()));
                RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.8f);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#A27757"));
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                spannableString.setSpan(styleSpan, 3, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//加粗
                spannableString.setSpan(relativeSizeSpan, 3, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(foregroundColorSpan, 3, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//高亮显示
                realPrice.setText(spannableString);
                // Entry 0 is the one-month level, and levelId is the value confirm_payment will
                // send.
                levelId = mDatas.get(0).getId();
                realPrice1.setText("VIP经纪人服务，1个月服务");
                break;
            case R.id.three_month:
                oneMonth.setBackgroundResource(R.drawable.appeal_btn_bg);
                threeMonth.setBackgroundResource(R.drawable.appeal_btn_bg2);
                Twelvemonth.setBackgroundResource(R.drawable.appeal_btn_bg);
                SpannableString spannableString1 = new SpannableString("总计：" + Html.fromHtml("&yen") + " " + (int) Double.parseDouble(mDatas.get(2).getReal_price()));
                RelativeSizeSpan relativeSizeSpan1 = new RelativeSizeSpan(0.8f);
                ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#A27757"));
                StyleSpan styleSpan1 = new StyleSpan(Typeface.BOLD);
                spannableString1.setSpan(styleSpan1, 3, spannableString1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//加粗
                spannableString1.setSpan(relativeSizeSpan1, 3, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString1.setSpan(foregroundColorSpan1, 3, spannableString1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//高亮显示
                realPrice.setText(spannableString1);
                levelId = mDatas.get(2).getId();
                realPrice1.setText("VIP经纪人服务，3个月服务");
                break;
            case R.id.twelve_month:
                oneMonth.setBackgroundResource(R.drawable.appeal_btn_bg);
                threeMonth.setBackgroundResource(R.drawable.appeal_btn_bg);
                Twelvemonth.setBackgroundResource(R.drawable.appeal_btn_bg2);
                SpannableString spannableString2 = new SpannableString("总计：" + Html.fromHtml("&yen") + " " + (int) Double.parseDouble(mDatas.get(11).getReal_price()));
                RelativeSizeSpan relativeSizeSpan2 = new RelativeSizeSpan(0.8f);
                ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#A27757"));
                StyleSpan styleSpan2 = new StyleSpan(Typeface.BOLD);
                spannableString2.setSpan(styleSpan2, 3, spannableString2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//加粗
                spannableString2.setSpan(relativeSizeSpan2, 3, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString2.setSpan(foregroundColorSpan2, 3, spannableString2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//高亮显示
                realPrice.setText(spannableString2);
                levelId = mDatas.get(11).getId();
                realPrice1.setText("VIP经纪人服务，12个月服务");
                break;
            // Only the check images and paymentMode change here; nothing is sent until
            // confirm_payment.
            case R.id.wechat_payment:
                ailpaySelectedImage.setImageResource(R.drawable.cancellation_of_orde_check);
                wechatSelectedImage.setImageResource(R.drawable.cancellation_of_orde_checked);
                paymentMode = "wechat";
                break;
            case R.id.alipay_payment:
                ailpaySelectedImage.setImageResource(R.drawable.cancellation_of_orde_checked);
                wechatSelectedImage.setImageResource(R.drawable.cancellation_of_orde_check);
                paymentMode = "alipay";
                break;
            // Sends whatever levelId and paymentMode hold at this moment. If nothing has loaded
            // yet, levelId is still empty.
            case R.id.confirm_payment:
                useropenvip(paymentMode, levelId);
                break;
        }
    }

    /**
     * WeChat API handle, created and registered in initView and used from the background thread
     * started in useropenvip.
     */
    IWXAPI wxApi;

    /**
     * Creates an order for the chosen level and channel. The same four pairs go into the body and
     * into the LinkedHashMap, whose insertion order is the order Util.encryptionString receives
     * them for the Authorization header. Code 0 returns channel-specific payment data, code 230
     * takes the success path directly, and any other code is shown via ErrorCodeHandle. No
     * progress bar is shown for this request.
     */
    private void useropenvip(String mode, String levelId) {
        //map参数
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "useropenvip");
        map.put("channel", mode);
        map.put("level_id", levelId);
        // app_os is always sent as "2", in both the header map and the body.
        map.put("app_os", "2");
        //组装请求参数
        RequestParams requestParams = new RequestParams(Util.URL);
        //组装文件头
        requestParams.addHeader("Authorization", getHenderFile(Util.encryptionString(map), App.sharedPreferences.getString("userToken", ""), 0));
        requestParams.addBodyParameter("operate", "useropenvip");
        requestParams.addBodyParameter("channel", mode);
        requestParams.addBodyParameter("level_id", levelId);
        requestParams.addBodyParameter("app_os", "2");

        //提交数据
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("LJL", "VIP充值：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // With code 0, the body is a JSON string holding the payment data, which is
                    // parsed again into its own object.
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject jsonBody = new JSONObject(jsonObject.getString("body"));
                        if ("alipay".equals(mode)) {
                            // For Alipay, the body's sdk_url string is handed unchanged to
                            // PayTask.payV2 as the order info.
                            final String orderInfo = jsonBody.getString("sdk_url");   // 订单信息
                            //支付宝支付线程
                            Runnable payRunnable = () -> {
                                // payV2 blocks until the Alipay flow returns, so it runs on its
                                // own thread. The result map is posted with what=1 to mHandler,
                                // which handles it on the thread that created the handler.
                                PayTask alipay = new PayTask(PurchaseVIPActivity.this);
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
                            // The WeChat fields are copied one by one from the body keys. If a key
                            // is missing, the JSONException is only printed and the request is
                            // still sent with the fields set so far.
                            Runnable runnable = () -> {
                                PayReq request = new PayReq();
                                try {
                                    request.appId = jsonBody.getString("appid");
                                    request.partnerId = jsonBody.getString("partnerid");
                                    request.prepayId = jsonBody.getString("prepayid");
                                    request.packageValue = jsonBody.getString("package");
                                    request.nonceStr = jsonBody.getString("noncestr");
                                    request.timeStamp = jsonBody.getString("timestamp");
                                    request.sign = jsonBody.getString("sign");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Only the boolean returned by sendReq is logged. The WeChat
                                // payment outcome does not come back through mHandler.
                                boolean isPay = wxApi.sendReq(request);//调起微信支付
                                Log.i("LJL", "isPay" + isPay);
                            };
                            Thread thread = new Thread(runnable);
                            thread.start();
                        }
                    } else if (jsonObject.getInt("code") == 230) {
                        showToastMsgLong("充值成功");
                        Util.ISVIP = "1";
                        setResult(100);
                        finish();
                    } else {
                        //提示错误码
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
                    }
                } catch (JSONException e) {
                    // 数据异常
                    showToastMsgLong("数据异常");
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (throwable instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) throwable;
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("LJL", "responseCode=" + httpEx.getCode() + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Receives Alipay results from the payment thread. It is built with the no-argument Handler
     * constructor in a field initializer, so messages run on the thread that constructs the
     * activity and can touch its views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is the map returned by payV2, cast without a check. PayResult reads
                    // the status from it.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    // A status string equal to "9000" takes the same success path as code 230. Any
                    // other status, including null, shows a short failure toast and keeps the
                    // screen open so the user can retry.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToastMsgLong("支付成功");
                        Util.ISVIP = "1";
                        setResult(100);
                        finish();
                    } else {
                        Toast.makeText(PurchaseVIPActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
