/*
 * Runs the SMS-code login screen: the user enters a phone number, requests a code, then logs in
 * with that number and code. A successful code request stores the server's tran_id in tranId, and
 * the later login request sends it back. A successful login saves userToken to
 * App.sharedPreferences, then opens InformationSupActivity when the profile is incomplete or loads
 * user info through getData, and calls addFriends in both cases. Each request builds its
 * Authorization header from the same ordered fields it sends; getData and addFriends also pass the
 * saved token to getHenderFile.
 */
package com.mellafen.android.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.app.App;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.CountdownTimer;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Every tap goes through onClick. The login and get-code buttons read the same phone field but
 * check it differently: login needs exactly 11 characters after trimming, while get-code needs
 * Util.isMobileNO to accept it.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mLoginPhone, mLoginPhoneCode;
    private Button mLoginBtnGetCode; //获取验证码
    private TextView mLoginBtnLogin, loginPasswordBtn, mLoginProtocol;//登录
    /**
     * Stays empty until a code request succeeds, and login sends whatever is here. A login with no
     * earlier successful code request therefore sends an empty tran_id, and each successful code
     * request overwrites the value.
     */
    private String tranId = "";
    /**
     * Starts true, so the agreement counts as accepted until the user taps the checkbox. Each tap
     * flips the flag and swaps the checkbox image.
     */
    private boolean ifAgreeProtocol = true;
    private CountdownTimer mCountdownTimer;  //倒计时
    private ImageView loginUserAgreementBtn;  //用户协议

    /**
     * Anchor for every Util.showSnackbar message on this screen, including messages raised from
     * the network callbacks.
     */
    private CoordinatorLayout topSnackbar;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The page name here matches the one in onPause, so the analytics calls mark the start and
        // the end of the same page.
        MobclickAgent.onPageStart("短信登录页");
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("短信登录页");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        init("登 录",true);
        // ADJUST_RESIZE resizes the window while the keyboard is up instead of leaving it full
        // height.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//弹出键盘
        mLoginPhone = (EditText) findView(R.id.login_phone);
        mLoginPhoneCode = (EditText) findView(R.id.login_phone_code);
        mLoginProtocol = (TextView) findView(R.id.login_protocol);
        mLoginBtnLogin = (TextView) findView(R.id.login_btn_login);
        mLoginBtnGetCode = (Button) findView(R.id.login_btn_get_code);
        loginUserAgreementBtn = (ImageView) findView(R.id.login_user_agreement_btn);
        loginPasswordBtn = (TextView) findView(R.id.login_password_btn);
        topSnackbar = (CoordinatorLayout) findView(R.id.top_snackbar);

        mCountdownTimer = new CountdownTimer(60000, 1000, mLoginBtnGetCode);  //倒计时60秒
        // A non-empty "phone" extra fills the phone field in advance. A missing or empty extra
        // leaves the field blank.
        String sPhoneNumber = getIntent().getStringExtra("phone");      //获取手机号码
        if (!TextUtils.isEmpty(sPhoneNumber)) {
            mLoginPhone.setText(sPhoneNumber);
        }

    }

    @Override
    protected void initData() {


    }

    @Override
    protected void initListener() {
        mLoginBtnLogin.setOnClickListener(this);
        mLoginBtnGetCode.setOnClickListener(this);
        loginUserAgreementBtn.setOnClickListener(this);
        loginPasswordBtn.setOnClickListener(this);
        mLoginProtocol.setOnClickListener(this);

        mLoginPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable editable) {   //当输入大于等于11位时，自动跳转至验证码输入框
                // This runs after every edit, so each keystroke while the text is 11 or more
                // characters long moves focus to the code field again.
                if (editable.toString().length() >= 11) {
                    mLoginPhoneCode.requestFocus();
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        //权限申请
        RxPermissions rxPermission = new RxPermissions(this);
        // This runs on every onStart, so coming back to the screen asks again. A denial only sends
        // the user toward app settings through openAppDetails and does not block login.
        rxPermission.request(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(granted -> {
                    if (!granted) {
                        openAppDetails("定位权限未开启，请到设置中打开定位权限");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Taps are handled only when Util.isClickAllowed() returns true; otherwise they are dropped.
        if (Util.isClickAllowed()) {
            switch (v.getId()) {
                case R.id.login_btn_login:           //登录
                    // The keyboard is hidden first; getCurrentFocus returns null when no view
                    // holds focus, and then nothing is hidden.
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // Both values are trimmed, so spaces around them neither count toward the
                    // 11-character rule nor reach the server.
                    final String phone = mLoginPhone.getText().toString().trim();
                    final String code = mLoginPhoneCode.getText().toString().trim();
                    // The checks run in this order and stop at the first failure: empty phone,
                    // length not 11, empty code, agreement unchecked, no network. For example, a
                    // 10-digit number stops at the length check even when the code is also empty.
                    if (TextUtils.isEmpty(phone)) {
                        Util.showSnackbar(topSnackbar,"手机号不能为空");
                        return;
                    } else if (phone.length() != 11) {
                        Util.showSnackbar(topSnackbar,"手机号不合法");
                        return;
                    }
                    if (TextUtils.isEmpty(code)) {
                        Util.showSnackbar(topSnackbar,"验证码不能为空");
                        return;
                    } else if (!ifAgreeProtocol) {
                        Util.showSnackbar(topSnackbar,"请先同意用户协议");
                        return;
                    } else if (!Util.isNetworkAvailable(this)) {
                        Util.showSnackbar(topSnackbar,"没有网络");
                        return;
                    }
                    // The progress bar stays up until onFinished below, which clears it after the
                    // request ends in success or error.
                    showProgressBar("登录中...");
                    // LinkedHashMap keeps insertion order, so encryptionString sees the same six
                    // fields in the same order as the parameters added below. The token argument
                    // is empty because no token exists before login.
                    Map<String, String> map = new LinkedHashMap<>();
                    map.put("operate", "userlogin");
                    map.put("phone", phone);
                    map.put("login_code", code);
                    map.put("tran_id", tranId);
                    map.put("login_type", "1");
                    map.put("device_id", Util.DEVICE_ID);
                    RequestParams params = new RequestParams(Util.URL);
                    params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), "", 0));
                    params.addParameter("operate", "userlogin");
                    params.addParameter("phone", phone);
                    params.addParameter("login_code", code);
                    params.addParameter("tran_id", tranId);
                    params.addParameter("login_type", "1");
                    params.addParameter("device_id", Util.DEVICE_ID);

                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @SuppressLint("CommitPrefEdits")
                        @Override
                        public void onSuccess(String result) {
                            JSONObject object;
                            try {
                                object = new JSONObject(result);
                                // Code 0 means success. Code 102 runs ofRegisteredplant and shows
                                // a retry message, and ErrorCodeHandle turns any other code into
                                // the message text.
                                if (object.getInt("code") == 0) {
                                    MobclickAgent.onProfileSignIn(phone);  //登录成功埋点
                                    // The body arrives as a JSON string, so it is parsed a second
                                    // time. If is_info_integrated is missing, the JSONException
                                    // comes after userToken has already been saved.
                                    JSONObject object1 = new JSONObject(object.getString("body"));
                                    App.editor = App.sharedPreferences.edit();
                                    App.editor.putString("userToken", object1.getString("user_token"));
                                    // apply updates the in-memory preferences at once, so getData
                                    // and addFriends below can read the new userToken before the
                                    // write reaches disk.
                                    App.editor.apply();
                                    boolean isInfoIntegrated = object1.getBoolean("is_info_integrated");
                                    if (!isInfoIntegrated) {//false代未通过
                                        Intent intent = new Intent(LoginActivity.this, InformationSupActivity.class);
                                        intent.putExtra("userToken", object1.getString("user_token"));
                                        intent.putExtra("defNickname", object1.getString("def_nickname"));
                                        // This uses request code 0. onActivityResult closes this
                                        // screen on result code 0 and does not look at the request
                                        // code.
                                        openReenterActivityByIntent(intent, 0);
                                    } else {//true代表通过
                                        // When the profile is already complete, getData fetches
                                        // the user info and closes this screen if that request
                                        // succeeds.
                                        getData();
                                    }
                                    // This runs on every successful login, whether or not the
                                    // profile is complete, and alongside getData. Its response is
                                    // only logged.
                                    addFriends();
                                } else if (object.getInt("code") == 102) {
                                    ofRegisteredplant();
                                    Util.showSnackbar(topSnackbar,"数据异常，请稍后重试");
                                } else {
                                    Util.showSnackbar(topSnackbar,ErrorCodeHandle.getInstance().init(object.getInt("code")));

                                }
                            } catch (JSONException e) {
                                // Malformed JSON shows a long toast here, while the other failures
                                // on this path show a snackbar.
                                showToastMsgLong("数据异常");
                            }

                        }
                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // Only HttpException details are logged. Every failure shows the user
                            // a message.
                            if (ex instanceof HttpException) { // 网络错误
                                HttpException httpEx = (HttpException) ex;
                                int responseCode = httpEx.getCode();
                                String responseMsg = httpEx.getMessage();
                                String errorResult = httpEx.getResult();
                                Log.i("NewFace", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                            }
                            Util.showSnackbar(topSnackbar,"登录失败，请稍后重试");
                        }
                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }
                        @Override
                        public void onFinished() {
                            hideProgressBar();
                        }
                    });
                    break;
                case R.id.login_btn_get_code:         //获取验证码
                    String phone1 = mLoginPhone.getText().toString().trim();
                    // The checks follow the same order as login, but Util.isMobileNO decides
                    // validity instead of a length test, and the agreement is not checked.
                    if (TextUtils.isEmpty(phone1)) {
                        Util.showSnackbar(topSnackbar,"手机号不能为空");
                        return;
                    } else if (!Util.isMobileNO(phone1)) {
                        Util.showSnackbar(topSnackbar,"手机号不合法");
                        return;
                    } else if (!Util.isNetworkAvailable(this)) {
                        Util.showSnackbar(topSnackbar,"没有网络");
                        return;
                    }
                    // The countdown and the unclickable state start before the request is sent. No
                    // callback below undoes them, whatever the outcome.
                    mCountdownTimer.start();
                    v.setClickable(false);
                    Map<String, String> map1 = new LinkedHashMap<>();
                    map1.put("operate", "basesms");
                    map1.put("phone", phone1);
                    map1.put("type", "100");
                    Log.i("LJL", Util.encryptionString(map1));
                    RequestParams params1 = new RequestParams(Util.URL);
                    params1.addHeader("Authorization", getHenderFile(Util.encryptionString(map1), "", 0));
                    params1.addBodyParameter("operate", "basesms");
                    params1.addBodyParameter("phone", phone1);
                    params1.addBodyParameter("type", "100");
                    x.http().get(params1, new Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            Log.i("LJL", result);
                            JSONObject object;
                            try {
                                object = new JSONObject(result);
                                if (object.getInt("code") == 0) {
                                    JSONObject object2 = new JSONObject(object.getString("body"));
                                    // Saved for the next login request; a later successful code
                                    // request replaces it.
                                    tranId = object2.getString("tran_id");
                                    Util.showSnackbar(topSnackbar,"验证码已发送，请注意查看");
                                } else if (object.getInt("code") == 102) {
                                    ofRegisteredplant();
                                    Util.showSnackbar(topSnackbar,"数据异常，请稍后重试");
                                } else {
                                    Util.showSnackbar(topSnackbar,ErrorCodeHandle.getInstance().init(object.getInt("code")));
                                }
                            } catch (JSONException e) {
                                // A parse error on this path shows a snackbar, where the login
                                // path shows a toast.
                                Util.showSnackbar(topSnackbar,"数据异常");
                            }
                        }
                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            if (ex instanceof HttpException) { // 网络错误
                                HttpException httpEx = (HttpException) ex;
                                int responseCode = httpEx.getCode();
                                String responseMsg = httpEx.getMessage();
                                String errorResult = httpEx.getResult();
                                Log.i("LJL", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                            }
                        }
                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }
                        @Override
                        public void onFinished() {

                        }
                    });
                    break;
                case R.id.login_user_agreement_btn:         //登录与用户协议逻辑
                    // Flips the agreement flag and swaps the image: a checked box becomes
                    // login_agreement_check, and an unchecked one becomes login_agreement_checked.
                    if (ifAgreeProtocol) {
                        loginUserAgreementBtn.setImageResource(R.drawable.login_agreement_check);
                        ifAgreeProtocol = false;
                    } else {
                        ifAgreeProtocol = true;
                        loginUserAgreementBtn.setImageResource(R.drawable.login_agreement_checked);
                    }
                    break;
                case R.id.login_password_btn:       //密码登录
                    Intent intent = new Intent();
                    intent.setClass(this,PassWordLoginActivity.class);
                    // The phone is passed on only when Util.isMobileNO accepts it, and an empty
                    // string otherwise. This screen then closes, so the password screen takes its
                    // place.
                    if (Util.isMobileNO(mLoginPhone.getText().toString().trim())) {
                        intent.putExtra("phone",mLoginPhone.getText().toString().trim());
                    } else {
                        intent.putExtra("phone","");
                    }
                    openActivityByIntent(intent);
                    finish();
                    break;

                case R.id.login_protocol:       //用户协议
                    openActivity(UserAgreementActivity.class);
                    break;

            }
        }
    }


    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode. Any child that returns 0, which equals
        // Activity.RESULT_CANCELED, closes this screen; any other code leaves it open.
        switch (resultCode) {
            case 0:
                finish();
                break;

            default:
                break;
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        // This cleanup runs only when the screen is really going away, not when another activity
        // just covers it. It drops the timer, hides the keyboard and sets result 100, the value
        // LoginActivity0 and LoginActivity1 test for in onActivityResult.
        if (isFinishing()) {
            mCountdownTimer = null;
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            setResult(100);
            finish();
        }
    }

    /**
     * Loads user info with the saved token. Only code 0 stores "userinfo" and closes the screen.
     * Other codes are ignored; a parse error shows a message. In both cases the screen stays open.
     */
    private void getData() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "userinit");
        RequestParams params = new RequestParams(Util.URL);
        // Unlike the login header, this one passes the userToken saved at login. The empty default
        // applies only if no token was stored.
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), App.sharedPreferences.getString("userToken", ""), 0));
        params.addParameter("operate", "userinit");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("LJL", result);
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    if (object.getInt("code") == 0) {
                        App.editor = App.sharedPreferences.edit();
                        App.editor.putString("userinfo", object.getString("body"));
                        App.editor.apply();
                        finish();
                    }
                } catch (JSONException e) {
                    Util.showSnackbar(topSnackbar,"数据异常");
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // This message shows for every failure, HTTP or not, and only HttpException
                // details are then logged.
                Util.showSnackbar(topSnackbar,"数据异常");
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("LJL", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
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

    /**
     * Sends the addcustomservice request with the saved token. The response and any HTTP error are
     * only logged, so nothing in the login flow waits on this call or reacts to it.
     */
    private void addFriends() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "addcustomservice");
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), App.sharedPreferences.getString("userToken", ""), 0));
        params.addParameter("operate", "addcustomservice");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("LJL", "LJL添加好友" + result);
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("LJL", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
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
