/*
 * Password sign-in screen. It checks the phone, the password and the agreement toggle, then posts
 * a signed userlogin request carrying the MD5 of the password and the device id. On code 0 the
 * returned user_token is saved in App.sharedPreferences, and then addFriends and getData are
 * called; both read that token back for their Authorization header, so it has to be stored first.
 * getData saves the userinit body under userinfo and finishes the screen. The other taps open the
 * forgot-password or code-login screen, passing the phone along only when Util.isMobileNO accepts
 * it, toggle password visibility, or flip ifAgreeProtocol.
 */
package com.mellafen.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.app.App;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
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
 * 登录页面
 */

public class PassWordLoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText passwordLoginPhone;//手机号输入框
    private EditText passwordLoginPassword;//登录密码
    private TextView passwordLoginForgotPassword;//忘记密码
    private ImageView passwordLoginIsShowPassword;//是否显示密码
    private TextView passwordLoginPcodeLogin;//验证码登录
    private TextView passwordLoginSumberbtn; //登陆按钮
    private ImageView passwordLoginAgreementBtn;//用户协议选择按钮
    /**
     * Starts true, so the agreement counts as accepted until the user taps the toggle. The login
     * branch refuses to send while it is false.
     */
    private boolean ifAgreeProtocol = true; //是否同意用户协议
    /**
     * Every Util.showSnackbar message on this screen is anchored to this layout.
     */
    private CoordinatorLayout topSnackbar;//点击登录 后提示

    @Override
    protected int getContentViewId() {
        return R.layout.activity_password_login;
    }

    @Override
    protected void initView() {
        init("密码登录", true);
        passwordLoginPhone = findView(R.id.password_login_phone);
        passwordLoginPassword = findView(R.id.password_login_password);
        passwordLoginForgotPassword = findView(R.id.password_login_forgot_password);
        passwordLoginPcodeLogin = findView(R.id.password_login_pcode_login);
        passwordLoginSumberbtn = findView(R.id.password_login_sumber_btn);
        passwordLoginAgreementBtn = findView(R.id.password_login_agreement_btn);
        passwordLoginIsShowPassword = findView(R.id.password_login_is_show_password);
        topSnackbar = findView(R.id.top_snackbar);
        //接收手机号
        String phone = getIntent().getStringExtra("phone");
        // A phone passed in the Intent extra named phone pre-fills the field; a null or empty
        // extra leaves the field blank.
        if (!TextUtils.isEmpty(phone)) {
            passwordLoginPhone.setText(phone);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("密码登录");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("密码登录");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initData() {
        findView(R.id.login_protocol).setOnClickListener(view -> openActivity(UserAgreementActivity.class));
    }

    @Override
    protected void initListener() {
        passwordLoginForgotPassword.setOnClickListener(this);
        passwordLoginSumberbtn.setOnClickListener(this);
        passwordLoginPcodeLogin.setOnClickListener(this);
        passwordLoginAgreementBtn.setOnClickListener(this);
        passwordLoginIsShowPassword.setOnClickListener(this);
        passwordLoginPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once 11 or more characters are typed, focus jumps to the password field. This
                // happens again on every later edit while the length stays at 11 or more.
                if (s.toString().length() >= 11) {
                    passwordLoginPassword.requestFocus();
                }
            }
        });
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Util.isClickAllowed gates every button in this handler; a tap it rejects is dropped with
        // no feedback.
        if (Util.isClickAllowed()) {
            switch (v.getId()) {
                //忘记密码
                case R.id.password_login_forgot_password:
                    //跳转到忘记密码页面
                    Intent intent = new Intent();
                    intent.setClass(PassWordLoginActivity.this, ForgotPasswordActivity.class);
                    // The phone is forwarded only if Util.isMobileNO accepts it. Otherwise an
                    // empty string is sent, so the next screen always gets a non-null extra.
                    if (Util.isMobileNO(passwordLoginPhone.getText().toString().trim())) {
                        intent.putExtra("phone", passwordLoginPhone.getText().toString().trim());
                    } else {
                        intent.putExtra("phone", "");
                    }
                    openActivityByIntent(intent);
                    break;
                case R.id.password_login_agreement_btn://同意用户协议按钮
                    // Turning the flag off shows login_agreement_check, and turning it on shows
                    // login_agreement_checked.
                    if (ifAgreeProtocol) {
                        passwordLoginAgreementBtn.setImageResource(R.drawable.login_agreement_check);
                        ifAgreeProtocol = false;
                    } else {
                        ifAgreeProtocol = true;
                        passwordLoginAgreementBtn.setImageResource(R.drawable.login_agreement_checked);
                    }
                    break;
                case R.id.password_login_is_show_password:
                    // Visibility is decided by comparing the whole input type with text class plus
                    // password variation. Any other value, including the visible-password type set
                    // below, counts as shown and switches back to hidden.
                    if (passwordLoginPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                        passwordLoginPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        passwordLoginIsShowPassword.setImageResource(R.drawable.info_show_password);
                    } else {
                        passwordLoginPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordLoginIsShowPassword.setImageResource(R.drawable.info_hide_password);
                    }
                    break;
                case R.id.password_login_pcode_login:  //使用验证码登录
                    //跳转到验证码登录页面
                    Intent intent1 = new Intent();
                    intent1.setClass(PassWordLoginActivity.this, LoginActivity0.class);
                    if (Util.isMobileNO(passwordLoginPhone.getText().toString().trim())) {
                        intent1.putExtra("phone", passwordLoginPhone.getText().toString().trim());
                    } else {
                        intent1.putExtra("phone", "");
                    }
                    openActivityByIntent(intent1);
                    // Unlike the forgot-password branch, this one finishes the current screen
                    // after opening code login, so this screen leaves the activity stack.
                    finish();
                    break;
                case R.id.password_login_sumber_btn: //登录
                    // The keyboard is hidden first, whatever the validation result turns out to
                    // be.
                    View view = this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    String phoneString = passwordLoginPhone.getText().toString().trim();
                    String passwordString = passwordLoginPassword.getText().toString().trim();
                    // Checks run in this order and only the first failure is shown: empty phone,
                    // length not exactly 11, empty password, agreement off, password under 6. For
                    // example, a 10-digit phone with an empty password reports only the phone.
                    if (TextUtils.isEmpty(phoneString)) {
                        Util.showSnackbar(topSnackbar, "手机号不能为空");
                    } else if (phoneString.length() != 11) {
                        Util.showSnackbar(topSnackbar, "手机号不合法");
                    } else if (TextUtils.isEmpty(passwordString)) {
                        Util.showSnackbar(topSnackbar, "密码不能为空");
                    } else if (!ifAgreeProtocol) {
                        Util.showSnackbar(topSnackbar, "请先同意用户协议");
                    } else if (passwordString.length() < 6) {
                        Util.showSnackbar(topSnackbar, "密码不能低于6位");
                    } else {
                        if (Util.isNetworkAvailable(PassWordLoginActivity.this)) {
                            showProgressBar("登录中...");
                            // Signed like the other requests: the ordered map feeds
                            // Util.encryptionString for the header with an empty token, and the
                            // same five values go out as parameters. login_type 2 and device_id
                            // appear unchanged in both.
                            Map<String, String> map = new LinkedHashMap<>();
                            map.put("operate", "userlogin");
                            map.put("phone", phoneString);
                            map.put("login_code", Util.md5(passwordString));
                            map.put("login_type", "2");
                            map.put("device_id", Util.DEVICE_ID);
                            RequestParams params = new RequestParams(Util.URL);
                            params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), "", 0));
                            params.addParameter("operate", "userlogin");
                            params.addParameter("phone", phoneString);
                            params.addParameter("login_code", Util.md5(passwordString));
                            params.addParameter("login_type", "2");
                            params.addParameter("device_id", Util.DEVICE_ID);
                            // On success the progress bar stays visible until getData ends. Every
                            // failure branch hides it itself, because onFinished here is empty.
                            x.http().post(params, new Callback.CommonCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        if (jsonObject.getInt("code") == 0) {
                                            // The phone is registered as the analytics profile
                                            // only after the server has answered code 0.
                                            MobclickAgent.onProfileSignIn(phoneString);
                                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("body"));
                                            // The token is applied before addFriends and getData
                                            // run, because both read userToken back for their
                                            // header; apply updates the in-memory preferences at
                                            // once.
                                            App.editor = App.sharedPreferences.edit();
                                            App.editor.putString("userToken", jsonObject1.getString("user_token"));
                                            App.editor.apply();
                                            //添加客服
                                            addFriends();
                                            // getData does not wait for addFriends; the two
                                            // requests run side by side.
                                            getData();
                                        } else if (jsonObject.getInt("code") == 102) {
                                            ofRegisteredplant();
                                            Util.showSnackbar(topSnackbar, "数据异常，请稍后重试");
                                            hideProgressBar();
                                        } else {
                                            String message = ErrorCodeHandle.getInstance().init(jsonObject.getInt("code"));
                                            Util.showSnackbar(topSnackbar, message);
                                            hideProgressBar();
                                        }
                                    } catch (JSONException e) {
                                        Util.showSnackbar(topSnackbar, "数据异常");
                                        hideProgressBar();
                                    }
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    if (ex instanceof HttpException) { // 网络错误
                                        HttpException httpEx = (HttpException) ex;
                                        Log.i("LJL", "responseCode=" + httpEx.getCode()+ " responseMsg=" + httpEx.getMessage()+ " errorResult=" + httpEx.getResult() );
                                    }
                                    Util.showSnackbar(topSnackbar, "数据异常，请稍后重试");
                                    hideProgressBar();
                                }

                                @Override
                                public void onCancelled(CancelledException cex) {
                                }

                                @Override
                                public void onFinished() {
                                }
                            });
                        } else {
                            Util.showSnackbar(topSnackbar, "没有网络");
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleanup runs only when finishing: the keyboard is hidden and result 100 is returned to
        // the caller whether or not login succeeded.
        if (isFinishing()) {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            setResult(100);
            finish();
        }
    }
    /**
     * 获取个人信息
     * userinit
     */
    public void getData() {
        // The map holds only operate. The stored userToken fills the token argument, and an empty
        // string is used if none was saved.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "userinit");
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), App.sharedPreferences.getString("userToken", ""), 0));
        params.addParameter("operate", "userinit");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("LJL", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code 0 stores the raw body string under userinfo and finishes the
                    // screen. Other codes show the mapped message and keep the screen open, and
                    // onFinished hides the progress bar in every case.
                    if (jsonObject.getInt("code") == 0) {
                        App.editor=App.sharedPreferences.edit();
                        App.editor.putString("userinfo",jsonObject.getString("body"));
                        App.editor.apply();
                        hideProgressBar();
                        finish();
                    } else {
                        Util.showSnackbar(topSnackbar, ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
                    }
                } catch (JSONException ignored) {
                    Util.showSnackbar(topSnackbar, "数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Util.showSnackbar(topSnackbar, "数据异常，请稍后重试");
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    Log.i("LJL", "responseCode=" + httpEx.getCode() + " responseMsg=" + httpEx.getMessage() + " errorResult=" + httpEx.getResult());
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

    /**
     * 添加客服
     */
    private void addFriends() {
        // The result is only logged; neither success nor failure changes the login flow or shows
        // anything to the user.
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
                Log.i("LJL", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    Log.i("LJL", "responseCode=" + httpEx.getCode() + " responseMsg=" + httpEx.getMessage() + " errorResult=" + httpEx.getResult());
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
