/*
 * Drives phone-number login in two modes, SMS code (loginType "1") and password ("2"), plus a
 * WeChat authorization shortcut. Three text watchers and the two mode-switch methods keep one
 * validity flag each for phone, code and password, and they enable the next button only when the
 * phone flag and the active mode's flag are both set. Requesting a code starts a 60-second
 * countdown and stores the tran_id the server returns. That id goes to userLogin together with the
 * MD5 of the password. The login result comes back as an EventMsg in onEventMainThread, which
 * stores the token and routes to info completion or user init.
 */
package com.mellafen.android.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.mellafen.android.R;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.LoginEntity;
import com.mellafen.android.entity.MyClickableSpan;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.CountdownTimer1;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.etPhoneNumber)
    private EditText etPhoneNumber;

    @ViewInject(R.id.etVcodePwd)
    private EditText etVcodePwd;

    @ViewInject(R.id.ivOtherLogin)
    private ImageView ivOtherLogin;

    @ViewInject(R.id.switchVcodeLogin)
    private TextView switchVcodeLogin;

    @ViewInject(R.id.switchPswLogin)
    private TextView switchPswLogin;

    @ViewInject(R.id.nextBtn)
    private ImageView nextBtn;

    @ViewInject(R.id.serviceAgreement)
    private TextView serviceAgreement;

    @ViewInject(R.id.closeActivity)
    private ImageView closeActivity;

    @ViewInject(R.id.forgetPsw)
    private TextView forgetPsw;

    @ViewInject(R.id.etPsw)
    private EditText etPsw;

    @ViewInject(R.id.wxLogin)
    private ImageView wxLogin;

    @ViewInject(R.id.tvQuickTitle)
    private TextView tvQuickTitle;

    @ViewInject(R.id.tvGetVcode)
    private TextView tvGetVcode;

    @ViewInject(R.id.llPassword)
    private LinearLayout llPassword;

    @ViewInject(R.id.llVCode)
    private LinearLayout llVCode;

    /**
     * Phone is valid when the field holds exactly 11 characters, or when a stored phone was
     * prefilled in initView. The code is valid at exactly 6 characters.
     */
    private  boolean isPhoneCheck = false;
    private  boolean isVCodeCheck = false;

    /**
     * Password is valid for a length of 6 to 18 inclusive. Each mode switch forces the flag of the
     * mode being left to true.
     */
    private boolean isPwdCheck = false;


    /**
     * Built in initData and bound to tvGetVcode, so it must exist before getVCode can be clicked.
     */
    private CountdownTimer1 mCountdownTimer;

    private int clickCount = 0;

    //1 验证码登陆  2 密码登陆默认1
    private String loginType = "1";
    /**
     * Created in initData and used only by wxLogin.
     */
    private IWXAPI wxApi;

    /**
     * Empty until a code request succeeds. Every login call sends it, in password mode too.
     */
    private String tranId = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Light status-bar text, and the bar does not resize the layout for the keyboard.
        mImmersionBar = ImmersionBar.with(this)
                .statusBarDarkFont(false, 0f)
                .keyboardEnable(false);
        mImmersionBar.init();
    }

    @Override
    protected int getContentViewId() {
        // requestFeature fails once content has been added, so this relies on getContentViewId
        // being called before the layout is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {

        // Sizes the window to full width and wrapped height, centred, so the login form shows as a
        // floating panel.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        // The stored number is set directly and the phone flag is forced to true without the
        // 11-character check. The cursor is placed after the last digit.
        if(!TextUtils.isEmpty(AppSPUtils.getUserPhone(this))){
            etPhoneNumber.setText(AppSPUtils.getUserPhone(this));
            etPhoneNumber.setSelection(AppSPUtils.getUserPhone(this).length());
            isPhoneCheck = true;
        }
        toastHideByKeyBoardHW();
    }

    /**
     * EMUI 且 API 27 及以上时，密码框改为文本输入并以密码样式显示。
     */
    private void toastHideByKeyBoardHW() {
        // TYPE_CLASS_TEXT drops the password input variation, so the PasswordTransformationMethod
        // set next is what keeps the characters masked.
        if(Util.isEMUI() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
            etPsw.setInputType(EditorInfo.TYPE_CLASS_TEXT);
            etPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    protected void initData() {
        wxApi = WXAPIFactory.createWXAPI(LoginActivity.this, "YOUR_WECHAT_APP_ID", false);
        // 1000 * 60 = 60,000 ms in total, ticking every 1000 ms, which gives 60 ticks shown on
        // tvGetVcode.
        mCountdownTimer = new CountdownTimer1(1000 * 60, 1000, tvGetVcode);
        // Starts disabled. Only the watchers and the mode switches make it clickable.
        nextBtn.setClickable(false);
    }

    @Override
    protected void initListener() {

        String agreement = serviceAgreement.getText().toString();
        SpannableString spannableString = new SpannableString(agreement);
        UnderlineSpan propUnderlineSpan = new UnderlineSpan();
        UnderlineSpan propUnderlineSpan2 = new UnderlineSpan();

        ForegroundColorSpan propForegroungColorSpan = new ForegroundColorSpan(Color.parseColor("#3890FC"));
        ForegroundColorSpan propForegroungColorSpan2 = new ForegroundColorSpan(Color.parseColor("#3890FC"));

        MyClickableSpan clickableSpan1 = new MyClickableSpan("http://www.service.example/user_agreement.html", 5);
        MyClickableSpan clickableSpan2 = new MyClickableSpan("http://service.example/ysbhinfo.html", 1);

        // The span offsets are fixed indices into the agreement string: characters 8 to 16 form
        // the first link and 18 to the end form the second. If the string resource is changed, the
        // links shift, and text shorter than 17 characters makes setSpan throw.
        spannableString.setSpan(clickableSpan1, 8, 17, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan2, 18, agreement.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(propUnderlineSpan, 8, 17, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(propUnderlineSpan2, 18, agreement.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(propForegroungColorSpan, 8, 17, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(propForegroungColorSpan2, 18, agreement.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        serviceAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        serviceAgreement.setText(spannableString);

        tvGetVcode.setOnClickListener(this);
        wxLogin.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        switchPswLogin.setOnClickListener(this);
        switchVcodeLogin.setOnClickListener(this);
        serviceAgreement.setOnClickListener(this);
        closeActivity.setOnClickListener(this);
        forgetPsw.setOnClickListener(this);

        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only the length is checked, not the digits. At 11 characters the button is
                // enabled only if the active mode's flag is already set; for example, in mode "2"
                // with a 6-character password, typing the 11th digit enables it. Any other length
                // disables the button.
                if (s.toString().length() == 11) {
                    isPhoneCheck = true;
                    if(("1".equals(loginType) && isVCodeCheck) || ("2".equals(loginType) && isPwdCheck)){
                        nextBtn.setImageResource(R.drawable.next_check);
                        nextBtn.setClickable(true);
                    }
                } else {
                    nextBtn.setImageResource(R.drawable.next_uncheck);
                    nextBtn.setClickable(false);
                    isPhoneCheck = false;
                }
            }
        });

        etVcodePwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly 6 characters sets the flag. loginType is not checked because this field
                // only matters in code mode.
                if (s.toString().length() == 6) {
                    isVCodeCheck = true;
                    if (isPhoneCheck) {
                        nextBtn.setImageResource(R.drawable.next_check);
                        nextBtn.setClickable(true);
                    }
                } else {
                    isVCodeCheck = false;
                    nextBtn.setImageResource(R.drawable.next_uncheck);
                    nextBtn.setClickable(false);
                }
            }
        });

        etPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String psw = s.toString();
                // The range is inclusive. For example, 5 characters disables the button, 6 or 18
                // enables it (given a valid phone), and 19 disables it again.
                if (psw.length() < 6 || psw.length() > 18) {
                    isPwdCheck = false;
                    nextBtn.setImageResource(R.drawable.next_uncheck);
                    nextBtn.setClickable(false);
                } else {
                    isPwdCheck = true;
                    if (isPhoneCheck) {
                        nextBtn.setImageResource(R.drawable.next_check);
                        nextBtn.setClickable(true);
                    }
                }
            }
        });
    }

    // 连续点击三次后填入测试账号
    private void onTestAccountOneClick(View v) {
        clickCount++;
        if (clickCount == 3) {
            etPhoneNumber.setText("13800000001");
            etPsw.setText("YOUR_TEST_PASSWORD");
        }
    }

    // 连续点击三次后填入测试账号
    private void onTestAccountTwoClick(View v) {
        clickCount++;
        if (clickCount == 3) {
            etPhoneNumber.setText("13800000002");
            etPsw.setText("YOUR_TEST_PASSWORD");
        }
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Util.hideInput(this);
    }

    @Override
    public void onClick(View v) {
        // A click is acted on only when Util.isClickAllowed returns true; any other tap is dropped
        // silently.
        if (Util.isClickAllowed()) {
            switch (v.getId()) {
                // Taps on the agreement links are handled by their spans, so the view-level click
                // does nothing.
                case R.id.serviceAgreement:
                    break;
                case R.id.forgetPsw:
                    forgetPsw();
                    break;

                case R.id.closeActivity:
                    finish();
                    break;

                case R.id.wxLogin:
                    wxLogin();
                    break;

                case R.id.tvGetVcode:
                    getVCode();
                    break;
                case R.id.nextBtn:
                    // With no device id, no login is sent now. The device is registered with
                    // RE_LOGIN set, and a later RELOGIN message makes onEventMainThread repeat the
                    // same userLogin call.
                    if(!TextUtils.isEmpty(Util.DEVICE_ID)){
                        // All three fields are sent whatever the mode, and the server is expected
                        // to pick by loginType. The password is the MD5 of its trimmed text,
                        // computed even when it is empty.
                        CommonNetworkUtils.getInstance().userLogin(LoginActivity.this,
                                loginType,
                                etPhoneNumber.getText().toString().trim(),
                                etVcodePwd.getText().toString().trim(),
                                Util.md5(etPsw.getText().toString().trim()),
                                tranId,"");
                    }else {
                        Util.RE_LOGIN = true;
                        Util.registerEquipment(this);
                    }

                    break;
                case R.id.switchPswLogin:
                    switchPswLogin();
                    break;
                case R.id.switchVcodeLogin:
                    switchVcodeLogin();
                    break;
            }
        }
    }

    private void forgetPsw() {
        // Passes the current phone text and mode 1, then closes this screen.
        ForgetPwdActivity.startActivity(this,etPhoneNumber.getText().toString(),1);
        finish();
    }

    private void wxLogin() {
        // Registers the app id before each request. Scope snsapi_userinfo asks for profile access.
        // The activity finishes right after sending, so the authorization result is handled
        // outside this class.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        //应用的作用域，获取个人信息
        req.scope = "snsapi_userinfo";
        req.state = "NewFace";
        wxApi.sendReq(req);
        finish();
    }

    /**
     * 验证码登陆视图平移动画
     * @param res 动画描述文件id
     * @param modus 区分回弹和窗口显示 1平移显示窗口 2回弹
     */
    private void animTranslate(int res,final int modus) {
        // The listener is attached right after startAnimation, on the same thread before the
        // animation's first frame, so onAnimationEnd still fires.
        Animation anim = AnimationUtils.loadAnimation(this, res);
        llVCode.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only modus 1 changes visibility. With modus 2 the outgoing view stays VISIBLE
                // until the other view's modus-1 animation ends and hides it.
                if(modus == 1){
                    // 显示验证码视图
                    llVCode.setVisibility(View.VISIBLE);
                    // 隐藏密码登陆视图
                    llPassword.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * 密码登陆视图平移动画
     * @param res 动画描述文件id
     * @param modus 区分回弹和窗口显示 1平移显示窗口 2回弹
     */
    private void animTranslate2(int res,final int modus) {
        Animation anim = AnimationUtils.loadAnimation(this, res);
        llPassword.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The mirror of animTranslate: the password panel is shown and the code panel
                // hidden when its modus-1 animation ends.
                if(modus == 1){
                    // 显示密码登陆视图
                    llPassword.setVisibility(View.VISIBLE);
                    // 隐藏验证码视图
                    llVCode.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void switchPswLogin() {
        // The code flag is forced to true on leaving code mode. The password flag is recomputed
        // from the current text because watchers only fire on edits, so the button reflects text
        // typed earlier.
        isVCodeCheck = true;
        int pswLength = etPsw.getText().toString().length();
        isPwdCheck = pswLength >= 6 && pswLength <= 18;
        if(isPhoneCheck && isPwdCheck){
            nextBtn.setClickable(true);
            nextBtn.setImageResource(R.drawable.next_check);
        }else {
            nextBtn.setClickable(false);
            nextBtn.setImageResource(R.drawable.next_uncheck);
        }
        loginType = "2";
        // Both panels are made visible so both animations can play. The end of the password
        // panel's modus-1 animation then hides llVCode.
        llVCode.setVisibility(View.VISIBLE);
        llPassword.setVisibility(View.VISIBLE);
        animTranslate(R.anim.main_show_text4,2);
        animTranslate2(R.anim.main_show_text3,1);

    }

    private void switchVcodeLogin() {
        // The mirror of switchPswLogin. The password flag is forced to true, and the code flag is
        // recomputed from the current length (exactly 6).
        isPwdCheck = true;
        isVCodeCheck = etVcodePwd.getText().toString().length() == 6;
        if(isPhoneCheck && isVCodeCheck){
            nextBtn.setClickable(true);
            nextBtn.setImageResource(R.drawable.next_check);
        }else {
            nextBtn.setClickable(false);
            nextBtn.setImageResource(R.drawable.next_uncheck);
        }
        loginType = "1";
        // Both panels are shown for the animations. The end of llVCode's modus-1 animation hides
        // llPassword.
        llVCode.setVisibility(View.VISIBLE);
        llPassword.setVisibility(View.VISIBLE);
        animTranslate(R.anim.main_show_text2,1);
        animTranslate2(R.anim.main_show_text1,2);
    }


    private void getVCode() {
        String phoneNo = etPhoneNumber.getText().toString();

        // The network is checked before the phone, so with no network the user never sees the
        // phone-format message.
        if (!Util.isNetworkAvailable(this)) {
            showToastMsgLong("没有网络");
            return;
        }
        if (TextUtils.isEmpty(phoneNo) || phoneNo.length() != 11) {
            showToastMsgShort("请检查手机号填写是否正确");
            return;
        }
        // The button is disabled and the countdown started before the request is sent, so a failed
        // request still leaves the countdown running.
        tvGetVcode.setClickable(false);

        mCountdownTimer.start();

        getBasesms();
    }

    private void getBasesms() {
        String phoneNo = etPhoneNumber.getText().toString();

        // These three pairs feed the Authorization header through encryptionString and
        // getHenderFile. The same pairs are also sent as body parameters, so the two sets must be
        // changed together.
        Map<String,String> paramsMap = new LinkedHashMap<String,String>();
        paramsMap.put("operate","basesms");
        paramsMap.put("phone", phoneNo);
        paramsMap.put("type", "100");

        RequestParams engine = new RequestParams("https://api.service.example/1.0/index.php");

        engine.addHeader("Authorization",  getHenderFile(Util.encryptionString(paramsMap),"",0));
        engine.addBodyParameter("operate", "basesms");
        engine.addBodyParameter("phone", phoneNo);
        engine.addBodyParameter("type", "100");

        x.http().get(engine, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.i("登陆获取验证码:"+result);
                try {
                    JSONObject response = new JSONObject(result);

                    // Code 0 means success, and "body" is itself a JSON string that holds tran_id.
                    // Code 102 re-registers the device and asks the user to retry. Any other code
                    // is turned into a message by ErrorCodeHandle. A missing key or malformed JSON
                    // ends in the generic data-error toast.
                    if (response.getInt("code") == 0) {
                        JSONObject obj = new JSONObject(response.getString("body"));
                        tranId = obj.getString("tran_id");
                        showToastMsgLong("验证码已发送，请注意查看");
                    }else if (response.getInt("code") == 102) {
                        Util.registerEquipment(LoginActivity.this);
                        showToastMsgLong("数据异常，请稍后重试");
                    }else{
                        String errMsg = ErrorCodeHandle.getInstance().init(response.getInt("code"));
                        showToastMsgLong(errMsg);

                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A transport failure only shows a toast; the countdown keeps running and tranId
                // is unchanged.
                showToastMsgLong("获取验证码失败，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onEventMainThread(EventMsg msg) {
        // USER_LOGIN carries a LoginEntity; a null payload is ignored.
        if ("USER_LOGIN".equals(msg.getMsg())) {
            LoginEntity result = (LoginEntity) msg.getObj();
            if (result != null) {
                setLoginResult(result);
            }
        }else if("RELOGIN".equals(msg.getMsg())) {
            // Repeats exactly the call made by nextBtn, using the field values current when the
            // message arrives.
            CommonNetworkUtils.getInstance().userLogin(LoginActivity.this,
                    loginType,
                    etPhoneNumber.getText().toString().trim(),
                    etVcodePwd.getText().toString().trim(),
                    Util.md5(etPsw.getText().toString().trim()), tranId,"");
        }
    }

    /**
     * Records the sign-in with analytics under the phone, stores the token and sets the
     * frozen-account flag to false. It then opens InfoCompleteActivity with the token and default
     * nickname if the profile is incomplete, or calls userInit otherwise. In both cases it hides
     * the keyboard and finishes.
     */
    private void setLoginResult(LoginEntity result) {
        MobclickAgent.onProfileSignIn(etPhoneNumber.getText().toString().trim());
        String userToken = result.getUser_token();
        AppSPUtils.put(this,"USER_TOKEN", userToken);
        AppSPUtils.put(this,"forzen_user_account", false);
        LogUtils.i("userToken saved");
        if (!result.getIs_info_integrated()) {
            Intent intent = new Intent(this, InfoCompleteActivity.class);
            intent.putExtra("userToken", userToken);
            intent.putExtra("defNickname",result.getDef_nickname());
            startActivity(intent);
        } else {
            //获取用户基础信息
            CommonNetworkUtils.getInstance().userInit(this);
        }
        Util.hideInput(this);
        this.finish();
    }
}
