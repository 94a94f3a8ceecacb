/*
 * Builds an offline booking order step by step: a category card, then service address, time,
 * headcount and sex, and a per-person price, and finally submits it with a signed POST. initView
 * reads the intent extras and decides between deposit and full payment, initData sizes the card,
 * and updateView fills it in. onClick gates every row through shakeAnimation, which enforces the
 * order category, address, time, requirement, price. Changing the address or the headcount resets
 * mPrice to "0", so the price has to be chosen again. Paying requests the balance, the
 * BALANCE_INFO event calls balanceInfo, and that leads to showTimeTipDialog and then launchDate,
 * while an arrow animates down to the row that was last completed.
 */
package com.mellafen.android.ui.abouthair;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.LinkagePicker;
import cn.qqtheme.framework.util.ConvertUtils;
import cn.qqtheme.framework.widget.WheelView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.SelectMoneyDialogAdapter;
import com.mellafen.android.entity.AboutHairMain;
import com.mellafen.android.entity.BalanceInfoEntity;
import com.mellafen.android.entity.BusinessListData;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.MainEntity;
import com.mellafen.android.entity.SelectMoneyEntity;
import com.mellafen.android.ui.RechargeDialogActivity;
import com.mellafen.android.ui.allcategory.AllCategoryActivity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.personalcenter.IdentityAuthenticationActivity;
import com.mellafen.android.ui.vip.VipActivity;
import com.mellafen.android.util.CommonDialogUtils;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.CornerTransform;
import com.mellafen.android.util.GlideRoundTransform;
import com.mellafen.android.util.InvoiceDialog;
import com.mellafen.android.util.RiseNumberTextView;
import com.mellafen.android.util.RxPermissionUtils;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.mellafen.android.widget.MyImageSpan;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 下单界面
 */
@SuppressLint("Registered")
public class TypeDetailsActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.type_details_title)
    private TextView typeDetailsTitle;
    /**
     * Selected category; null means no category has been chosen yet, which shakeAnimation treats
     * as the first missing step. It is replaced when the category screen returns a result.
     */
    private AboutHairMain mAboutHairMain;
    /**
     * Location string from the address screen's "address" extra; getCityPriceList splits it on
     * "||" and sends the first part as city_id, and launchDate refuses to submit while it is
     * empty.
     */
    private String mAddress = "";
    /**
     * Upper bound for the plus button in the requirement dialog: 1 for one-to-one invites,
     * otherwise the category's max_people, and 3 until updateView sets one of these.
     */
    private int maxPeoplr = 3;
    /**
     * Toggled only by anonymous() for VIP users and forced off before an invite; showTimeTipDialog
     * turns it into "1" or "0" for launchDate.
     */
    private boolean whetherAnonymous = false;
    @ViewInject(R.id.model_number)
    private RiseNumberTextView modelNumber;
    @ViewInject(R.id.flCateIcon)
    private FrameLayout flCateIcon;
    @ViewInject(R.id.ivCate)
    private ImageView ivCate;
    @ViewInject(R.id.headIcon)
    private ImageView headIcon;//一对一邀约头图
    @ViewInject(R.id.tvOrderBtn)
    private TextView tvOrderBtn;//立即下单
    private Dialog dialog;
    /**
     * True until the first click measures the row spacing; views report a usable getTop only after
     * layout, so the measurement is done lazily in onClick instead of in initView.
     */
    private boolean stepCul = true;
    private int step;//相邻两个控件移动距离
    private int aboveStep;//分类标题到服务地点的移动距离
    @ViewInject(R.id.indicateArrow)
    private ImageView indicateArrow;
    @ViewInject(R.id.llCateTitle)
    private LinearLayout typeTitleView;//分类选择控件整体
    @ViewInject(R.id.llTime)
    private LinearLayout typeTimeView;//约拍时间控件整体
    @ViewInject(R.id.llAddress)
    private LinearLayout typeAddressView;//服务地点控件整体
    @ViewInject(R.id.llAsk)
    private LinearLayout typeAskView;//人数要求控件整体
    @ViewInject(R.id.llMoney)
    private LinearLayout typeMoneyView;//心意价控件整体
    @ViewInject(R.id.ivBlackCover)
    private ImageView ivBlackCover;//分类封面背景色
    @ViewInject(R.id.tips)
    private TextView tips;//底部提示

    /**
     * Row index the indicator arrow sits under: 0 card, 1 category title, 2 address, 3 time, 4
     * requirement or price. Every move multiplies the spacing by the difference between
     * arrowNextPosition and this value.
     */
    private int arrowCurrentPosition;
    private int arrowNextPosition;

    private String serviceId;//被邀约用户ID
    /**
     * Despite its comment, true means the chosen day is tomorrow: the time dialog sets false for
     * "今天" and true otherwise, and it is passed to Util.getTime to build the date part of
     * playdatetime.
     */
    private boolean mToday = false;//是今天还是明天
    /**
     * The value "0" means no price is chosen; shakeAnimation and the price row test for it, and it
     * is reset to "0" whenever the address or the headcount changes.
     */
    private String mPrice = "0";//价格
    /**
     * Tag of the chosen sex radio button: "1" 男, "2" 女, "3" 不限性别. The default "2" pre-checks the
     * first radio button, and one-to-one invites force "3".
     */
    private String mSex = "2";//性别
    private int activityType = 0;//一对一邀约类型
    /**
     * Headcount kept as a decimal string; it is parsed and multiplied into the deposit, the total
     * and the pay button amount.
     */
    private String mPlayers = "1";
    private boolean mTags1 = false;
    private boolean mTags2 = false;
    private boolean mTags3 = false;
    /**
     * Start time as "HH:mm:00" from the time dialog; launchDate appends it to the date from
     * Util.getTime.
     */
    private String mPlaydatetime = "";
    /**
     * Duration string picked in the time dialog; an empty value means no time is chosen, and
     * shakeAnimation tests this field rather than the time label.
     */
    private String mPlaytime = "";
    private String mTags = "";
    /**
     * Indices confirmed on the last submit of the time dialog; they restore the wheel positions
     * when the dialog is opened again.
     */
    private int oneIndex = 0;
    private int twoIndex = 0;
    private int threeIndex = 0;
    private int durationIndex = 0;
    /**
     * Amount that balanceInfo compares with the balance; it is set only when a non-zero price is
     * confirmed, as the deposit when isPayPercent is true and as price times headcount otherwise.
     */
    private String earnestMoney;//用户订单金额
    /**
     * Per-person price options from the appointmentprice response; they are replaced on each
     * successful fetch and listed as the grid items of the price dialog.
     */
    private List<Integer> mPriceList = new ArrayList<>();
    private String accountRMB = "0";
    private boolean isPayPercent;//是否支付百分之20的订金
    private String brokerStatus;//是否是召集人
    /**
     * Set from pre_amount_rate in the price response. The deposit is price × rate × headcount; for
     * example 200 × 0.2 × 2 = 80.
     */
    private double preAmountRate;//百分比是多少
    @ViewInject(R.id.type_show_time)
    private TextView typeShowTime;
    @ViewInject(R.id.type_show_address)
    private TextView typeShowAddress;
    @ViewInject(R.id.type_show_ask)
    private TextView typeShowAsk;
    @ViewInject(R.id.type_show_money)
    private TextView typeShowMoney;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_type_details;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs only when the activity is really leaving, not when it is merely backgrounded; it
        // cancels running view animations on the four value labels and drops references.
        if (isFinishing()) {
            dialog = null;
            mAboutHairMain = null;
            //动画销毁
            typeShowTime.animate().cancel();
            typeShowAddress.animate().cancel();
            typeShowAsk.animate().cancel();
            typeShowMoney.animate().cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void onEventMainThread(EventMsg msg) {
        // activityAlive comes from BaseActivity; events that arrive after the screen is gone are
        // dropped.
        if (!activityAlive) {
            return;
        }
        // Only two event keys are handled: BALANCE_INFO, answering getBalanceInfo, goes to
        // balanceInfo, and GET_USER_BY_ID, from the request in updateView, loads the invitee's
        // avatar. A null payload is ignored.
        if (!"BALANCE_INFO".equals(msg.getMsg())) {
            if ("GET_USER_BY_ID".equals(msg.getMsg())) {
                MainEntity mainEntity = (MainEntity) msg.getObj();
                if (mainEntity != null) {
                    setUserByIdResult(mainEntity);
                }
            }
        } else {
            BalanceInfoEntity infoEntity = (BalanceInfoEntity) msg.getObj();
            if (infoEntity != null) {
                balanceInfo(infoEntity);
            }
        }
    }

    /**
     * 显示根据用户ID获取的用户头像
     */
    private void setUserByIdResult(MainEntity mainEntity) {
        // Center-crops the invitee's head portrait and applies a rounded transform before placing
        // it in headIcon.
        Glide.with(this)
                .load(mainEntity.getBase().getHeadportrait())
                .transform(new CenterCrop(), new GlideRoundTransform(this, 34))
                .into(headIcon);
    }

    @Override
    protected void initView() {
        init("", true, View.VISIBLE);
        mImmersionBar.statusBarDarkFont(true).init();
        // The online-count request is independent of the extras read below, so it is started
        // first.
        serviceOnlineNum();
        activityType = getIntent().getIntExtra("activityType", 0);
        mAboutHairMain = (AboutHairMain) getIntent().getSerializableExtra("entity");
        brokerStatus = getIntent().getStringExtra("brokerStatus");
        // setTips on the next line and updateView read isPayPercent, so the payment mode must be
        // decided before either of them runs.
        payAllOrPercent();
        setTips();
        initIndicatorArrow();
    }

    /**
     * 显示百分之20的订金还是总共的全款
     */
    private void payAllOrPercent() {
        // Every type other than the one-to-one invite (activityType 1) pays a deposit.
        if (activityType != 1) {
            isPayPercent = true;
        } else {
            boolean percentDataInvite = Util.getTriggerInterfaceData(this, "broker_invite_offline");
            boolean percentDataYue = Util.getTriggerInterfaceData(this, "waiter_invite_offline");
            // For invites a deposit applies only when brokerStatus "1" pairs with the
            // broker_invite_offline switch or "0" pairs with waiter_invite_offline; any other
            // brokerStatus, including null, means full payment.
            if (("1".equals(brokerStatus) && percentDataInvite) || ("0".equals(brokerStatus) && percentDataYue)) {
                isPayPercent = true;
            } else {
                isPayPercent = false;
            }

        }
    }

    private void initIndicatorArrow() {
        // With a preselected category the arrow starts under the category title, 20dp down, at
        // position 1; without one it starts under the card, 35dp down, at position 0.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) indicateArrow.getLayoutParams();

        if (mAboutHairMain != null) {
            param.addRule(RelativeLayout.BELOW, R.id.llCateTitle);
            param.setMargins(0, Util.dp2px(20), 0, 0);
            arrowCurrentPosition = 1;
        } else {
            param.addRule(RelativeLayout.BELOW, R.id.flCateIcon);
            param.setMargins(0, Util.dp2px(35), 0, 0);
            arrowCurrentPosition = 0;
        }

    }

    //      更新当前模特艺人在线人数
    private void serviceOnlineNum() {
        // The same operate pair goes into the map that signs the Authorization header and into the
        // body; both must stay in sync.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operate", "getchoosenum");
        RequestParams requestParms = new RequestParams("https://api.service.example/1.0/index.php");

        requestParms.addHeader("Authorization", getHenderFile(Util.encryptionString(params), AppSPUtils.getUserToken(TypeDetailsActivity.this), 0));
        requestParms.addBodyParameter("operate", "getchoosenum");
        x.http().post(requestParms, new org.xutils.common.Callback.CommonCallback<String>() {
            @SuppressLint({"CommitPrefEdits", "SetTextI18n"})
            @Override
            public void onSuccess(String result) {
                LogUtils.i("当前模特艺人在线人数：" + result);
                try {
                    JSONObject mJson = new JSONObject(result);

                    // With code 0 the label counts from 0 up to body.data over 3000 ms. A non-zero
                    // code or malformed JSON counts up to a value from Util.get_random(200, 500)
                    // instead, and network errors leave the label untouched.
                    if (mJson.getInt("code") == 0) {
                        JSONObject mJsonBody = new JSONObject(mJson.getString("body"));
                        modelNumber.setInteger(0, mJsonBody.getInt("data"));
                        modelNumber.setDuration(3000);
                        modelNumber.start();

                    } else {
                        modelNumber.setInteger(0, Util.get_random(200, 500));
                        modelNumber.setDuration(3000);
                        modelNumber.start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    modelNumber.setInteger(0, Util.get_random(200, 500));
                    modelNumber.setDuration(3000);
                    modelNumber.start();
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

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the location permission check and the category gate dialog come
        // back after the user returns from the VIP or authentication screen.
        RxPermissionUtils.checkPermissionRequest(TypeDetailsActivity.this, null, RxPermissionUtils.permissionLocation);
        checkCateTips();
    }

    /**
     * 给初始控件赋值
     */
    @Override
    protected void initData() {
        LogUtils.i(flCateIcon.getLayoutParams());
        RelativeLayout.LayoutParams layoutParmas = (RelativeLayout.LayoutParams) flCateIcon.getLayoutParams();
        // The card spans the screen width minus 20dp, with a height of 3/7 of that width; on a
        // 1080px screen at 3x density it is 1020 wide and (int)(1020 × 0.428…) = 437 high.
        int screenWidth = Util.getScreenWidth(this) - Util.dp2px(20);
//        3/7=0.42857142857142855
        layoutParmas.height = (int) (screenWidth * 0.42857142857142855);
        layoutParmas.width = screenWidth;
        updateView();
    }

    /**
     * 更新控件显示内容
     */
    private void updateView() {
        int defaultIcon;
        // The fallback card image differs for deposit and full-payment mode; it is used when no
        // category is chosen or the category has an empty appointment_icon.
        if (isPayPercent) {
            defaultIcon = R.drawable.default_category_icon;
        } else {
            defaultIcon = R.drawable.default_category_icon_all_money;
        }

        CornerTransform cornerTransform = new CornerTransform(this, Util.dp2px(7));
        cornerTransform.setExceptCorner(false, false, true, true);
        // A chosen category shows its name and icon; without one the title reads "约TA做什么？" and the
        // default icon is shown. In both cases invites get the black cover.
        if (mAboutHairMain != null) {
            typeDetailsTitle.setText(mAboutHairMain.getCate_name());
            String info = mAboutHairMain.getAppointment_icon();
            Glide.with(this)
                    .load(TextUtils.isEmpty(info)
                            ? defaultIcon
                            : info)
                    .transform(new CenterCrop(), cornerTransform)
                    .into(ivCate);

            if (activityType == 1) {
                ivBlackCover.setVisibility(View.VISIBLE);
                ivBlackCover.setImageResource(R.drawable.black_cover);
            } else {
                ivBlackCover.setVisibility(View.GONE);
            }
        } else {
            Glide.with(this)
                    .load(defaultIcon)
                    .transform(new CenterCrop(), cornerTransform)
                    .into(ivCate);
            if (activityType == 1) {
                ivBlackCover.setVisibility(View.VISIBLE);
                ivBlackCover.setImageResource(R.drawable.black_cover);
            } else {
                ivBlackCover.setVisibility(View.GONE);
            }
            typeDetailsTitle.setText("约TA做什么？");
        }

        //邀约类型
        if (activityType == 1) {
            // Invites fix sex to "3" and the headcount limit to 1, and prefill the requirement
            // label with "1个人" so shakeAnimation sees that step as done.
            mSex = "3";
            maxPeoplr = 1;
            typeAskView.setClickable(false);
            typeShowAsk.setText("1个人");
            // The invitee's avatar arrives asynchronously as a GET_USER_BY_ID event; an empty
            // service_id only shows a toast, and the head icon is made visible either way.
            serviceId = getIntent().getStringExtra("service_id");
            if (TextUtils.isEmpty(serviceId)) {
                showToastMsgLong("用户信息异常，请稍后重试");
            } else {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("operate", "getuserbyid");
                params.put("account_id", serviceId);
                CommonNetworkUtils.getInstance()
                        .getNetworkData("GET_USER_BY_ID",
                                this, params, 1, 0);
            }
            headIcon.setVisibility(View.VISIBLE);
        } else {
            if (mAboutHairMain != null) {
                // max_people must be a decimal integer string, because Integer.parseInt throws on
                // anything else.
                maxPeoplr = Integer.parseInt(mAboutHairMain.getMax_people());
            }
        }

    }

    /**
     * 是否显示分类认证的提示
     */

    private void checkCateTips() {
        if (mAboutHairMain != null) {

            // The VIP lock is checked before the real-name lock, so at most one gate dialog
            // appears: the VIP one if both apply.
            String vip = mAboutHairMain.getCate_vip();
            String gentlemen = mAboutHairMain.getCate_gentlemen();
            boolean showDialog = false;
            String tipMessage = "";
            Intent tempIntent = null;

            // A value of "0" from AppSPUtils means the user lacks VIP status or real-name
            // verification; the matching prompt text and target screen are picked here.
            if ("1".equals(vip) && "0".equals(AppSPUtils.getVipStatus(this))) {
                showDialog = true;
                tipMessage = Util.getPromptTips(this, "vip_lock_category");
                tempIntent = new Intent(this, VipActivity.class);
            } else if ("1".equals(gentlemen) && "0".equals(AppSPUtils.getRealName(this))) {
                showDialog = true;
                tipMessage = Util.getPromptTips(this, "gentlemen_lock_category");
                tempIntent = new Intent(this, IdentityAuthenticationActivity.class);
            }

            if (showDialog) {
                // The anonymous listener needs an effectively final reference, so the chosen
                // intent is copied here. Cancel closes this screen, while confirm opens the target
                // and leaves this screen open.
                Intent finalIntent = tempIntent;
                CommonDialogUtils.getInstance().tipsDialog(this, "去认证", tipMessage, "取消", "认证", new CommonDialogUtils.MyDialogClickListener() {
                    @Override
                    public void leftBtn(View v) {
                        finish();
                    }

                    @Override
                    public void rightBtn(View v) {
                        startActivity(finalIntent);
                    }
                });
            }
        }
    }

    /**
     * 控件设置监听
     */
    @Override
    protected void initListener() {
        // Every row and the order button share the onClick below; the row ids here must match its
        // switch cases.
        findView(R.id.llTime).setOnClickListener(this);
        findView(R.id.llAddress).setOnClickListener(this);
        findView(R.id.llAsk).setOnClickListener(this);
        findView(R.id.llCateTitle).setOnClickListener(this);
        findView(R.id.llMoney).setOnClickListener(this);
        findView(R.id.tvOrderBtn).setOnClickListener(this);

    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {

        // Three gaps separate the four rows from address to price, so step is their top difference
        // divided by 3; address top 400 and price top 700 give step 100. With title top 250 and
        // 15dp = 45px, aboveStep is 400 − 250 − 45 = 105.
        if (stepCul) {
            int firstTop = typeAddressView.getTop();
            int endTop = typeMoneyView.getTop();
            ///控件top之差除以3是所谓等分步长step
            step = (endTop - firstTop) / 3;
            //aboveStep是分类标题到服务地点的距离
            int aboveTop = typeTitleView.getTop();
            aboveStep = firstTop - aboveTop - Util.dp2px(15);
            LogUtils.i("firstTop:" + firstTop + ",endTop:" + endTop + ",step:" + step + ",aboveStep:" + aboveStep + ",aboveTop:" + aboveTop);
            // Measured once; later layout changes are not picked up.
            stepCul = false;
        }

        //防止暴力点击
        if (Util.isClickAllowed()) {
            switch (v.getId()) {
                case R.id.llCateTitle:          //选择分类
                    AllCategoryActivity.openActivity(this, 1, serviceId, brokerStatus, 1003);
                    break;
                case R.id.llAddress:            //服务地点
                    // The gate runs only while this row's own label is empty, so filled rows can
                    // always be reopened. shakeAnimation returns false when this row is the first
                    // missing step and true when an earlier step is missing.
                    if (TextUtils.isEmpty(typeShowAddress.getText().toString().trim())) {
                        if (shakeAnimation(1)) {
                            break;
                        }
                    }
                    // The address screen result comes back through onActivityResult with request
                    // code 1 and result code 1.
                    if (mAboutHairMain != null) {
                        Intent intent = new Intent(this, GoToAddressActivity.class);
                        intent.putExtra("GaoDeKW", mAboutHairMain.getGaode_kw());
                        openReenterActivityByIntent(intent, 1);
                    }
                    break;
                case R.id.llTime:           //预约时间
                    // Before the dialog opens, shakeAnimation(2) passes only when a category and
                    // an address are set.
                    if (TextUtils.isEmpty(typeShowTime.getText().toString().trim())) {
                        if (shakeAnimation(2)) {
                            break;
                        }
                    }
                    if (mAboutHairMain != null) {
                        dialogSelectTime();     //选时间
                    }
                    break;
                case R.id.llAsk:            //性别人数
                    if (TextUtils.isEmpty(typeShowAsk.getText().toString().trim())) {

                        if (shakeAnimation(3)) {
                            break;
                        }
                    }

                    // Without a category the else branch always shakes the title, because
                    // shakeAnimation returns true whenever mAboutHairMain is null.
                    if (mAboutHairMain != null) {
                        dialogSelectRequire();      //要求
                    } else {
                        if (shakeAnimation(3)) {
                            break;
                        }
                    }
                    break;
                case R.id.llMoney:          //心意价
                    // This row is gated on mPrice rather than its label; the label is cleared
                    // whenever mPrice is reset.
                    if (mPrice.equals("0")) {
                        if (shakeAnimation(4)) {
                            break;
                        }
                    }

                    if (mAboutHairMain != null) {

                        // The price dialog opens only after the city's price list loads
                        // successfully.
                        getCityPriceList();
                    }

                    break;
                case R.id.tvOrderBtn://立即发起

                    // Item 5 matches no step, so this returns false only when all five steps are
                    // complete.
                    if (shakeAnimation(5)) {
                        break;
                    }

                    if (mAboutHairMain != null) {
                        //邀约类型
                        if (activityType == 1) {

                            // Invites hide the anonymous switch, so anonymity is forced off here.
                            whetherAnonymous = false;
                            dialogPrePayShow();

                        } else {

                            dialogPrePayShow();
                        }
                    }
                    break;
            }
        }
    }

    private void getBalanceInfo() {
        // The reply is delivered asynchronously as a BALANCE_INFO event, which leads on to
        // balanceInfo.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operate", "usercredit");
        CommonNetworkUtils.getInstance()
                .getNetworkData("BALANCE_INFO",
                        this, params, 1, 0);
    }


    /**
     * 是否匿名
     */
    private void anonymous(View anonymous) {

        // Non-VIP users get an offer to open VIP and the switch stays unchanged; VIP users toggle
        // the flag, and the checked image is shown when it turns on.
        if ("0".equals(AppSPUtils.getVipStatus(this))) {

            AlertDialog alertDialog1 = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("您还不是VIP，只有VIP才能使用匿名发单,您确定要开通吗？")
                    .setPositiveButton("去开通", (dialog, which) -> {
                        VipActivity.openActivity(this);
                        dialog.dismiss();
                    }).setNegativeButton("取消", null).create();
            alertDialog1.show();
            alertDialog1.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
            alertDialog1.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        } else {
            if (whetherAnonymous) {
                ((ImageView) anonymous).setImageResource(R.drawable.switch_image_check);
                whetherAnonymous = false;

            } else {
                ((ImageView) anonymous).setImageResource(R.drawable.switch_image_checked);
                whetherAnonymous = true;
            }
        }

    }

    /**
     * 预约时间
     */
    private void dialogSelectTime() {
        // The holder arrays let the wheel listeners record picks without touching the confirmed
        // indices; cancel discards them, and only submit copies them back.
        dialog = null;
        int[] oneIndexHolder = new int[]{oneIndex};
        int[] twoIndexHolder = new int[]{twoIndex};
        int[] threeIndexHolder = new int[]{threeIndex};
        int[] durationIndexHolder = new int[]{durationIndex};

        // Util.getHours returns a comma-separated pair: the first part is used as the earliest
        // start hour and the second as its minute.
        String[] times = Util.getHours(Float.parseFloat(mAboutHairMain.getStart_delay())).split(",");

        int startTimes = Integer.parseInt(times[0]);

        // An earliest hour of 24 or more means no slot is left today, so the day column offers
        // only "明天" and mToday starts as true.
        if (startTimes >= 24) {
            mToday = true;
        }

        android.app.AlertDialog.Builder dialogClass = new android.app.AlertDialog.Builder(TypeDetailsActivity.this, R.style.remind_dialog);
        View contentLayout = LayoutInflater.from(TypeDetailsActivity.this).inflate(R.layout.select_time_dialog, null);

        LinearLayout mSelectTime = (LinearLayout) contentLayout.findViewById(R.id.select_start_time_layout);

        //开始时间
        LinkagePicker.DataProvider mData = new LinkagePicker.DataProvider() {
            @NonNull
            @Override
            public List<String> provideFirstData() {
                List<String> one = new ArrayList<>();
                // Example: with startTimes 15 the days are 今天 and 明天, and today's hours run from
                // 15 to 23; with startTimes 26 only 明天 is offered, starting at hour 2.
                if (startTimes < 24) {
                    one.add("今天");
                }
                one.add("明天");
                return one;
            }

            @NonNull
            @Override
            public List<String> provideSecondData(int selectedFirstIndex) {
                List<String> hours = new ArrayList<>();
                //startTimes是转换后的时间
                if (startTimes >= 24) {
                    // Today's hours and shifted hours are not zero-padded, while the full tomorrow
                    // list uses "00时"; submit parses both forms with parseInt.
                    for (int i = startTimes - 24; i < 24; i++) {
                        hours.add(i + "时");
                    }
                } else {
                    if (selectedFirstIndex == 0) {
                        for (int i = startTimes; i < 24; i++) {
                            hours.add(i + "时");
                        }
                    } else {
                        for (int i = 0; i < 24; i++) {
                            if (i < 10) {
                                hours.add("0" + i + "时");
                            } else {
                                hours.add(i + "时");

                            }
                        }
                    }
                }
                return hours;
            }

            @Override
            public List<String> provideThirdData(int selectedFirstIndex, int selectedSecondIndex) {

                //获得最小等待时间
                int minute;
                List<String> minutes = new ArrayList<>();
                // Minutes start at the earliest minute only on the first hour of the first day and
                // step by 10; for example times[1] = 20 gives 20, 30, 40 and 50. Every other hour
                // offers 00 through 50.
                if (selectedFirstIndex == 0 && selectedSecondIndex == 0) {
                    minute = Integer.parseInt(times[1]);

                    for (int i = minute; i < 60; i += 10) {
                        if (i == 0) {
                            minutes.add("00分");
                        } else {
                            minutes.add(i + "分");
                        }
                    }
                } else {
                    for (int i = 0; i < 60; i += 10) {
                        if (i == 0) {
                            minutes.add("00分");
                        } else {
                            minutes.add(i + "分");
                        }
                    }
                }

                return minutes;
            }

            @Override
            public boolean isOnlyTwo() {
                return false;
            }
        };


        // LinkagePicker calls the provider for each column, so the lists above are rebuilt
        // whenever an earlier column changes.
        LinkagePicker linkagePicker = new LinkagePicker(TypeDetailsActivity.this, mData);
        //设置不循环滚动
        linkagePicker.setCycleDisable(true);

        //设置字体颜色
        linkagePicker.setTextColor(Color.parseColor("#0F304B"));
        linkagePicker.setTextSize(23);

        //设置滚轮初始位置
        linkagePicker.setSelectedIndex(oneIndex, twoIndex, threeIndex);
        // One divider config is shared by the start-time picker and the duration wheel.
        final WheelView.DividerConfig config = new WheelView.DividerConfig();
        config.setRatio((float) (0.1));//线比率
        config.setColor(Color.parseColor("#FFFFFF"));//线颜色
        config.setAlpha(100);//线透明度

        //滚轮设置
        linkagePicker.setOffset(2);
        config.setThick(ConvertUtils.toPx(this, 1));//线粗细

        linkagePicker.setDividerConfig(config);

        // Index 1 is the day, index 2 the hour and index 3 the minute.
        linkagePicker.setOnWheelLinkageListener((index1, index2, index3) -> {
            oneIndexHolder[0] = index1;
            twoIndexHolder[0] = index2;
            threeIndexHolder[0] = index3;
        });
        mSelectTime.addView(linkagePicker.getContentView());

        //选择时长
        WheelView single = (WheelView) contentLayout.findViewById(R.id.wheelview_single);

        // Duration choices are derived from the category's minimum and maximum length and its
        // start delay; each entry is a decimal string parsed at submit.
        final String[] duration = Util.getDuration(Float.parseFloat(mAboutHairMain.getMin_timelen()), Float.parseFloat(mAboutHairMain.getMax_timelen()), Float.parseFloat(mAboutHairMain.getStart_delay()));

        single.setCycleDisable(true);
        single.setItems(duration, 2);
        single.setTextColor(Color.parseColor("#0F304B"));
        single.setTextSize(23);
        single.setSelectedIndex(durationIndex);
        single.setDividerConfig(config);
        single.setOffset(2);
        // Only the holder changes here; durationIndex is updated on submit.
        single.setOnItemSelectListener(index -> {
            durationIndexHolder[0] = index;
        });


        contentLayout.findViewById(R.id.dialog_time_remove).setOnClickListener(v -> {
            dialog.dismiss();
            dialog = null;
        });
        contentLayout.findViewById(R.id.dialog_time_submit).setOnClickListener(v -> {
            // The confirmed indices are committed first, because the labels below are read back
            // from the provider using them.
            oneIndex = oneIndexHolder[0];
            twoIndex = twoIndexHolder[0];
            threeIndex = threeIndexHolder[0];
            durationIndex = durationIndexHolder[0];

            // The day is read by label rather than index, since index 0 is 明天 when today is not
            // offered.
            String mOne = mData.provideFirstData().get(oneIndex);
            if (mOne.equals("今天")) {
                mToday = false;
            } else {
                mToday = true;
            }
            String mTwo = mData.provideSecondData(oneIndex).get(twoIndex);
            String mThree = mData.provideThirdData(oneIndex, twoIndex).get(threeIndex);
            double time = Double.parseDouble(duration[durationIndex]);

            // Drops the trailing 时 or 分 so the numbers can be parsed.
            mTwo = mTwo.substring(0, mTwo.length() - 1);
            mThree = mThree.substring(0, mThree.length() - 1);

            int hour_show = Integer.parseInt(mTwo);
            int min_show = Integer.parseInt(mThree);

            // The duration is split into whole hours plus a flag for a fractional part; "2.5"
            // gives 2 and true, which Util.getHour uses to compute the end time from the start
            // time.
            int i = (int) time;
            double rest = time - i;
            String hour = Util.getHour(hour_show, min_show, i, rest != 0);

            // The label has the form day/HH:mm-end/duration小时, for example 明天/14:30-end/2.5小时.
            String show = mOne + "/" + mTwo + ":" + mThree + "-" + hour + "/" + duration[durationIndex] + "小时";
            mPlaytime = duration[durationIndex];
            mPlaydatetime = mTwo + ":" + mThree + ":00";

            typeShowTime.setText(show);
            dialog.dismiss();
            dialog = null;

            // Moves the arrow to the time row. From position 2 with step 100 it travels 100px
            // down; from position 0 aboveStep is used as the unit instead.
            arrowNextPosition = 3;
            doTransAnimator((arrowCurrentPosition > 0 ? step : aboveStep) * (arrowNextPosition - arrowCurrentPosition));
            arrowCurrentPosition = 3;

        });

        // The content view is set after show(), and the window width is then stretched to the full
        // screen width, bottom-aligned.
        dialog = dialogClass.create();
        dialog.show();


        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        window.setContentView(contentLayout);

        //获取屏幕的宽度
        Display d = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);

        //设置Dialog的宽度
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = size.x;

        dialog.getWindow().setAttributes(params);

    }

    /**
     * 指示箭头移动
     * 控件移动距离
     */

    private void doTransAnimator(int deltaYMoveDistance) {
        //开启动画，通过属性动画实现
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, deltaYMoveDistance);
        // Over 300 ms the arrow moves from its current top by the given pixels; negative values
        // move it up.
        valueAnimator.setDuration(300);
        final int currentTop = indicateArrow.getTop();
        ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentProgress = (int) animation.getAnimatedValue();
                // Moves the arrow only by re-laying out its bounds; its LayoutParams keep the
                // anchor set in initIndicatorArrow.
                indicateArrow.layout(indicateArrow.getLeft(), currentTop + currentProgress, indicateArrow.getWidth() + indicateArrow.getLeft(), currentTop + currentProgress + indicateArrow.getHeight());
            }
        };
        valueAnimator.addUpdateListener(updateListener);
        valueAnimator.start();
    }

    /**
     * 对人对性别的要求
     */
    private void dialogSelectRequire() {
        // Builds the headcount and sex dialog; nothing is stored until submit, except through the
        // anonymous switch.
        dialog = null;
        android.app.AlertDialog.Builder dialogClass = new android.app.AlertDialog.Builder(TypeDetailsActivity.this, R.style.remind_dialog);
        View contentLayout = LayoutInflater.from(TypeDetailsActivity.this).inflate(R.layout.select_ask_dialog, null);

        Button show_personal_number = contentLayout.findViewById(R.id.select_show_personal_number);
        RelativeLayout anonymousLayout = contentLayout.findViewById(R.id.rlAnonymous);
        RadioGroup sex_group = contentLayout.findViewById(R.id.radio_main);

        // The anonymous switch is hidden for invites, which submit non-anonymously.
        if (activityType == 1) {
            anonymousLayout.setVisibility(View.GONE);
        } else {
            anonymousLayout.setVisibility(View.VISIBLE);
        }
        ImageView anonymous = (ImageView) contentLayout.findViewById(R.id.ivAnonymous);
        // The counter starts from the last confirmed headcount.
        show_personal_number.setText(mPlayers);
        anonymous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anonymous(v);
            }
        });
        contentLayout.findViewById(R.id.select_dialog_remove).setOnClickListener(v -> {
            dialog.dismiss();
            dialog = null;
        });
        contentLayout.findViewById(R.id.select_minus_sign_personal).setOnClickListener(v -> {
            int number_people = Integer.parseInt(show_personal_number.getText().toString().trim());
            // Minus stops at 1 and plus stops at maxPeoplr, so the counter stays in the range 1 to
            // maxPeoplr.
            if (number_people <= 1) {
                return;
            }
            show_personal_number.setText("" + --number_people);
        });
        contentLayout.findViewById(R.id.select_plus_personal).setOnClickListener(v -> {
            int number_people = Integer.parseInt(show_personal_number.getText().toString().trim());
            if (maxPeoplr <= number_people) {
                return;
            }
            show_personal_number.setText("" + ++number_people);
        });

        // Radio children map to tags as child 0 = "2", child 1 = "1", and child 2 for any other
        // value.
        if ("1".equals(mSex)) {
            ((RadioButton) sex_group.getChildAt(1)).setChecked(true);
        } else if ("2".equals(mSex)) {
            ((RadioButton) sex_group.getChildAt(0)).setChecked(true);
        } else {
            ((RadioButton) sex_group.getChildAt(2)).setChecked(true);
        }


        // Invites hide the first two radio buttons and both counter buttons, leaving only the
        // third option and a headcount of 1.
        if (activityType == 1) {
            sex_group.getChildAt(0).setVisibility(View.GONE);
            sex_group.getChildAt(1).setVisibility(View.GONE);


            contentLayout.findViewById(R.id.select_plus_personal).setVisibility(View.GONE);
            contentLayout.findViewById(R.id.select_minus_sign_personal).setVisibility(View.GONE);
        }

        contentLayout.findViewById(R.id.select_dialog_submit).setOnClickListener(v -> {
            RadioButton mRadio = (RadioButton) contentLayout.findViewById(sex_group.getCheckedRadioButtonId());
            // The sex code comes from the checked button's tag and must be "1", "2" or "3" for a
            // label to be produced.
            mSex = mRadio.getTag().toString().trim();
            String sex = "";
            if (mRadio.getTag().equals("1")) {
                sex = "男";
            } else if (mRadio.getTag().equals("2")) {
                sex = "女";

            } else if (mRadio.getTag().equals("3")) {
                sex = "不限性别";
            }
            mPlayers = show_personal_number.getText().toString().trim();
            int num = Integer.parseInt(mPlayers);
            String ask;
            // An unknown tag or a non-positive count leaves the label empty, so shakeAnimation
            // treats this step as still missing.
            if (num <= 0 || TextUtils.isEmpty(sex)) {
                ask = "";
            } else {
                ask = mPlayers + "个人" + "/" + sex;
            }
            typeShowAsk.setText(ask);
            // The price depends on the headcount, so it is cleared and must be chosen again.
            mPrice = "0";
            typeShowMoney.setText("");
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            // Requirement and price share arrow position 4, so moving between them gives a zero
            // distance.
            arrowNextPosition = 4;
            doTransAnimator((arrowCurrentPosition > 0 ? step : aboveStep) * (arrowNextPosition - arrowCurrentPosition));
            arrowCurrentPosition = 4;
        });


        dialog = dialogClass.create();
        dialog.show();


        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        window.setContentView(contentLayout);

        //获取屏幕的宽度
        Display d = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);

        //设置Dialog的宽度
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = size.x;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 显示百分之20的邀约订金
     */
    private void setInvite20PercentTips(TextView info, String topColor, String bottomColor, boolean needBold) {
        // Needs exactly four prompt strings; any other size leaves the TextView unchanged.
        List<String> strings = getPromptTips("invite_front_price");
        ForegroundColorSpan tc = new ForegroundColorSpan(Color.parseColor(topColor));
        ForegroundColorSpan sb = new ForegroundColorSpan(Color.parseColor(bottomColor));
        StyleSpan sBold = new StyleSpan(Typeface.BOLD);
        StyleSpan sb1Bold = new StyleSpan(Typeface.BOLD);

        if (strings != null && strings.size() == 4) {
            StringBuffer sb1 = new StringBuffer();
            for (int i = 0; i < strings.size(); i++) {
                sb1.append(strings.get(i));
            }
            SpannableString ss = new SpannableString(sb1.toString());
            // The second segment gets topColor and the fourth, final segment gets bottomColor;
            // segment lengths 3, 5, 4 and 6 give spans 3–8 and 12–18.
            int first = strings.get(0).length();
            int second = strings.get(1).length();
            int three = sb1.toString().length();
            int four = strings.get(3).length();
            ss.setSpan(tc, first, first + second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(sb, ss.length() - four, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Separate bold span objects are needed because a span instance can be attached to
            // only one range.
            if (needBold) {
                ss.setSpan(sBold, first, first + second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(sb1Bold, ss.length() - four, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            info.setText(ss);
        }


    }

    /**
     * 显示百分之20的约拍订金
     */
    private void set20PercentTips(TextView info, String topColor, String bottomColor, boolean needBold) {
        // Same layout as setInvite20PercentTips, but it reads appointment_front_price for ordinary
        // bookings.
        List<String> strings = getPromptTips("appointment_front_price");
        ForegroundColorSpan tc = new ForegroundColorSpan(Color.parseColor(topColor));
        ForegroundColorSpan sb = new ForegroundColorSpan(Color.parseColor(bottomColor));
        StyleSpan sBold = new StyleSpan(Typeface.BOLD);
        StyleSpan sb1Bold = new StyleSpan(Typeface.BOLD);

        if (strings != null && strings.size() == 4) {
            StringBuffer sb1 = new StringBuffer();
            for (int i = 0; i < strings.size(); i++) {
                sb1.append(strings.get(i));
            }
            SpannableString ss = new SpannableString(sb1.toString());
            int first = strings.get(0).length();
            int second = strings.get(1).length();
            int three = sb1.toString().length();
            int four = strings.get(3).length();
            ss.setSpan(tc, first, first + second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(sb, ss.length() - four, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (needBold) {
                ss.setSpan(sBold, first, first + second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(sb1Bold, ss.length() - four, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            info.setText(ss);
        }


    }

    /**
     * 显示全款一对一邀约的tips
     */
    private void setAllMoneyTips(TextView info) {
        // Needs exactly six prompt strings; the second, fourth and sixth segments are colored
        // blue.
        List<String> strings = getPromptTips("invite_all_price");
        ForegroundColorSpan one = new ForegroundColorSpan(Color.parseColor("#008DFF"));
        ForegroundColorSpan two = new ForegroundColorSpan(Color.parseColor("#008DFF"));
        ForegroundColorSpan three = new ForegroundColorSpan(Color.parseColor("#008DFF"));


        if (strings != null && strings.size() == 6) {
            StringBuffer sb1 = new StringBuffer();
            for (int i = 0; i < strings.size(); i++) {
                sb1.append(strings.get(i));
            }
            SpannableString ss = new SpannableString(sb1.toString());
            int first = strings.get(0).length();
            int second = strings.get(1).length();
            int three1 = strings.get(2).length();
            int four = strings.get(3).length();
            int fifth = strings.get(4).length();

            int size = sb1.toString().length();

            // With segment lengths 2, 3, 4, 5, 6 and 7 the spans are 2–5, 9–14 and 20–27.
            ss.setSpan(one, first, first + second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(two, first + second + three1, first + second + three1 + four, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(three, first + second + three1 + four + fifth, size, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            info.setText(ss);
            return;
        }
        // When the configuration has a different size, fixed text is used with fixed offsets into
        // it.
        SpannableString ss = new SpannableString("一对一邀约需要支付订单金额的全款，即可与心仪的模特一对一邀约，若模特拒绝您的一对一邀约，支付的全款将原路退回您的账户");
        ss.setSpan(one, 9, 17, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(two, 20, 31, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(three, 50, 58, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        info.setText(ss);
    }

    /**
     * 选择心意价
     */
    @SuppressLint("SetTextI18n")
    private void dialogSelectMoney() {
        // The grid selection lives in priceHolder until submit, so canceling leaves mPrice
        // untouched.
        dialog = null;

        String[] priceHolder = new String[]{mPrice};
        android.app.AlertDialog.Builder dialogClass = new android.app.AlertDialog.Builder(TypeDetailsActivity.this, R.style.remind_dialog);
        View contentLayout = LayoutInflater.from(TypeDetailsActivity.this).inflate(R.layout.select_money_dialog, null);
        TextView tvTip = contentLayout.findViewById(R.id.tvTip);

        // Deposit mode shows the deposit explanation; full-payment mode keeps the tip's space but
        // hides its text.
        if (isPayPercent) {
            if (activityType == 0) {
                set20PercentTips(tvTip, "#FF4F54", "#FF4F54", false);
            } else {
                //邀约
                setInvite20PercentTips(tvTip, "#FF4F54", "#FF4F54", false);
            }
        } else {
            tvTip.setVisibility(View.INVISIBLE);
        }

        contentLayout.findViewById(R.id.select_money_remove).setOnClickListener(v -> {
            dialog.dismiss();
            dialog = null;
        });

        TextView tv1 = contentLayout.findViewById(R.id.tv1);
        TextView tv2 = contentLayout.findViewById(R.id.tv2);

        RecyclerView recyclerView = contentLayout.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(TypeDetailsActivity.this, 3));
        List<SelectMoneyEntity> mStings = new ArrayList<>();

        // Marks the option equal to the confirmed price, compared as decimal strings.
        boolean isFind = false;
        for (int i = 0; i < mPriceList.size(); i++) {
            if (("" + mPriceList.get(i)).equals(mPrice)) {
                isFind = true;
                mStings.add(new SelectMoneyEntity("" + mPriceList.get(i), true));
            } else {
                mStings.add(new SelectMoneyEntity("" + mPriceList.get(i), false));
            }
        }


        //默认中间选项
        if (!isFind) {
            //偶数选第一个
            if (!mPriceList.isEmpty() && mPriceList.size() % 2 == 0) {
                // With no match, an even-sized list preselects its first option; an odd-sized list
                // preselects the middle one at index (n + 1) / 2 − 1, so 5 options give index 2.
                // An empty list gives −1 and nothing is preselected.
                mStings.get(0).setShow(true);
                priceHolder[0] = mStings.get(0).getMoney();
            } else {
                int index = (mPriceList.size() + 1) / 2;
                index = index - 1;
                if (index >= 0) {
                    mStings.get(index).setShow(true);
                    priceHolder[0] = mStings.get(index).getMoney();
                }
            }

            tv2.setText("每人：" + priceHolder[0] + "元");
        } else {
            tv2.setText("每人：" + mPrice + "元");
        }

        // The deposit line shows price × preAmountRate × headcount through Util.formatOrderMoney;
        // it is hidden in full-payment mode.
        if (isPayPercent) {
            if (isFind) {
                tv1.setText("订金：" + Util.formatOrderMoney(Double.parseDouble(mPrice) * preAmountRate * Double.parseDouble(mPlayers) + "") + "元");
            } else {
                tv1.setText("订金：" + Util.formatOrderMoney(Double.parseDouble(priceHolder[0]) * preAmountRate * Double.parseDouble(mPlayers) + "") + "元");
            }
        } else {
            tv1.setVisibility(View.GONE);
        }


        SelectMoneyDialogAdapter adapter = new SelectMoneyDialogAdapter(TypeDetailsActivity.this, mStings);
        recyclerView.setAdapter(adapter);

        contentLayout.findViewById(R.id.select_money_submit).setOnClickListener(v -> {
            // Confirming writes the grid selection into mPrice.
            mPrice = priceHolder[0];
            String show = "";
            if (!mPrice.equals("0")) {

                if (isPayPercent) {
                    // earnestMoney is what balanceInfo checks later: the deposit in deposit mode,
                    // otherwise the full total as a double string.
                    earnestMoney = Util.doubleToString(Double.parseDouble(mPrice) * preAmountRate * Double.parseDouble(mPlayers));

                } else {
                    earnestMoney = (Double.parseDouble(mPrice) * Double.parseDouble(mPlayers)) + "";
                }

                // Price 200 with 2 people gives 每人¥200 总共¥400; the total is cast to int, so
                // fractions are dropped.
                show = "每人" + Html.fromHtml("&yen") + mPrice + " " + "总共" + Html.fromHtml("&yen") +
                        (int) (Double.parseDouble(mPrice) * Double.parseDouble(mPlayers));

            }
            typeShowMoney.setText(show);
            dialog.dismiss();
            dialog = null;
            arrowNextPosition = 4;
            doTransAnimator((arrowCurrentPosition > 0 ? step : aboveStep) * (arrowNextPosition - arrowCurrentPosition));
            arrowCurrentPosition = 4;
        });

        // Single selection: every flag is cleared, the tapped item is marked, and the preview
        // labels are refreshed; mPrice itself changes only on submit.
        adapter.setOnItemClickListener((view, position) -> {
            for (int i = 0; i < mStings.size(); i++) {
                mStings.get(i).setShow(false);
            }
            mStings.get(position).setShow(true);
            priceHolder[0] = mStings.get(position).getMoney();
            String money = "订金：";
            if (isPayPercent) {
                tv1.setText(money + Util.formatOrderMoney((Double.parseDouble(mStings.get(position).getMoney()) * preAmountRate * Double.parseDouble(mPlayers)) + "") + "元");
            } else {
                tv1.setVisibility(View.GONE);
            }
            tv2.setText("每人：" + mStings.get(position).getMoney() + "元");
            adapter.notifyDataSetChanged();
        });


        dialog = dialogClass.create();
        dialog.show();


        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        window.setContentView(contentLayout);
        //获取屏幕的宽度
        Display d = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);
        //设置Dialog的宽度
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = size.x;
        dialog.getWindow().setAttributes(params);

    }

    /**
     * 发起约单
     */
    public void launchDate(String launchAnonymouslyType) {

        // The progress bar is hidden either on the early return below or in onFinished.
        showProgressBar("发约中...");

        String orderMessage;
        // mToday chooses the date part from Util.getTime, and the time part has the form HH:mm:00.
        String reserve_date = Util.getTime(mToday) + " " + mPlaydatetime;
        String show = typeShowAddress.getText().toString().trim();
        // Both the address label and the location string are required; if either is missing the
        // request is not sent.
        if (TextUtils.isEmpty(show) || TextUtils.isEmpty(mAddress)) {
            hideProgressBar();
            showToastMsgShort("地图定位失败");
            return;
        } else {
            // Summary joined with "||" and handed back in the success intent as orderMessage.
            orderMessage = "订单信息||" + mAboutHairMain.getCate_name() + "||" + mPrice + "||" + show + "||" + reserve_date + " " + mPlaytime + "小时" + "||";
        }


        // The LinkedHashMap keeps insertion order for the signed header; every key here must match
        // the body parameters below.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operate", "appointmentoffline");
        params.put("typeid", mAboutHairMain.getCate_id());
        params.put("price", mPrice);
        params.put("players", mPlayers);

        params.put("sex", mSex);
        params.put("addr_desc", " ");
        params.put("playdatetime", reserve_date);

        params.put("playtime", mPlaytime);
        params.put("address", show);
        params.put("desc", " ");
        params.put("anonymous", launchAnonymouslyType);

        params.put("position", mAddress);
        params.put("broker_order", "0");

        //邀约类型
        if (activityType == 1) {
            // Only invites name the target user through invite_server.
            params.put("invite_server", serviceId);
        }
        RequestParams requestParms = new RequestParams("https://api.service.example/1.0/index.php");

        LogUtils.i(Util.encryptionString(params) + "<==");

        requestParms.addHeader("Authorization", getHenderFile(Util.encryptionString(params), AppSPUtils.getUserToken(TypeDetailsActivity.this), 0));

        requestParms.addBodyParameter("operate", "appointmentoffline");
        requestParms.addBodyParameter("typeid", mAboutHairMain.getCate_id());
        requestParms.addBodyParameter("price", mPrice);
        requestParms.addBodyParameter("players", mPlayers);
        requestParms.addBodyParameter("sex", mSex);
        requestParms.addBodyParameter("addr_desc", " ");
        requestParms.addBodyParameter("playdatetime", reserve_date);
        requestParms.addBodyParameter("playtime", mPlaytime);
        requestParms.addBodyParameter("address", show);
        requestParms.addBodyParameter("desc", " ");
        requestParms.addBodyParameter("anonymous", launchAnonymouslyType);
        requestParms.addBodyParameter("position", mAddress);
        requestParms.addBodyParameter("broker_order", "0");

        //邀约类型
        if (activityType == 1) {
            requestParms.addBodyParameter("invite_server", serviceId);
        }

        x.http().post(requestParms, new org.xutils.common.Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("发起约单:" + result);
                try {
                    JSONObject mJson = new JSONObject(result);
                    // Code 0 reads appointment_id from the body. Codes 141 and 173 mean the
                    // invitee is not a service user, code 80 is silently ignored, and any other
                    // code is turned into a toast by ErrorCodeHandle.
                    if (mJson.getInt("code") == 0) {
                        // 成功操作
                        Intent mIntent = new Intent();
                        JSONObject mJsonBody = new JSONObject(mJson.getString("body"));

                        mIntent.putExtra("appointment_id", mJsonBody.getString("appointment_id"));
                        mIntent.putExtra("mPlayers", mPlayers);
                        mIntent.putExtra("orderMessage", orderMessage);
                        mIntent.putExtra("anonymous", launchAnonymouslyType);


                        //一对一邀约
                        if (activityType == 1) {
                            // An invite waits for the invitee's answer, so the caller gets result
                            // code 4 once the dialog is dismissed; an ordinary booking goes
                            // straight to the notification screen and this one closes.
                            dialogShow("一对一邀约成功，等待对方同意，被拒绝或半小时内未同意，订单金额全款返还你的账户", mIntent);
                        } else {
                            BeingNotifiedActivity.openActivity(TypeDetailsActivity.this,
                                    mPlayers, launchAnonymouslyType, "0", mAboutHairMain.getCate_id(), mJsonBody.getString("appointment_id"));
                            TypeDetailsActivity.this.finish();
                        }
                        System.gc();

                    } else if (mJson.getInt("code") == 141 || mJson.getInt("code") == 173) {
                        //对方不是服务人员
                        showToastMsgLong("对方非服务人员，暂时不能邀请");

                    } else if (mJson.getInt("code") != 80) {
                        String msg = ErrorCodeHandle.getInstance().init(mJson.getInt("code"));
                        showToastMsgLong(msg);
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike, so the progress bar is always
                // cleared.
                hideProgressBar();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToastMsgLong("网络异常，请稍后重试");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }
        });
    }

    /**
     * 提示成功等待接单
     */
    private void dialogShow(String detail, Intent intent) {
        AlertDialog alertDialog1 = new AlertDialog.Builder(TypeDetailsActivity.this)
                .setTitle("提示")
                .setMessage(detail)
                .setPositiveButton("知道了", (dialog, which) -> {
                    // The dialog cannot be canceled, so this button is the only way to return
                    // result 4 with the order intent.
                    setResult(4, intent);
                    TypeDetailsActivity.this.finish();
                    dialog.dismiss();
                }).create();
        alertDialog1.show();
        alertDialog1.setCanceledOnTouchOutside(false);
        alertDialog1.setCancelable(false);
        alertDialog1.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
    }

    /**
     * 显示时间约拍的时间提示
     */
    protected void showTimeTipDialog() {

        // The warning applies only to ordinary bookings placed between 23:00 and 07:00; in that
        // case cancel leaves without placing an order.
        String timeTips = Util.getPromptTips(this, "appointment_time_notify");

//        判断当前时间，23：00，到早上7：00
        if (Util.isCurrentInTimeScope(23, 0, 7, 0) && activityType == 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage(timeTips)
                    .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                    .setPositiveButton("继续", (dialog, which) -> {
                        if (whetherAnonymous) {
                            launchDate("1");
                        } else {
                            launchDate("0");
                        }
                    }).create();
            alertDialog.show();
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        } else {
            // Outside that window the order is launched straight away.
            if (whetherAnonymous) {
                launchDate("1");
            } else {
                launchDate("0");
            }
        }
    }

    /**
     * 下单信息弹框
     */
    private void dialogPrePayShow() {

        // Shows the amount due. Paying does not submit the order directly: it asks for the
        // balance, and the event that answers continues the flow.
        dialog = null;

        LayoutInflater inflater = LayoutInflater.from(this);
        InvoiceDialog.Builder builder = new InvoiceDialog.Builder(this);
        View contentView = inflater.inflate(R.layout.offline_order_prepay_dialog, null);

        TextView tvContent = contentView.findViewById(R.id.tvContent);
        TextView tvClose = contentView.findViewById(R.id.tvClose);
        TextView tvPay = contentView.findViewById(R.id.tvPay);


        if (isPayPercent) {
            if (activityType == 0) {
                set20PercentTips(tvContent, "#008DFF", "#FF4F54", false);
            } else {
                //邀约
                setInvite20PercentTips(tvContent, "#008DFF", "#FF4F54", true);
            }
            // The amounts are truncated to int; 200 × 0.2 × 3 = 120 shows 预支付120元.
            tvPay.setText("预支付" + (int) (Double.parseDouble(mPrice) * preAmountRate * Double.parseDouble(mPlayers)) + "元");
        } else {
            setAllMoneyTips(tvContent);
            tvPay.setText("支付" + (int) (Double.parseDouble(mPrice) * Double.parseDouble(mPlayers)) + "元");
        }


        builder.setContentView(contentView);
        builder.setGravity(Gravity.CENTER);


        tvPay.setOnClickListener(v -> {

            // The dialog closes before the balance arrives, so a later recharge or time prompt
            // opens on its own.
            getBalanceInfo();

            dialog.dismiss();
        });

        tvClose.setOnClickListener(v -> {
            // Guarded because dialog may already be null or dismissed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();


    }


    /**
     * The extra keys must match those read in initView and updateView. A positive requestCode
     * needs an Activity context, because of the cast.
     */
    public static void openActivity(Context context, AboutHairMain entity,
                                    int activityType, String serviceId, String brokerStatus,
                                    int requestCode) {
        Intent intent = new Intent(context, TypeDetailsActivity.class);
        intent.putExtra("entity", entity);
        intent.putExtra("activityType", activityType);
        intent.putExtra("service_id", serviceId);
        intent.putExtra("brokerStatus", brokerStatus);
        if (requestCode > 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 获取请求结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
        // Request code 1 is the address screen; a result code of 1 means a place was chosen.
        if (requestCode == 1) {
            if (resultCode == 1) {//服务地点
                // The place name is shown, and the location string is kept for the price lookup
                // and for submission.
                BusinessListData mEntity = (BusinessListData) mIntent.getSerializableExtra("info");
                typeShowAddress.setText(mEntity.getName());
                mAddress = mIntent.getStringExtra("address");
                // Prices are per city, so a new address clears the chosen price.
                mPrice = "0";
                typeShowMoney.setText("");

                arrowNextPosition = 2;
                doTransAnimator((arrowCurrentPosition > 0 ? step : aboveStep) * (arrowNextPosition - arrowCurrentPosition));
                arrowCurrentPosition = 2;
            }
        } else if (requestCode == 1003 && resultCode == 2001 && mIntent != null) {//分类选择
            // Request 1003 comes from the category row's AllCategoryActivity, which answers with
            // result 2001.
            mAboutHairMain = (AboutHairMain) mIntent.getSerializableExtra("entity");
            arrowNextPosition = 1;
            doTransAnimator((arrowCurrentPosition > 0 ? step : aboveStep) * (arrowNextPosition - arrowCurrentPosition));
            arrowCurrentPosition = 1;
            // Restores the title color that shakeAnimation may have turned red.
            typeDetailsTitle.setTextColor(Color.parseColor("#000000"));
            //更新分类选择
            updateView();
        }
    }

    /**
     * @param item 1：服务地点   2：约拍时间  3：人数要求   4：心意价 5:立即预约
     */
    private boolean shakeAnimation(int item) {
        // Walks the steps in order and shakes the first missing one with a red hint, returning
        // true. It returns false when that step is the item being asked about, or when all steps
        // are complete.
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        // A missing category blocks every item; the title turns red and shakes.
        if (mAboutHairMain == null) {

            typeDetailsTitle.setTextColor(Color.parseColor("#ff0000"));
            typeDetailsTitle.startAnimation(shake);
            return true;
        } else if (TextUtils.isEmpty(typeShowAddress.getText().toString().trim())) {

            // Example: with an address set and no time, tapping the requirement row shakes the
            // time row and returns true, while tapping the time row returns false so its dialog
            // opens.
            if (item == 1) {
                return false;
            }
            typeShowAddress.setHintTextColor(Color.parseColor("#ff0000"));
            typeShowAddress.startAnimation(shake);
            return true;
        } else if (TextUtils.isEmpty(mPlaytime)) {

            if (item == 2) {
                return false;
            }
            typeShowTime.setHintTextColor(Color.parseColor("#ff0000"));
            typeShowTime.startAnimation(shake);
            return true;
        } else if (TextUtils.isEmpty(typeShowAsk.getText().toString().trim())) {

            if (item == 3) {
                return false;
            }
            typeShowAsk.setHintTextColor(Color.parseColor("#ff0000"));
            typeShowAsk.startAnimation(shake);
            return true;
        } else if (mPrice.equals("0")) {

            if (item == 4) {
                return false;
            }
            typeShowMoney.setHintTextColor(Color.parseColor("#ff0000"));
            typeShowMoney.startAnimation(shake);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 服务地点的心意价
     */
    private void getCityPriceList() {
        // The city id comes from mAddress, so no lookup is possible without a chosen place.
        if (TextUtils.isEmpty(mAddress)) {
            showToastMsgShort("确认是否打开定位");
            return;
        }
        // The part before the first "||" is sent as the city id.
        String[] values = mAddress.split("\\|\\|");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operate", "appointmentprice");
        params.put("category_id", mAboutHairMain.getCate_id());
        params.put("city_id", values[0]);

        RequestParams requestParms = new RequestParams("https://api.service.example/1.0/index.php");

        requestParms.addHeader("Authorization", getHenderFile(Util.encryptionString(params), AppSPUtils.getUserToken(TypeDetailsActivity.this), 0));

        requestParms.addBodyParameter("operate", "appointmentprice");
        requestParms.addBodyParameter("category_id", mAboutHairMain.getCate_id());
        // Shown before the post and hidden in onFinished; network errors end silently.
        showProgressBar("加载中...");
        requestParms.addBodyParameter("city_id", values[0]);
        x.http().post(requestParms, new org.xutils.common.Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("获取当前城市约单价格:" + result);
                try {
                    JSONObject mJson = new JSONObject(result);
                    // A body of "[]" means the city has no prices, so no dialog is opened.
                    if (mJson.getInt("code") == 0 && !mJson.getString("body").equals("[]")) {
                        JSONObject mJsonBody = new JSONObject(mJson.getString("body"));
                        preAmountRate = mJsonBody.getDouble("pre_amount_rate");

                        String priceList = mJsonBody.getString("unit_price");

                        Gson gson = new Gson();

                        // unit_price is a JSON array of integers parsed with Gson; a null result
                        // leaves the old list and opens no dialog.
                        List<Integer> datas = gson.fromJson(priceList, new TypeToken<List<Integer>>() {
                        }.getType());
                        if (datas != null) {
                            mPriceList.clear();
                            mPriceList.addAll(datas);
                            dialogSelectMoney();
                        }

                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onFinished() {
                hideProgressBar();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }
        });
    }


    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
    private void balanceInfo(BalanceInfoEntity entity) {
        // The balance minus the order amount decides the next step; balance "50" against an amount
        // of "80" gives −30, which leads to recharge.
        accountRMB = entity.getCurrentrmb();
        String fistCostMoney = Util.doubleToString(Double.parseDouble(accountRMB) - Double.parseDouble(earnestMoney));
        LogUtils.i("余额:" + accountRMB + ", 约单消费：" + earnestMoney + ", 差值：" + fistCostMoney);
        // A non-negative result continues to the time prompt and then the launch; otherwise
        // recharge opens with mode 1 for deposit or 6 for full payment.
        if (Float.parseFloat(fistCostMoney) >= 0) {
            showTimeTipDialog();
        } else {
            RechargeDialogActivity.openActivity(this, "1", isPayPercent ? 1 : 6);
        }
    }

    /**
     * 设置tips
     */

    protected void setTips() {

        // The bottom tip appears only in deposit mode.
        if (!isPayPercent) {
            tips.setVisibility(View.GONE);
        } else {
            String yue = Util.getPromptTips(this, "categroy_front_price");
            String invite = Util.getPromptTips(this, "invite_offline_bottom");
            if (!TextUtils.isEmpty(yue)) {

                // Invites swap in their own text, but only when the booking text is non-empty.
                if (activityType == 1) {
                    yue = invite;
                }

                // 首字符重复一次，作为警告图标的占位
                String changedText = yue.charAt(0) + yue;
                // Index 0 is a duplicate of the first character, so the image span covers it and
                // the real text stays whole.
                SpannableString spannableString = new SpannableString(changedText);
                Drawable warning = getResources().getDrawable(R.drawable.warning);
                // The warning icon is drawn at a fixed 35×35 pixels.
                warning.setBounds(0, 0, 35, 35);
                MyImageSpan myImageSpan = new MyImageSpan(warning);
                spannableString.setSpan(myImageSpan, 0, 1, ImageSpan.ALIGN_BASELINE);
                tips.setText(spannableString);
            }
        }
    }

    /**
     * Reads the prompt configuration JSON stored in preferences and returns the string list under
     * the given key.
     */
    private List<String> getPromptTips(String keys) {
        Gson gson = new Gson();
        try {
            // A missing key or malformed JSON throws JSONException, which ends in a null return;
            // callers check for null and for the list size.
            JSONObject jsonObject = new JSONObject(AppSPUtils.getPromptNotify(this));
            return gson.fromJson(jsonObject.getString(keys), new TypeToken<List<String>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
