/*
 * Runs a two-step real-name check for the signed-in user. After local validation, submitting a
 * name and ID number posts initrealnameident; the returned trans_id is stored in shared
 * preferences under TRANS_ID and the returned sdk_url is opened in the app that handles alipays
 * links. When the screen resumes with the static flag Util.ISREALNAME set, it reloads trans_id and
 * posts finishrealnameident. A non-cancelable dialog then returns result code 300 with a type
 * extra and closes the screen. ISREALNAME is cleared when that request finishes and when the
 * activity is destroyed.
 */
package com.mellafen.android.ui.personalcenter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mellafen.android.R;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.IDCard;
import com.mellafen.android.util.Util;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RealNameActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.username)
    private EditText userName;
    @ViewInject(R.id.id_number)
    private EditText idNumber;

    /**
     * Initial read of the stored transaction id. onResume reads it again before finishing the
     * check, so the id saved by initrealnameident after this field was set is the one sent.
     */
    private String transId = (String) AppSPUtils.get(this,"TRANS_ID","");

    @Override
    protected int getContentViewId() {
        return R.layout.activity_real_name;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        init("实名认证", true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume completes the check only when the flag is set. The id is reloaded because it
        // was written to preferences after this field was initialised.
        if (Util.ISREALNAME){
            transId = (String) AppSPUtils.get(this,"TRANS_ID","");
            finishRealNameIdent();
        }
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);

    }

    @Override
    protected void initListener() {
        findView(R.id.submit_authentication).setOnClickListener(this);
    }

    private void finishRealNameIdent(){
        // The header is derived from the operate and trans_id pairs in this insertion order, and
        // the body carries the same pairs.
        Map<String,String> mapString = new LinkedHashMap<String,String>();
        mapString.put("operate","finishrealnameident");
        mapString.put("trans_id",transId);
        RequestParams requestParams = new RequestParams("https://api.sample-service.example/1.0/index.php");
        requestParams.addHeader("Authorization",getHenderFile(Util.encryptionString(mapString),  AppSPUtils.getUserToken(this), 0));
        requestParams.addBodyParameter("operate","finishrealnameident");
        requestParams.addBodyParameter("trans_id",transId);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i(result);
                JSONObject json = null;
                JSONObject jsonObject = null;
                try {
                    json = new JSONObject(result);
                    // Non-zero codes are ignored here with no message. Status 0 means the check
                    // did not pass, and the server's msg is shown as type 0; any other status
                    // shows the fixed success text as type 1.
                    if (json.getInt("code")==0){
                        jsonObject = new JSONObject(json.getString("body"));
                        if (jsonObject.getInt("status") == 0){
                            dialogShow(jsonObject.getString("msg"),0);
                        }
                        else {
                            dialogShow("支付宝认证成功，新脸孔将在24小时内为您开通提现服务",1);
                        }

                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    LogUtils.i("responseCode="+responseCode + " responseMsg="+ responseMsg + " errorResult="+ errorResult);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                hideProgressBar();
                // Clearing the flag here, after success, error or cancel alike, keeps a later
                // resume from resending the finish request.
                Util.ISREALNAME = false;
            }
        });

    }

    /**
     * Result dialog for finishRealNameIdent. Type 0 or 1 goes back to the caller as the "type"
     * extra. Both branches use result code 300, so the caller must read the extra to tell failure
     * from success.
     */
    private void dialogShow(String msg,int type) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("知道了", (dialog, which) -> {
                    Intent intent = new Intent();
                    if (type==0) {
                        intent.putExtra("type",0);
                        setResult(300,intent);
                    }
                    else {
                        intent.putExtra("type",1);
                        setResult(300,intent);
                    }
                    dialog.dismiss();
                    finish();
                }).create();

        alertDialog.show();
        // Outside touches and the back key are disabled, so the screen closes only through the
        // button, which is what sets the result.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        // getButton is read after show(), when the dialog's buttons exist.
        Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setTextColor(Color.BLUE);

    }


    @Override
    public void onClick(View v) {
        if (Util.isClickAllowed()) {
            switch (v.getId()) {
                case R.id.submit_authentication:
                    // The checks run in this order: name present, ID present, ID format. The first
                    // failure shows its toast and stops before any request is sent.
                    String idNumberStr = idNumber.getText().toString().trim();
                    String userNameStr = userName.getText().toString().trim();
                    if (TextUtils.isEmpty(userNameStr)){
                        showToastMsgLong("姓名不能为空");
                        return;
                    }
                    if (TextUtils.isEmpty(idNumberStr)) {
                        showToastMsgLong("身份证号不能为空");
                        return;
                    }
                    // IDCard.IDCardValidate decides the format; a false result blocks submission.
                    if (!IDCard.IDCardValidate(idNumberStr)) {
                        showToastMsgLong("身份证号不可用");
                        return;
                    }
                    initrealnameident(userNameStr, idNumberStr);

                    break;

            }
        }
    }

    private void initrealnameident(String userName,String idNo){
        // The header is derived from operate, ident_name and ident_no in this order, matching the
        // body parameters.
        Map<String,String> mapString = new LinkedHashMap<String,String>();
        mapString.put("operate","initrealnameident");
        mapString.put("ident_name",userName);
        mapString.put("ident_no",idNo);
        RequestParams requestParams = new RequestParams("https://api.sample-service.example/1.0/index.php");
        requestParams.addHeader("Authorization",getHenderFile(Util.encryptionString(mapString),  AppSPUtils.getUserToken(this), 0));
        requestParams.addBodyParameter("operate","initrealnameident");
        requestParams.addBodyParameter("ident_name",userName);
        requestParams.addBodyParameter("ident_no",idNo);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i(result);
                JSONObject json = null;
                JSONObject jsonObject = null;
                try {
                    json = new JSONObject(result);
                    // On code 0 the trans_id is saved before the verification page opens, so the
                    // later finish step can read it on resume. Non-zero codes do nothing here.
                    if (json.getInt("code")==0){
                        jsonObject = new JSONObject(json.getString("body"));
                        AppSPUtils.put(RealNameActivity.this,"TRANS_ID",jsonObject.getString("trans_id"));
                        doVerify(jsonObject.getString("sdk_url"));
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Unlike the other requests in this screen, every failure here shows a toast; HTTP
                // details are only logged.
                showToastMsgLong("网络错误");
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    LogUtils.i("responseCode="+responseCode + " responseMsg="+ responseMsg + " errorResult="+ errorResult);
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
     * 唤起支付宝
     *
     * @param url 跳转链接
     */
    private void doVerify(String url) {
        //判断是否安装支付宝
        if (hasApplication()) {
            // The sdk_url is URL-encoded so that its own ?, & and = characters stay inside the
            // single url parameter appended after "url=".
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String alipayqr = "alipays://platformapi/startapp?appId=20000067&url=";
            intent.setData(Uri.parse(alipayqr + URLEncoder.encode(url)));
            startActivity(intent);
        } else {
            // With no handler for alipays links, the user is offered the download page in a
            // browser. The cancel button only closes the dialog, and nothing is submitted again.
            new android.app.AlertDialog.Builder(this).setMessage("是否下载并安装支付宝完成认证?")
                    .setPositiveButton("好的", (dialog, which) -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://m.alipay.com"));
                        startActivity(intent);
                    })
                    .setNegativeButton("算了", (dialog, which) -> dialog.dismiss())
                    .show();
        }
    }

    /**
     * 判断是否安装支付宝
     */
    private boolean hasApplication() {
        // Counts as installed when at least one activity resolves a VIEW intent for the alipays
        // scheme; a null or empty list returns false.
        PackageManager manager = getPackageManager();
        Intent action = new Intent(Intent.ACTION_VIEW);
        action.setData(Uri.parse("alipays://"));
        List<ResolveInfo> list = manager.queryIntentActivities(action, PackageManager.GET_RESOLVED_FILTER);
        return list != null && list.size() > 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static flag, so a later instance of this screen does not start the finish
        // step from stale state.
        Util.ISREALNAME = false;
    }
}
