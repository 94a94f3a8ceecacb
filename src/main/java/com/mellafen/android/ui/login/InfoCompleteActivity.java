/*
 * Lets a user finish a new account by entering a nickname and a password and choosing a sex, then
 * posts these to the server under the token carried in the launching intent's "userToken" extra.
 * initView keeps that intent. initData and initListener wire the text watchers and click handlers,
 * and onClick checks the input before handing it to commitData. The chosen sex lives in mSex,
 * which the two sex buttons set and the submit path reads. On a zero result code the token is
 * saved, follow-up work is started and the screen closes; any other outcome leaves the user on the
 * form with a snackbar message.
 */
package com.mellafen.android.ui.login;

import android.content.Intent;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imkit.RongContext;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class InfoCompleteActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.top_snackbar)
    private CoordinatorLayout topSnackbar;
    @ViewInject(R.id.info_username)
    private EditText mInfoUserName;
    @ViewInject(R.id.info_password)
    private EditText mInfoPassWord;
    @ViewInject(R.id.info_btn_submit)
    private TextView mInfoBtnSubmit;
    @ViewInject(R.id.info_man)
    private ImageView infoMan;
    @ViewInject(R.id.info_woman)
    private ImageView infoWoman;
    @ViewInject(R.id.info_is_show_password)
    private ImageView infoIsShowPassword;

    /**
     * The launching intent, kept so commitData can read the "userToken" extra for the
     * Authorization header.
     */
    private Intent _intent;

    /**
     * Holds "1" after the man icon is tapped and "2" after the woman icon; it stays empty until
     * one is picked, and an empty value blocks submission.
     */
    private String mSex = "";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_information_sup;
    }


    @Override
    protected void initView() {
        init("基本信息完善", true);
        // Shows the keyboard on entry and resizes the layout around it, so the fields and the
        // submit button stay reachable while typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        _intent = getIntent();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The page start and onResume calls here pair with the page end and onPause calls in
        // onPause, so each visible stretch of this screen is recorded under the class's simple
        // name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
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
    protected void initData() {
        // Dims an empty nickname field to alpha 0.3 and raises it to 0.8 once it holds any text;
        // the password watcher below does the same for its field.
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
        // All four views route to onClick, which tells them apart by view id.
        mInfoBtnSubmit.setOnClickListener(this);
        infoIsShowPassword.setOnClickListener(this);
        infoWoman.setOnClickListener(this);
        infoMan.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Clicks go through only when Util.isClickAllowed returns true; otherwise the tap is
        // ignored entirely.
        if (Util.isClickAllowed()) {
            switch (v.getId()) {
                case R.id.info_btn_submit:
                    String name = mInfoUserName.getText().toString().trim();
                    String password = mInfoPassWord.getText().toString().trim();
                    // The checks run in order and stop at the first failure, so an empty nickname
                    // combined with a short password reports only the nickname. Both values are
                    // trimmed first, so "  abc12 " counts as 5 characters and fails the
                    // 6-character minimum.
                    if (TextUtils.isEmpty(name)) {
                        Util.showSnackbar(topSnackbar, "昵称不能为空");
                        return;
                    }
                    if (TextUtils.isEmpty(password)) {
                        Util.showSnackbar(topSnackbar, "密码不能为空");
                        return;
                    }
                    if (password.length() < 6) {
                        Util.showSnackbar(topSnackbar, "密码不能低于6位");
                        return;
                    }
                    if (TextUtils.isEmpty(mSex)) {
                        Util.showSnackbar(topSnackbar, "请选择性别");
                        return;
                    }
                    Util.hideInput(this);
                    commitData(name, password);
                    break;
                case R.id.info_is_show_password:
                    // Toggle between hidden and visible password text
                    if (mInfoPassWord.getInputType() == (InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                        // The password is shown only when the input type exactly equals plain-text
                        // password. Any other value, including one with extra flags, falls to the
                        // else branch and becomes hidden, so the icon always matches the state
                        // just set.
                        mInfoPassWord.setInputType(InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        infoIsShowPassword.setImageResource(R.drawable.info_show_password);

                    } else {
                        mInfoPassWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType
                                .TYPE_TEXT_VARIATION_PASSWORD);
                        infoIsShowPassword.setImageResource(R.drawable.info_hide_password);
                    }
                    break;
                case R.id.info_man:
                    // Selecting one sex also resets the other icon to unchecked, so only one shows
                    // as chosen at a time.
                    mSex = "1";
                    infoMan.setImageResource(R.drawable.info_sex_man_checked);
                    infoWoman.setImageResource(R.drawable.info_sex_woman);
                    break;
                case R.id.info_woman:
                    mSex = "2";
                    infoMan.setImageResource(R.drawable.info_sex_man);
                    infoWoman.setImageResource(R.drawable.info_sex_woman_checked);
                    break;
            }
        }
    }

    /**
     * Shows a progress bar and then builds the same four fields twice: once into the map that
     * feeds the Authorization header, and once as POST parameters.
     */
    private void commitData(String name, String password) {
        showProgressBar("正在提交...");
        // LinkedHashMap keeps insertion order, so Util.encryptionString sees operate, password,
        // nickname and sex in that order; reordering these puts would change the string it is
        // given.
        Map<String, String> stringMap = new LinkedHashMap<>();
        stringMap.put("operate", "userupdate");
        // The password goes through Util.md5 both here and in the matching POST parameter below,
        // so the two copies agree.
        stringMap.put("password", Util.md5(password));
        stringMap.put("nickname", name);
        stringMap.put("sex", mSex);
        RequestParams params = new RequestParams("https://api.app.example/1.0/index.php");
        // The header value comes from getHenderFile, given the string from Util.encryptionString,
        // the token from the launching intent and 0.
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(stringMap), _intent
                .getStringExtra("userToken"), 0));
        params.addParameter("operate", "userupdate");
        params.addParameter("password", Util.md5(password));
        params.addParameter("nickname", name);
        params.addParameter("sex", mSex);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i(result);
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    // Code 0 stores the intent's token under "USER_TOKEN", sets
                    // "forzen_user_account" to false, calls userInit, posts an "UPDATE_GPS" event
                    // on the Rong event bus and closes the screen.
                    if (code == 0) {
                        AppSPUtils.put(InfoCompleteActivity.this, "USER_TOKEN", getIntent().getStringExtra("userToken"));
                        AppSPUtils.put(InfoCompleteActivity.this, "forzen_user_account", false);
                        CommonNetworkUtils.getInstance().userInit(InfoCompleteActivity.this);
                        RongContext.getInstance().getEventBus().post(new EventMsg("UPDATE_GPS"));
                        finish();
                    } else {
                        // Any nonzero code is turned into a message by ErrorCodeHandle and shown,
                        // leaving the form filled so the user can retry.
                        String errorMessage = ErrorCodeHandle.getInstance().init(object.getInt("code"));
                        Util.showSnackbar(topSnackbar, errorMessage);
                    }
                } catch (JSONException e) {
                    // Reached when the body is not valid JSON or lacks an integer "code".
                    Util.showSnackbar(topSnackbar, "数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request shows a generic retry message and leaves the form as entered.
                Util.showSnackbar(topSnackbar, "网络异常，请稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation alike, so this is the one place that
                // removes the progress bar shown at the start of commitData.
                hideProgressBar();
            }
        });
    }
}
