/*
 * Runs a two-step password reset: the code button asks the server for an SMS code and keeps the
 * returned transaction id in tranIds, and the submit button sends that id with the code, the phone
 * number and the MD5 of the new password. Each request puts its fields in an insertion-ordered map
 * and passes it to Util.encryptionString for a signature. That signature goes through
 * getHenderFile into the Authorization header, and the same fields are repeated as request
 * parameters. Replies are JSON whose code field is 0 on success; other codes become messages
 * through ErrorCodeHandle, and every message appears in the snackbar container. A code request has
 * to succeed before submit for trans_id to hold a real id.
 */
package com.mellafen.android.ui;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.CoordinatorLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.CountdownTimer;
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
 * Each of the three clickable controls is routed to the single onClick below, which switches on
 * the view id.
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    private CoordinatorLayout topSnackbar;
    private EditText forgotPhone;
    private EditText forgotPhoneCode;
    private Button forgotPhoneGetcodeBtn;
    private EditText forgotPassword;
    private ImageView forgotIsshowPassword;
    private TextView forgotSubmitBtn;
    /**
     * Created in initView with a 60000 ms total and a 1000 ms tick and bound to the get-code
     * button; it is started just before the code request goes out.
     */
    private CountdownTimer mCountdownTimer;
    /**
     * Starts empty and is replaced by body.tran_id from a successful code reply. Submit sends
     * whatever it holds, so a reset attempted before any code reply sends an empty trans_id, and a
     * second code request overwrites the first id.
     */
    private String tranIds = "";

    @Override
    protected int getContentViewId() {
        return  R.layout.activity_forgot_password;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same page name is passed to onPageEnd in onPause, so the two analytics calls bracket
        // one visit to this screen.
        MobclickAgent.onPageStart("忘记密码");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("忘记密码");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        init("忘记密码", true);
        forgotPhone = (EditText) findView(R.id.forgot_phone);
        forgotPhoneCode = (EditText) findView(R.id.forgot_phone_code);
        forgotPhoneGetcodeBtn = (Button) findView(R.id.forgot_phone_getcode_btn);
        forgotPassword = (EditText) findView(R.id.forgot_password);
        forgotIsshowPassword = (ImageView) findView(R.id.forgot_isshow_password);
        forgotSubmitBtn = (TextView) findView(R.id.forgot_submit_btn);
        topSnackbar = (CoordinatorLayout) findView(R.id.top_snackbar);
        mCountdownTimer = new CountdownTimer(60000L, 1000L, forgotPhoneGetcodeBtn);
        // A phone number passed by the launching screen under the phone extra prefills the field;
        // a missing or empty extra leaves it blank.
        String forgot_phone = getIntent().getStringExtra("phone");
        if (!TextUtils.isEmpty(forgot_phone)) {
            forgotPhone.setText(forgot_phone);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The keyboard is closed and result code 100 is set only when the activity is really
        // closing, not when it is merely hidden behind another screen.
        if (this.isFinishing()) {
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // 隐藏软键盘
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            setResult(100);
            finish();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        // All three listeners point at this activity, so every tap on them lands in onClick.
        forgotPhoneGetcodeBtn.setOnClickListener(this);
        forgotIsshowPassword.setOnClickListener(this);
        forgotSubmitBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Every click is gated by Util.isClickAllowed; when it returns false, the tap is ignored
        // with no message.
        if (Util.isClickAllowed()) {
            switch (v.getId()) {
                case R.id.forgot_submit_btn:
                    // The keyboard is closed before validation, so it goes away on every submit
                    // tap whatever the outcome.
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);// 隐藏软键盘
                    }
                    String phone = forgotPhone.getText().toString().trim();
                    String phoneCode = forgotPhoneCode.getText().toString().trim();
                    String password = forgotPassword.getText().toString().trim();
                    // Checks run in order, and the first failure shows its message and breaks out:
                    // empty phone, a length other than 11 characters, empty code, empty password,
                    // then a password shorter than 6. For example, a valid phone and code with a
                    // 5-character password pass the first four checks and stop at the last.
                    if (TextUtils.isEmpty(phone)) {
                        Util.showSnackbar(topSnackbar, "手机号不能为空");
                        break;
                    } else if (phone.length() != 11) {
                        Util.showSnackbar(topSnackbar, "手机号不合法");
                        break;
                    } else if (TextUtils.isEmpty(phoneCode)) {
                        Util.showSnackbar(topSnackbar, "验证码不能为空");
                        break;
                    } else if (TextUtils.isEmpty(password)) {
                        Util.showSnackbar(topSnackbar, "密码不能为空");
                        break;
                    } else if (password.length() < 6) {
                        Util.showSnackbar(topSnackbar, "密码不能低于6位");
                        break;
                    }
                    // Network availability is tested only after the input passes, so an invalid
                    // form shows its input message even when offline.
                    if (!Util.isNetworkAvailable(this)) {
                        Util.showSnackbar(topSnackbar, "没有网络");
                        break;
                    }
                    // The progress bar is hidden in onFinished, which runs after both success and
                    // error.
                    showProgressBar("正在重置...");
                    // A LinkedHashMap keeps insertion order, so the signature input sees operate,
                    // trans_id, verify, account and password in that order. The parameters added
                    // below repeat these values, so a field changed here must be changed there
                    // too.
                    Map<String, String> params = new LinkedHashMap<String, String>();
                    params.put("operate", "forgetpwd");
                    params.put("trans_id", tranIds);
                    params.put("verify", phoneCode);
                    params.put("account", phone);
                    // The password leaves the device only as its Util.md5 digest, both in the
                    // signed map and in the request.
                    params.put("password", Util.md5(password));
                    String sign = Util.encryptionString(params);
                    RequestParams xutilParams = new RequestParams(Util.URL);
                    // getHenderFile receives the signature, an empty token string and 0.
                    xutilParams.addHeader("Authorization", getHenderFile(sign, "", 0));
                    xutilParams.addParameter("operate", "forgetpwd");
                    xutilParams.addParameter("trans_id", tranIds);
                    xutilParams.addParameter("verify", phoneCode);
                    xutilParams.addParameter("account", phone);
                    xutilParams.addParameter("password", Util.md5(password));
                    x.http().post(xutilParams, new Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            Log.i("LJL", result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // A code of 0 only shows a success message. The screen stays open
                                // until the user leaves it, and then onStop sets result 100.
                                if (jsonObject.getInt("code") == 0) {
                                    Util.showSnackbar(topSnackbar, "修改成功");
                                } else {
                                    // Any other code is mapped to a message by ErrorCodeHandle; a
                                    // reply that is not JSON, or that lacks code, falls to the
                                    // catch below.
                                    String tip = ErrorCodeHandle.getInstance().init(jsonObject.getInt("code"));
                                    Util.showSnackbar(topSnackbar, tip);
                                }
                            } catch (JSONException e) {
                                Util.showSnackbar(topSnackbar, "数据异常");
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // An HTTP failure logs its status, message and body. The generic
                            // failure message is then shown for every kind of error.
                            if (ex instanceof HttpException) { // 网络错误
                                HttpException httpEx = (HttpException) ex;
                                int responseCode = httpEx.getCode();
                                String responseMsg = httpEx.getMessage();
                                String errorResult = httpEx.getResult();
                                Log.i("LJL", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                            }
                            Util.showSnackbar(topSnackbar, "重置失败，请检查网络后重试");
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                        }

                        @Override
                        public void onFinished() {
                            hideProgressBar();
                        }
                    });
                    break;
                case R.id.forgot_phone_getcode_btn:
                    // This path validates the number with Util.isMobileNO and then checks the
                    // network; each failure shows its message before the timer is touched.
                    String endPhoneNum = forgotPhone.getText().toString().trim();
                    if (TextUtils.isEmpty(endPhoneNum)) {
                        Util.showSnackbar(topSnackbar, "手机号不能为空");
                        break;
                    } else if (!Util.isMobileNO(endPhoneNum)) {
                        Util.showSnackbar(topSnackbar, "手机号不合法");
                        break;
                    } else if (!Util.isNetworkAvailable(this)) {
                        Util.showSnackbar(topSnackbar, "没有网络");
                        break;
                    }
                    // The timer start and setClickable(false) happen before the request is sent,
                    // and none of the callbacks below reverses them.
                    mCountdownTimer.start();
                    v.setClickable(false);
                    // The signature input is operate, phone and type in that order; the same three
                    // values are repeated as body parameters of this GET request.
                    Map<String, String> forgotParams = new LinkedHashMap<String, String>();
                    forgotParams.put("operate", "basesms");
                    forgotParams.put("phone", endPhoneNum);
                    forgotParams.put("type", "101");
                    String forgotSign = Util.encryptionString(forgotParams);
                    RequestParams xutilForgotParams = new RequestParams(Util.URL);
                    xutilForgotParams.addHeader("Authorization", getHenderFile(forgotSign, "", 0));
                    xutilForgotParams.addBodyParameter("operate", "basesms");
                    xutilForgotParams.addBodyParameter("phone", endPhoneNum);
                    xutilForgotParams.addBodyParameter("type", "101");
                    x.http().get(xutilForgotParams, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.i("LJL", result);
                            try {
                                JSONObject object = new JSONObject(result);
                                int code = object.getInt("code");
                                if (code == 0) {
                                    // The body field holds a JSON string rather than a nested
                                    // object, so it is parsed a second time to read tran_id, which
                                    // becomes trans_id for the next submit.
                                    JSONObject body = new JSONObject(object.getString("body"));
                                    tranIds = body.getString("tran_id");
                                    Log.i("LJL", tranIds);
                                    Util.showSnackbar(topSnackbar, "验证码已发送，请注意查看");
                                } else {
                                    // A nonzero code leaves tranIds unchanged, so any id from an
                                    // earlier successful request is still the one that submit will
                                    // send.
                                    String tip = ErrorCodeHandle.getInstance().init(object.getInt("code"));
                                    Util.showSnackbar(topSnackbar, tip);
                                }
                            } catch (JSONException e) {
                                Util.showSnackbar(topSnackbar, "数据异常");
                            }

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // The failure message is shown first; the countdown started above
                            // keeps running.
                            Util.showSnackbar(topSnackbar, "验证码发送失败");
                            if (ex instanceof HttpException) { // 网络错误
                                HttpException httpEx = (HttpException) ex;
                                int responseCode = httpEx.getCode();
                                String responseMsg = httpEx.getMessage();
                                String errorResult = httpEx.getResult();
                                Log.i("NewFace", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                            }
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
                    break;
                case R.id.forgot_isshow_password:
                    // The field counts as masked only when its input type equals exactly
                    // TYPE_CLASS_TEXT or'd with TYPE_TEXT_VARIATION_PASSWORD. Any other type,
                    // including the visible one set here, makes the next tap switch back to that
                    // masked combination, and the eye icon changes to match.
                    if (forgotPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                        //显示密码
                        forgotPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);  //显示密码
                        forgotIsshowPassword.setImageResource(R.drawable.info_show_password);//更改显示密码图片
                    } else {
                        //隐藏密码
                        forgotPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);  //隐藏密码
                        forgotIsshowPassword.setImageResource(R.drawable.info_hide_password);//更改隐藏密码图片
                    }
                    break;
            }
        }
    }
}
