/*
 * Drives a phone-number login screen that signs in with either an SMS verification code (loginType
 * 0) or a password (loginType 1), for the phone number passed in the launching intent. Requesting
 * a code calls getBasesms, which keeps the server's tran_id so that a later userLogin in SMS mode
 * can send it back, while password mode sends the Util.md5 of the typed text. After a successful
 * login the user token is written to App's shared preferences and addFriends is called. The screen
 * then either opens InformationSupActivity for request 100, or calls getData and finishes with
 * result 100. Leaving through the back key or break_image finishes with result 200, and the two
 * switch links flip loginType and animate donghuaView0 and donghuaView1 against each other.
 */
package com.mellafen.android.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.app.App;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.CountdownTimer1;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LoginActivity2 extends BaseActivity {

    @ViewInject(R.id.login_phone_tips)
    private TextView loginPhoneTips;

    @ViewInject(R.id.login_phone_tips1)
    private TextView loginPhoneTips1;

    @ViewInject(R.id.vcode_psword)
    private EditText vcodePsword;

    @ViewInject(R.id.vcode_psword1)
    private EditText vcodePsword1;

    @ViewInject(R.id.forget_password1)
    private TextView forgetPassword;

    @ViewInject(R.id.get_vcode)
    private TextView getVcode;

    @ViewInject(R.id.next_step_btn)
    private ImageView nextStepBtn;

    @ViewInject(R.id.switch_login_type)
    private TextView switchLoginType;// 切换到密码登录

    @ViewInject(R.id.switch_login_type1)
    private TextView switchLoginType1;

    @ViewInject(R.id.donghua_view0)
    private LinearLayout donghuaView0;

    @ViewInject(R.id.donghua_view1)
    private LinearLayout donghuaView1;

    /**
     * Created in initView and used by the getVcode click handler; when the activity finishes,
     * onStop cancels it and sets it to null.
     */
    private CountdownTimer1 mCountdownTimer;

    /**
     * Taken from the "phone" intent extra and reused in both tip texts and in every request body;
     * getStringExtra gives null when the extra is absent.
     */
    private String userPhone;

    /**
     * Read when the confirm button is clicked and again inside userLogin, so it must not change
     * between those two points for a single request.
     */
    private int loginType = 0;// 两种登陆方式（0为短信验证码。1为密码）

    /**
     * Stays empty until a getBasesms response with code 0 arrives, so an SMS login sent before
     * that carries an empty tran_id.
     */
    private String tranId = "";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login2;
    }

    @Override
    protected void initView() {
        // Closing through this image matches the back-key path: result 200 and finish.
        findView(R.id.break_image).setOnClickListener(v -> {
            this.setResult(200);
            finish();
        });
        // Built once per activity instance; the click handler below makes getVcode unclickable
        // before calling start, and nothing in this class sets getVcode clickable again.
        mCountdownTimer = new CountdownTimer1(60000, 1000, getVcode);//总共60s，每1s一次提示
        userPhone = getIntent().getStringExtra("phone");

        // String concatenation turns a null userPhone into the literal text "null" in both tips.
        loginPhoneTips.setText("用+86-" + userPhone + "账号短信验证码登录");
        loginPhoneTips1.setText("用+86-" + userPhone + "账号密码登录");

        // 输入框改变监听
        vcodePsword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The length check uses the raw text, spaces included, while the click handler
                // trims. For example, "123456" enables the button, "12345" disables it, and "12345
                // " enables it but sends "12345".
                if (editable.toString().length() >= 6) {
                    nextStepBtn.setImageResource(R.drawable.confirm_btn_image);
                    nextStepBtn.setClickable(true);
                } else {
                    nextStepBtn.setImageResource(R.drawable.not_confirm_btn_image);
                    nextStepBtn.setClickable(false);
                }
            }
        });

        // Applies the same six-character rule to the password field; both watchers drive the same
        // button, so whichever field was edited last decides its state, whatever loginType is.
        vcodePsword1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (editable.toString().length() >= 6) {
                    nextStepBtn.setImageResource(R.drawable.confirm_btn_image);
                    nextStepBtn.setClickable(true);
                } else {
                    nextStepBtn.setImageResource(R.drawable.not_confirm_btn_image);
                    nextStepBtn.setClickable(false);
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets result 200 and finishes before the key event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(200);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The cleanup only runs when the activity is really closing, not when it is merely stopped
        // in the background, so the countdown keeps going across a trip to another app.
        if (isFinishing()) {
            if (mCountdownTimer != null) {
                // Cancelling before nulling stops further timer ticks from reaching getVcode after
                // the screen is gone.
                mCountdownTimer.cancel();
            }
            mCountdownTimer = null;
            View view = getCurrentFocus();
            if (view != null) {
                // The keyboard is dismissed through the focused view's window token; with no
                // focused view the step is skipped.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The request is made on every onStart, so coming back from the settings screen asks
        // again. RxPermissions' request emits a single boolean that is true only when both
        // location permissions are granted.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.ACCESS_FINE_LOCATION
                        , Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(granted -> {
                    if (!granted) {// 未获取权限
                        openAppDetails("定位权限未开启，请到设置中打开定位权限");
                    }
                });
    }

    @Override
    protected void initListener() {
        getVcode.setOnClickListener(v -> {
            // The network check runs before anything else, so with no connection the button stays
            // clickable and the countdown does not start.
            if (!Util.isNetworkAvailable(LoginActivity2.this)) {
                showToastMsgLong("没有网络");
            } else {
                getVcode.setClickable(false);
                // The countdown starts before the request is sent, so it runs its full length even
                // if getBasesms fails.
                mCountdownTimer.start();
                getBasesms();
            }
        });

        nextStepBtn.setOnClickListener(v -> {
            if (!Util.isNetworkAvailable(LoginActivity2.this)) {
                showToastMsgLong("没有网络");
            } else {
                // Both fields are read each time, but only the one matching loginType is sent.
                String vcode = vcodePsword.getText().toString().trim();
                String password = vcodePsword1.getText().toString().trim();
                if (loginType == 0) {
                    userLogin(vcode);
                } else {
                    // Password mode sends the trimmed password after it has passed through
                    // Util.md5, never the plain text.
                    userLogin(Util.md5(password));
                }
            }
        });
        // setOnClickListener makes a view clickable, so this call has to come after it for the
        // button to start disabled until six characters are typed.
        nextStepBtn.setClickable(false);

        // Switching to password mode clears only vcodePsword and resets the button. Both
        // containers are made visible so that both animations can run; huanyuan1 with modus 1
        // leaves donghuaView1 visible and donghuaView0 gone when it ends, and huanyuan with modus
        // 2 changes no visibility.
        switchLoginType.setOnClickListener(v -> {
            vcodePsword.setText("");
            nextStepBtn.setClickable(false);
            nextStepBtn.setImageResource(R.drawable.not_confirm_btn_image);
            loginType = 1;
            donghuaView0.setVisibility(View.VISIBLE);
            donghuaView1.setVisibility(View.VISIBLE);
            huanyuan(R.anim.main_show_text4, 2);
            huanyuan1(R.anim.main_show_text3, 1);
        });

        // Mirrors the switch above for SMS mode: huanyuan with modus 1 ends with donghuaView0
        // visible and donghuaView1 gone, while huanyuan1 with modus 2 leaves visibility alone.
        switchLoginType1.setOnClickListener(v -> {
            vcodePsword.setText("");
            nextStepBtn.setClickable(false);
            nextStepBtn.setImageResource(R.drawable.not_confirm_btn_image);
            loginType = 0;
            donghuaView0.setVisibility(View.VISIBLE);
            donghuaView1.setVisibility(View.VISIBLE);
            huanyuan(R.anim.main_show_text2, 1);
            huanyuan1(R.anim.main_show_text1, 2);
        });

        forgetPassword.setOnClickListener(v -> openActivity(LoginActivity3.class));
    }

    /**
     * The map is used only to build the Authorization header through Util.encryptionString and
     * getHenderFile with an empty token, while the same three values are sent again as body
     * parameters. The header and body must therefore be kept in step, and LinkedHashMap keeps the
     * keys in the order they were inserted.
     */
    private void getBasesms() {
        // 给服务器发送验证码
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operate", "basesms");
        params.put("phone", userPhone);
        params.put("type", "100");
        Log.i("ABC", Util.encryptionString(params));
        RequestParams requestParams = new RequestParams(Util.URL);
        requestParams.addHeader("Authorization", getHenderFile(Util.encryptionString(params), "", 0));
        requestParams.addBodyParameter("operate", "basesms");
        requestParams.addBodyParameter("phone", userPhone);
        requestParams.addBodyParameter("type", "100");
        x.http().get(requestParams, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("ABC", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The "body" field is itself a JSON string and is parsed a second time; a
                    // missing code, body or tran_id throws JSONException, which lands in the
                    // "数据异常" toast.
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("body"));
                        tranId = jsonObject1.getString("tran_id");
                        showToastMsgLong("验证码已发送，请注意查看");
                    } else if (jsonObject.getInt("code") == 102) {
                        ofRegisteredplant();
                        showToastMsgLong("数据异常，请稍后重试");
                    } else {
                        String message = ErrorCodeHandle.getInstance().init(jsonObject.getInt("code"));
                        showToastMsgLong(message);
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();// 获取错误代码
                    String responseMsg = httpEx.getMessage();// 获取错误信息
                    String errorResult = httpEx.getResult();// 获取错误信息
                    Log.i("ABC", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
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

    /**
     * vcode holds either the SMS code or the MD5 of the password, depending on loginType. The
     * progress bar shown here is hidden in onFinished, which xUtils calls after success, error or
     * cancellation.
     */
    private void userLogin(String vcode) {
        showProgressBar("登录中...");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operate", "userlogin");
        params.put("phone", userPhone);
        params.put("login_code", vcode);
        if (loginType == 0) {
            params.put("tran_id", tranId);
        }
        // loginType is mapped to the value the server expects: 0 gives "1" (SMS) and 1 gives "2"
        // (password).
        params.put("login_type", (loginType == 0) ? "1" : "2");
        params.put("device_id", Util.DEVICE_ID);
        RequestParams requestParams = new RequestParams(Util.URL);
        // As in getBasesms, the header is signed from the same fields that are then added as
        // parameters, including tran_id only in SMS mode, so both lists must change together.
        requestParams.addHeader("Authorization", getHenderFile(Util.encryptionString(params), "", 0));
        requestParams.addParameter("operate", "userlogin");
        requestParams.addParameter("phone", userPhone);
        requestParams.addParameter("login_code", vcode);
        if (loginType == 0) {// 短信
            requestParams.addParameter("tran_id", tranId);
        }
        requestParams.addParameter("login_type", (loginType == 0) ? "1" : "2");// 登录方式
        requestParams.addParameter("device_id", Util.DEVICE_ID);
        x.http().post(requestParams, new CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        MobclickAgent.onProfileSignIn(userPhone);
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("body"));
                        // The token is stored before getData and addFriends run, because both read
                        // it back from App.sharedPreferences; apply updates the in-memory
                        // preferences at once, so those reads see the new value.
                        App.editor = App.sharedPreferences.edit();
                        App.editor.putString("userToken", jsonObject1.getString("user_token"));
                        App.editor.apply();
                        // A missing is_info_integrated or def_nickname throws JSONException after
                        // the token has already been saved.
                        if (!jsonObject1.getBoolean("is_info_integrated")) {// 获取isInfoIntegrated字段，跳转页面
                            Intent intent = new Intent(LoginActivity2.this, InformationSupActivity.class);
                            intent.putExtra("userToken", jsonObject1.getString("user_token"));
                            intent.putExtra("defNickname", jsonObject1.getString("def_nickname"));
                            // Request code 100 is matched in onActivityResult, which finishes this
                            // screen with result 100 only when that activity also returns 100.
                            openReenterActivityByIntent(intent, 100);
                        } else {// 资料已完善，向服务器获取用户信息
                            getData();
                        }
                        // Called after either branch, so it is sent even while the user is still
                        // completing their profile.
                        addFriends();// 添加客服
                    } else if (jsonObject.getInt("code") == 102) {
                        ofRegisteredplant();
                        showToastMsgLong("数据异常，请稍后重试");
                    } else {
                        String message = ErrorCodeHandle.getInstance().init(jsonObject.getInt("code"));
                        showToastMsgLong(message);
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToastMsgLong("网络异常，请稍后重试");
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();// 获取错误代码
                    String responseMsg = httpEx.getMessage();// 获取错误信息
                    String errorResult = httpEx.getResult();// 获取错误信息
                    // 在后台log打印操作
                    Log.i("AppLog", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code leaves this screen open.
        if (requestCode == 100 && resultCode == 100) {
            this.setResult(100);
            finish();
        }
    }

    // 更新用户信息
    private void getData() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operate", "userinit");
        RequestParams requestParams = new RequestParams(Util.URL);
        // Signed with the token stored by userLogin; if none is stored, an empty string is used.
        requestParams.addHeader("Authorization", getHenderFile(Util.encryptionString(params), App.sharedPreferences.getString("userToken", ""), 0));
        requestParams.addParameter("operate", "userinit");
        x.http().get(requestParams, new CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("ABC", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        App.editor = App.sharedPreferences.edit();
                        // The "body" value is stored as a raw string under "userinfo" without
                        // being parsed, and only then does the screen finish with result 100.
                        App.editor.putString("userinfo", jsonObject.getString("body"));
                        App.editor.apply();
                        setResult(100);
                        finish();
                    } else {
                        String message = ErrorCodeHandle.getInstance().init(jsonObject.getInt("code"));
                        showToastMsgLong(message);
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToastMsgLong("网络异常，请稍后重试");
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();// 获取错误代码
                    String responseMsg = httpEx.getMessage();// 获取错误信息
                    String errorResult = httpEx.getResult();// 获取错误信息
                    // 在后台log打印操作
                    Log.i("ABC", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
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

    // 添加好友
    private void addFriends() {
        // The response is only logged and no error reaches the user, so a failure here does not
        // affect the login flow.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operate", "addcustomservice");
        RequestParams requestParams = new RequestParams(Util.URL);
        requestParams.addHeader("Authorization", getHenderFile(Util.encryptionString(params), App.sharedPreferences.getString("userToken", ""), 0));
        requestParams.addParameter("operate", "addcustomservice");
        x.http().get(requestParams, new CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("ABC", "ABC添加好友" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();// 获取错误代码
                    String responseMsg = httpEx.getMessage();// 获取错误信息
                    String errorResult = httpEx.getResult();// 获取错误信息
                    // 在后台log打印操作
                    Log.i("ABC", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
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

    /**
     * Animates donghuaView0 with the given resource. With modus 1 it ends with donghuaView0
     * visible and donghuaView1 gone, and with any other value it leaves visibility as it is. The
     * listener is attached right after startAnimation, on the same thread, before the animation's
     * first frame is drawn, so onAnimationEnd is still delivered.
     */
    private void huanyuan(int res, int modus) {
        Animation animation = AnimationUtils.loadAnimation(this, res);
        donghuaView0.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (modus == 1) {
                    donghuaView0.setVisibility(View.VISIBLE);
                    donghuaView1.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Same as huanyuan with the roles swapped: it animates donghuaView1, and modus 1 ends with
     * donghuaView1 visible and donghuaView0 gone.
     */
    private void huanyuan1(int res, int modus) {
        Animation animation = AnimationUtils.loadAnimation(this, res);
        donghuaView1.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (modus == 1) {
                    donghuaView1.setVisibility(View.VISIBLE);
                    donghuaView0.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
