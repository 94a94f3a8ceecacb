/*
 * Collects a nickname, a gender and a password and sends them as a signed userupdate request
 * authorized with the userToken extra from the launching intent. On a zero reply code it saves
 * that token to shared preferences and then starts a credit query and a userinit query, both of
 * which read the token back from preferences. A successful userinit stores its body as userinfo,
 * returns result 100 with the token and closes the screen. Between taps, the chosen gender is kept
 * in mSex, and text watchers dim each field while it is empty.
 */
package com.mellafen.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The ViewInject fields are bound to the layout views with those ids, and all clicks go through
 * the single onClick below.
 */
public class InformationSupActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.info_username)
    private EditText mInfoUserName;
    @ViewInject(R.id.info_password)
    private EditText mInfoPassWord;
    @ViewInject(R.id.info_is_show_password)
    private ImageView infoIsShowPassword;
    @ViewInject(R.id.info_man)
    private ImageView infoMan;
    @ViewInject(R.id.info_woman)
    private ImageView infoWoman;
    /**
     * The launching intent, kept so its userToken extra can be read when the update request is
     * built and again when the result is returned.
     */
    private Intent _intent;

    @ViewInject(R.id.info_btn_submit)
    private TextView mInfoBtnSubmit;
    @ViewInject(R.id.top_snackbar)
    private CoordinatorLayout topSnackbar;

    /**
     * Empty until a gender icon is tapped, then "1" for the man icon or "2" for the woman icon;
     * submit refuses while it is still empty.
     */
    private String mSex = "";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_information_sup;
    }

    @Override
    protected void initView() {
        init("基本信息完善",true);
        // Sets the window to resize around the soft keyboard and to show the keyboard when the
        // screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        _intent = getIntent();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("基本信息完善");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("基本信息完善");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initData() {

        // Each field's opacity follows its content: 0.3 while empty and 0.8 once it holds any
        // character, including spaces that trim later drops on submit.
        mInfoUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    mInfoUserName.setAlpha((float) 0.3);
                } else {
                    mInfoUserName.setAlpha((float) 0.8);
                }
            }
        });

        // The password field uses the same two opacity values as the nickname field.
        mInfoPassWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    mInfoPassWord.setAlpha((float) 0.3);
                } else {
                    mInfoPassWord.setAlpha((float) 0.8);
                }
            }
        });
    }

    @Override
    protected void initListener() {
        mInfoBtnSubmit.setOnClickListener(this);
        infoIsShowPassword.setOnClickListener(this);
        infoWoman.setOnClickListener(this);
        infoMan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Util.isClickAllowed gates every click; when it returns false, the tap does nothing.
        if (Util.isClickAllowed()) {
            switch (v.getId()) {
                case R.id.info_btn_submit:
                    String nickName = mInfoUserName.getText().toString().trim();
                    String password = mInfoPassWord.getText().toString().trim();
                    // Checks run in order and the first failure stops the submit: nickname,
                    // gender, empty password, then length under 6. For example, a nickname with no
                    // gender chosen shows the gender message even if the password is also empty.
                    if (TextUtils.isEmpty(nickName)) {
                        Util.showSnackbar(topSnackbar, "昵称不能为空");
                        break;
                    } else if (TextUtils.isEmpty(mSex)) {
                        Util.showSnackbar(topSnackbar, "请选择性别");
                        break;
                    } else if (TextUtils.isEmpty(password)) {
                        Util.showSnackbar(topSnackbar, "密码不能为空");
                        break;
                    } else if (password.length() < 6) {
                        Util.showSnackbar(topSnackbar, "密码不能低于6位");
                        break;
                    }
                    commitData(nickName, password);
                    break;
                case R.id.info_is_show_password:
                    // Masked means exactly TYPE_CLASS_TEXT or'd with TYPE_TEXT_VARIATION_PASSWORD;
                    // any other type makes the tap restore that combination and the hide icon.
                    if (mInfoPassWord.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                        //显示密码
                        mInfoPassWord.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);  //显示密码
                        infoIsShowPassword.setImageResource(R.drawable.info_show_password);//更改显示密码图片
                    } else {
                        //隐藏密码
                        mInfoPassWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);  //隐藏密码
                        infoIsShowPassword.setImageResource(R.drawable.info_hide_password);//更改隐藏密码图片
                    }
                    break;
                case R.id.info_man:
                    // Picking a gender sets mSex and swaps both backgrounds, so only the tapped
                    // icon shows its checked drawable.
                    mSex = "1";
                    infoMan.setBackgroundResource(R.drawable.info_sex_man_checked);
                    infoWoman.setBackgroundResource(R.drawable.info_sex_woman);
                    break;
                case R.id.info_woman:
                    mSex = "2";
                    infoMan.setBackgroundResource(R.drawable.info_sex_man);
                    infoWoman.setBackgroundResource(R.drawable.info_sex_woman_checked);
                    break;
            }
        }

    }

    /**
     * Sends the profile update; on success it chains into loadUserCredit and getData, and getData
     * is what closes the screen.
     */
    private void commitData(String nickName, String password) {
        showProgressBar("正在提交...");
        // The signature input is operate, password digest, nickname and sex in insertion order;
        // the parameters below repeat the same values.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("operate", "userupdate");
        params.put("password", Util.md5(password));
        params.put("nickname", nickName);

        params.put("sex", mSex);

        String sign = Util.encryptionString(params);

        RequestParams xutilParams = new RequestParams(Util.URL);
        // The token comes from the intent extra, because it is written to preferences only after
        // this request succeeds.
        xutilParams.addHeader("Authorization", getHenderFile(sign, _intent.getStringExtra("userToken"), 0));
        xutilParams.addParameter("operate", "userupdate");
        xutilParams.addParameter("password", Util.md5(password));
        xutilParams.addParameter("nickname", nickName);
        xutilParams.addParameter("sex", mSex);
        x.http().post(xutilParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("LJL", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        // apply updates the in-memory preferences at once, so the two calls below
                        // already read the new token through getString even before it reaches
                        // disk.
                        App.editor = App.sharedPreferences.edit();
                        App.editor.putString("userToken", getIntent().getStringExtra("userToken"));
                        App.editor.apply();
                        // Both requests are started back to back and nothing orders their replies;
                        // only getData's success closes the screen.
                        loadUserCredit();
                        getData();
                    } else {
                        // A nonzero code keeps the screen open with the mapped message, and the
                        // token is not saved.
                        String tip = ErrorCodeHandle.getInstance().init(jsonObject.getInt("code"));
                        Util.showSnackbar(topSnackbar, tip);
                    }
                } catch (JSONException e) {
                    Util.showSnackbar(topSnackbar, "数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Util.showSnackbar(topSnackbar, "提交失败，请检查网络");
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("LJL", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // The progress bar is hidden once this request ends, even though the requests it
                // started may still be running.
                hideProgressBar();
            }
        });
    }

    /****
     * @desc 获取用户积分
     */
    protected void loadUserCredit() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("operate", "usercredit");
        String sign = Util.encryptionString(params);
        RequestParams xutilParams = new RequestParams(Util.URL);
        xutilParams.addHeader("Authorization", getHenderFile(sign, App.sharedPreferences.getString("userToken", ""), 0));
        xutilParams.addBodyParameter("operate", "usercredit");
        x.http().get(xutilParams, new Callback.CommonCallback<String>() {

            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("LJL", result);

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
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /*****
     * userInit
     */
    private void getData() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("operate", "userinit");

        String sign = Util.encryptionString(params);

        RequestParams xutilParams = new RequestParams(Util.URL);
        xutilParams.addHeader("Authorization", getHenderFile(sign, App.sharedPreferences.getString("userToken", ""), 0));
        xutilParams.addParameter("operate", "userinit");
        x.http().get(xutilParams, new Callback.CommonCallback<String>() {

            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("LJL", result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code 0 does anything; any other code leaves the screen open with no
                    // message.
                    if (jsonObject.getInt("code") == 0) {
                        App.editor = App.sharedPreferences.edit();
                        App.editor.putString("userinfo", jsonObject.getString("body"));

                        App.editor.apply();
                        Intent intent = new Intent();
                        intent.putExtra("userToken", _intent.getStringExtra("userToken"));
                        // The result intent carries the same userToken extra that this screen was
                        // launched with.
                        setResult(100, intent);
                        finish();
                    }
                } catch (JSONException e) {
                    Util.showSnackbar(topSnackbar, "数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The data-error message is shown for every failure, and HTTP failures are also
                // logged with status, message and body.
                Util.showSnackbar(topSnackbar, "数据异常");
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("LJL", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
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
