/*
 * Resets a forgotten password using an SMS code. Tapping the code button checks the network and
 * the phone length, starts a 60-second countdown on that button and calls getBasesms. On success
 * getBasesms stores the returned tran_id in tranIds. Text watchers on the phone, code and password
 * fields call isSumber, which enables the next-step image only when all three reach their minimum
 * lengths. Tapping that image calls resetPasswords, which posts the phone, code, tranIds and the
 * MD5 of the password, and closes the screen when the server answers code 0. Each request puts its
 * values in an insertion-ordered map that Util.encryptionString turns into the Authorization
 * header, and sends the same values again as request parameters.
 */
package com.mellafen.android.ui;

import android.Manifest;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellafen.android.R;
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
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 忘记密码页面
 */

@SuppressWarnings("NullableProblems")
public class LoginActivity3 extends BaseActivity {
    @ViewInject(R.id.reset_phone_number)
    private EditText resetPhoneNumber;
    @ViewInject(R.id.reset_vcode)
    private EditText resetVcode;
    @ViewInject(R.id.get_vcodes)
    private TextView getVcodes;
    @ViewInject(R.id.next_step_btn)
    private ImageView nextStepBtn;
    @ViewInject(R.id.reset_password)
    private EditText resetPassword;//重置密码


    /**
     * Built in initView with the code button as its target. onStop cancels it and sets it to null
     * when the activity finishes, so any callback that touches it afterwards must check for null,
     * as getBasesms onError does.
     */
    private CountdownTimer1 mCountdownTimer;//时间类
    /**
     * Stays empty until a getBasesms response with code 0 fills it from body.tran_id.
     * resetPasswords sends whatever value it holds at that moment, and each successful SMS request
     * overwrites it.
     */
    private String tranIds = "";//获取短信返回的交易单号


    @Override
    protected int getContentViewId() {
        return R.layout.activity_login3;
    }

    @Override
    protected void initView() {
        findView(R.id.break_image).setOnClickListener(view -> finish());
        // 60 * 1000 ms in total with 1000 ms ticks gives sixty one-second steps; the timer is
        // given getVcodes, the button it counts down on.
        mCountdownTimer = new CountdownTimer1(60 * 1000, 1000, getVcodes);

        //设置 监听电话号码、验证码、密码 是否正确都填写
        resetPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each of the three watchers re-checks all three fields on every edit, so deleting
                // one character from any field can disable the button again.
                isSumber();
            }
        });
        resetVcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isSumber();
            }
        });
        resetPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isSumber();
            }
        });


    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause use the same page name so the start and end analytics calls pair
        // up.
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
    protected void onStop() {
        super.onStop();
        // Cleanup runs only when the activity is finishing, not when another screen merely covers
        // it. The timer is stopped, and the keyboard is hidden only if some view still has focus.
        if (isFinishing()) {
            mCountdownTimer.cancel();
            mCountdownTimer = null;
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
            // Result code 100 goes back to the caller on every finishing stop, whether or not the
            // reset succeeded.
            setResult(100);
            finish();
        }
    }

    //申请定位权限
    @Override
    protected void onStart() {
        super.onStart();
        RxPermissions permissions = new RxPermissions(this);
        // Both location permissions are requested each time the screen starts. The callback
        // receives one combined boolean, so refusing either permission triggers the settings
        // prompt.
        permissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(granted -> {
            if (!granted) {
                //没有定位权限，提醒用户开通
                openAppDetails("定位权限未开启，请到设置中打开定位权限");
            }
        });
    }

    @Override
    protected void initListener() {
        getVcodes.setOnClickListener(view -> {
            String phone = resetPhoneNumber.getText().toString().trim();
            if (Util.isNetworkAvailable(LoginActivity3.this)) {
                // Only the length is checked, so any input of 11 or more characters passes. The
                // button is made unclickable and the countdown started before the request is sent;
                // only getBasesms onError restores them early.
                if (phone.length() >= 11) {
                    getVcodes.setClickable(false);
                    mCountdownTimer.start();
                    getBasesms(phone);
                } else {
                    showToastMsgLong("手机号不合法");
                }
            } else {
                showToastMsgLong("没有网络");
            }
        });
        // No input checks happen here. The button can only be tapped after isSumber has found all
        // minimum lengths met, because initListener makes it unclickable at start.
        nextStepBtn.setOnClickListener(view -> {
            String phone = resetPhoneNumber.getText().toString().trim();
            String code = resetVcode.getText().toString().trim();
            String Password = resetPassword.getText().toString().trim();
            if (Util.isNetworkAvailable(LoginActivity3.this)) {
                resetPasswords(phone, code, Password);
            } else {
                showToastMsgLong("没有网络");
            }
        });
        // The button starts disabled because no watcher has fired yet; isSumber is what turns it
        // on.
        nextStepBtn.setClickable(false);
    }

    /**
     * 重置密码接口
     *
     * @param phone：１手机号
     */
    private void resetPasswords(String phone, String pcode, String password) {
        // The progress bar is hidden in onFinished, which runs after the success, error and cancel
        // paths alike.
        showProgressBar("正在重置...");
        // LinkedHashMap keeps insertion order, so the signed string lists operate, trans_id,
        // verify, account and password in this order. The same values are added again as
        // parameters below; changing one list without the other makes the header describe values
        // different from those sent.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "forgetpwd");
        map.put("trans_id", tranIds);
        map.put("verify", pcode);
        map.put("account", phone);
        // The password leaves the device only as its MD5 digest, both in the signed map and in the
        // parameters.
        map.put("password", Util.md5(password));
        RequestParams params = new RequestParams(Util.URL);
        // The other requests in this document pass the stored user token as the second argument;
        // here it is empty because this screen has no token.
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), "", 0));
        params.addParameter("operate", "forgetpwd");
        params.addParameter("trans_id", tranIds);
        params.addParameter("verify", pcode);
        params.addParameter("account", phone);
        params.addParameter("password", Util.md5(password));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("LJL", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Code 0 shows success and closes the screen. Any other code is turned into a
                    // message by ErrorCodeHandle. A reply that is not JSON or has no code field
                    // falls into the catch.
                    if (jsonObject.getInt("code") == 0) {
                        showToastMsgLong("修改成功");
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
                // This toast is shown for every failure; only an HttpException also logs the
                // status code, message and response body.
                showToastMsgLong("重置失败，请检查网络后重试");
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
     * 监听电话号码、验证码、密码 是否正确都填写，改变用户忘记密码按钮
     */
    private void isSumber() {
        String phone = resetPhoneNumber.getText().toString().trim();
        String code = resetVcode.getText().toString().trim();
        String Password = resetPassword.getText().toString().trim();
        // The minimums after trimming are phone 11, code 6 and password 6 characters. For example,
        // an 11-digit phone, a 6-digit code and a 5-character password keep the button grey and
        // unclickable.
        if (phone.length() >= 11 && code.length() >= 6 && Password.length() >= 6) {
            nextStepBtn.setImageResource(R.drawable.confirm_btn_image);
            nextStepBtn.setClickable(true);
        } else {
            nextStepBtn.setImageResource(R.drawable.not_confirm_btn_image);
            nextStepBtn.setClickable(false);
        }
    }

    /**
     * 短信验证码接口
     * type	路径参数
     * 找回密码类交易码（短信获取）：101
     *
     * @param phone：电话号码
     *                 interface : basesms
     */
    private void getBasesms(String phone) {
        // Signed the same way as resetPasswords: operate, phone and type go into the ordered map
        // for the header and again as parameters. Type 101 is the value the Javadoc gives for the
        // password-recovery SMS.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "basesms");
        map.put("phone", phone);
        map.put("type","101");
        Log.i("LJL",Util.encryptionString(map));
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), "", 0));
        params.addBodyParameter("operate", "basesms");
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("type", "101");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("LJL", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On code 0 the body field is itself a JSON string, so it is parsed a second
                    // time to read tran_id. A missing field throws JSONException and shows the
                    // data error toast. A non-zero code leaves the countdown running.
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject object = new JSONObject(jsonObject.getString("body"));
                        tranIds = object.getString("tran_id");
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
                // On failure the countdown is cancelled and onFinish is called directly, so the
                // timer's final step runs at once rather than after 60 seconds. The null check
                // covers a callback that arrives after onStop has cleared the timer.
                ex.printStackTrace();
                if (mCountdownTimer != null) {
                    mCountdownTimer.cancel();
                    mCountdownTimer.onFinish();
                }
                // Re-enabled here because the click handler made the button unclickable before
                // sending.
                getVcodes.setClickable(true);
                showToastMsgLong("验证码获取失败，请稍后重试");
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
