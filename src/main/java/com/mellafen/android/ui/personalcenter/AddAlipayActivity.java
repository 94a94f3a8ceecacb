/*
 * Collects an account number and holder name from two text fields and checks that both are
 * non-empty after trimming. It then posts them to the server as an "alipayadd" operation. The
 * request carries an Authorization header that getHenderFile builds from a signature over the same
 * parameters and the stored user token. A progress bar is shown before the post and hidden in
 * onFinished, which xUtils calls after success, error or cancel. A zero result code closes the
 * screen; any other code or a failure leaves the form open and shows a toast.
 */
package com.mellafen.android.ui.personalcenter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mellafen.android.R;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;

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
 * 添加支付宝账户
 */
public class AddAlipayActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.add_alipay_account) //支付宝账号
    private EditText AddAlipayAccount;
    @ViewInject(R.id.alipay_username)   //支付宝姓名
    private EditText alipayUsername;
    @Override
    protected void initView() {

        init("添加支付宝",true);
    }

    /**
     * 友盟统计
     */
    @Override
    public void onResume() {
        super.onResume();
        // The page name is the simple class name, and onPause passes the same string to onPageEnd
        // so the start and end calls match.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

        // Only the submit button gets a listener; the two text fields are read when it is clicked.
        findView(R.id.add_alipay_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // When Util.isClickAllowed() returns false the click does nothing, not even the
        // empty-field checks.
        if (Util.isClickAllowed()) {

            switch(v.getId()) {

                case R.id.add_alipay_btn:  //支付宝

                    // Both values are trimmed, so input made only of spaces counts as empty and
                    // gets the toast.
                    String accountStr = AddAlipayAccount.getText().toString().trim();
                    String usernameStr = alipayUsername.getText().toString().trim();

                    if (TextUtils.isEmpty(accountStr)) {

                        showToastMsgLong("支付宝账号不能为空");
                        return;
                    }

                    if (TextUtils.isEmpty(usernameStr)) {

                        showToastMsgLong("支付宝用户名不能为空");
                        return;
                    }
                    // The comment parameter is always sent as an empty string from this screen.
                    alipayAdd(accountStr, "",usernameStr);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_add_alipay;
    }

    /**
     *
     * @describe 添加支付宝
     */
    private void alipayAdd(String accountStr, String comment, String usernameStr) {

        // LinkedHashMap keeps insertion order, so the signature input always lists operate,
        // account, comment and owner in that order, the same order as the body parameters added
        // below.
        Map<String, String> signMap = new LinkedHashMap<>();
        signMap.put("operate", "alipayadd");
        signMap.put("account", accountStr);
        signMap.put("comment", comment);
        signMap.put("owner", usernameStr);

        String sign = Util.encryptionString(signMap);
        String userToken = AppSPUtils.getUserToken(this);
        RequestParams params = new RequestParams("https://api.app-server.example/1.0/index.php");
        params.addHeader("Authorization", getHenderFile(sign, userToken, 0));
        params.addBodyParameter("operate", "alipayadd");
        params.addBodyParameter("account", accountStr);
        params.addBodyParameter("comment", comment);
        params.addBodyParameter("owner", usernameStr);

        showProgressBar("正在提交...");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i(result);
                JSONObject obj;
                try {
                    obj = new JSONObject(result);

                    // If the response has no "code" key, getInt throws and the catch shows the
                    // data-error toast; for example a body of {} ends there.
                    if (obj.getInt("code")==0) {
                        showToastMsgLong("添加支付宝成功");
                        // Closing returns to the caller; AlipayListActivity reloads its list in
                        // onStart, so a newly added account shows up there.
                        finish();
                    } else if(obj.getInt("code")==208) {
                        showToastMsgLong("所填姓名要与实名认证信息相符");
                    }else{
                        // Codes other than 0 and 208 are turned into message text by
                        // ErrorCodeHandle.
                        String msg= ErrorCodeHandle.getInstance().init(obj.getInt("code"));
                        showToastMsgLong(msg);
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only HTTP errors are logged. Every failure shows a message to the user.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    LogUtils.i("responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
                showToastMsgLong("网络异常，请稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

                // Runs after onSuccess or onError, so the progress bar is hidden whatever the
                // outcome.
                hideProgressBar();
            }
        });
    }
}
