/*
 * Lets the user choose how to cancel an appointment, negotiated or forced, and sends the matching
 * request. Tapping either option row swaps the two check icons and sets cancellationType to "8" or
 * "5". The submit button sends a negotiated request at once but routes a forced one through a
 * confirmation dialog first. cancelappointment reads appointment_id and server_id from the
 * launching intent and posts them with the operation chosen by the type; on code 0 it sets result
 * code 2 and finishes.
 */
package com.mellafen.android.ui.personalcenter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mellafen.android.R;
import com.mellafen.android.app.App;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.Util;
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

//取消订单
public class CancellationOfOrderActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.cancellation_forced)
    private ImageView cancellationForced;
    @ViewInject(R.id.cancellation_negotiated)
    private ImageView cancellationNegotiated;

    //默认协商取消
    public String cancellationType = "8";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_cancellation_of_order;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("取消订单");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("取消订单");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        init("取消订单", true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        findView(R.id.cancellation_forced_layout).setOnClickListener(this);
        findView(R.id.cancellation_negotiated_layout).setOnClickListener(this);
        findView(R.id.cancellation_submit_btn).setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        if(Util.isClickAllowed()){
            switch (v.getId()) {
                case R.id.cancellation_forced_layout:
                    cancellationForced.setImageResource(R.drawable.cancellation_of_orde_checked);
                    cancellationNegotiated.setImageResource(R.drawable.cancellation_of_orde_check);
                    cancellationType = "5";
                    break;
                case R.id.cancellation_negotiated_layout:
                    cancellationForced.setImageResource(R.drawable.cancellation_of_orde_check);
                    cancellationNegotiated.setImageResource(R.drawable.cancellation_of_orde_checked);
                    cancellationType = "8";
                    break;
                case R.id.cancellation_submit_btn:
                    // 提交
                    if (cancellationType.equals("5")) {
                        dialogShow("首次强制取消将扣除15%通告费\n非首次将扣除30%通告费作为对方补偿\n确认取消？");
                    } else {
                        cancelappointment();
                    }
                    break;
            }
        }
    }

    private void dialogShow(String str) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(str)
                .setPositiveButton("确定", (dialog1, which) -> {
                                cancelappointment();
                                dialog1.dismiss();
                            })
                .setNegativeButton("取消", null)
                .create();

        dialog.show();
        Button posButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        posButton.setTextColor(Color.BLUE);
        Button negButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negButton.setTextColor(Color.BLACK);
    }

    //提交取消
    private void cancelappointment() {
        // The header map and the body carry the same three entries in the same order. A change to
        // one needs the same change to the other, because Util.encryptionString turns this map
        // into the input for the Authorization header.
        Map<String, String> map = new LinkedHashMap<>();
        if (cancellationType.equals("8")) {
            map.put("operate", "userapplycancelprog");
        } else {
            map.put("operate", "userforcecancelprog");
        }
        // Both ids come from intent extras, so the launching screen must supply them under these
        // keys.
        map.put("appointment_id", getIntent().getStringExtra("appointment_id"));
        map.put("server_id", getIntent().getStringExtra("server_id"));

        RequestParams param = new RequestParams(Util.URL);
        param.addHeader("Authorization", getHenderFile(Util.encryptionString(map), App.sharedPreferences.getString("userToken", ""), 0));
        if (cancellationType.equals("8")) {
            param.addBodyParameter("operate", "userapplycancelprog");
        } else {
            param.addBodyParameter("operate", "userforcecancelprog");
        }
        param.addBodyParameter("appointment_id", getIntent().getStringExtra("appointment_id"));
        param.addBodyParameter("server_id", getIntent().getStringExtra("server_id"));
        // The progress bar is hidden again in onFinished, after success, error or cancellation.
        showProgressBar("正在取消...");
        x.http().post(param, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("LJL", result);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 0) {
                        // The toast differs by type: a negotiated request still waits for the
                        // other side to cancel, while a forced one is already cancelled.
                        if (cancellationType.equals("8")) {
                            showToastMsgLong("等待服务者取消");
                        } else {
                            showToastMsgLong("订单已取消");
                        }
                        // Result code 2 tells the screen that started this one for a result that
                        // the cancellation went through. Failures leave the result unset and keep
                        // this screen open.
                        setResult(2);
                        finish();
                    } else {
                        // On a nonzero code, the server's own msg text is shown, whereas the
                        // recharge screen maps codes to text through ErrorCodeHandle.
                        showToastMsgLong(json.getString("msg"));
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only HTTP failures are logged. Other errors pass without any message to the
                // user.
                if (ex instanceof HttpException) {
                    HttpException httpException = (HttpException) ex;
                    Log.i("LJL", "responseCode=" + httpException.getCode() + " responseMsg=" + httpException.getMessage() + " errorResult=" + httpException.getResult());
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override public void onFinished() {
                hideProgressBar();
            }
        });

    }
}
