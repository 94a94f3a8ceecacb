/*
 * Lets the user convert an entered amount from the stored account balance (the currentrmb value)
 * into units worth 100 for each unit entered, and submits the conversion to the server. initView
 * fills the balance label from the "accountInfo" JSON kept in shared preferences. initListener
 * limits input to numbers, refreshes a preview label on every edit and wires the submit button.
 * onClick checks the amount against the balance label before userApplyExpend posts it, and the
 * screen closes only when the server answers with code 0.
 */
package com.mellafen.android.ui.personalcenter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

//余额充值
public class BalanceRechargeActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.withdrawals_payment)
    private EditText withdrawalsPayment;
    @ViewInject(R.id.procedures_fee)
    private TextView proceduresFeeText;

    @ViewInject(R.id.total_money)
    private TextView totalMoney;//当前余额
    /**
     * Holds the last parsed input, kept current by the text watcher. Only the preview label reads
     * it; the submit path reads the field again.
     */
    private double amount = 0;

    @Override
    protected int getContentViewId() { return R.layout.activity_balance_recharge; }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("余额充值");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("余额充值");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        init("钻石兑换",true);
        setAccountUi(App.sharedPreferences.getString("accountInfo",""));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        // The number input type keeps the keyboard to digits.
        withdrawalsPayment.setInputType(InputType.TYPE_CLASS_NUMBER);
        withdrawalsPayment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override @SuppressLint("SetTextI18n")
            public void afterTextChanged(Editable editable) {
                // A blank field resets the amount to 0, so the label shows 0 instead of trying to
                // parse an empty string.
                if(!TextUtils.isEmpty(editable.toString().trim())){
                    amount = Double.parseDouble(withdrawalsPayment.getText().toString().trim());
                } else {
                    amount = 0;
                }
                // The cast drops any fraction, so typing 12 gives an amount of 12.0 and a preview
                // of 1200.
                int diamond = (int) (amount*100);

                proceduresFeeText.setText(diamond+"");
            }
        });

        findView(R.id.for_cash_submit_btn).setOnClickListener(this);

    }

    /**
     * Reads currentrmb from the stored account JSON. If the text cannot be parsed or lacks that
     * key, the exception is printed and the label keeps its layout text. The submit check later
     * parses this label as a number.
     */
    private void setAccountUi(String acount){
        try {
            JSONObject object = new JSONObject(acount);
            totalMoney.setText(object.getString("currentrmb"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void onClick(View v) {
        // The click is handled only when Util.isClickAllowed() returns true.
        if(Util.isClickAllowed()){
            switch (v.getId()){
                case R.id.for_cash_submit_btn:
                    String money = withdrawalsPayment.getText().toString().trim();
                    String total = totalMoney.getText().toString().trim();
                    // The amount must be non-blank and above zero, and it is then compared with
                    // the balance label. For example, 50 against a balance of 30.5 fails and shows
                    // the insufficient-balance dialog, while 20 passes and is submitted.
                    if(!TextUtils.isEmpty(money) && Integer.parseInt(money)>0){
                        if(Double.parseDouble(money)<=Double.parseDouble(total)){
                            userApplyExpend(money);
                        } else {
                            dialogShow("余额不足");
                        }
                    }else {
                        Log.i("LJL","");
                        dialogShow("充值金额不能为0");
                    }
                    break;
            }
        }
    }
    /**
     * Shows a one-button notice whose only action dismisses it. The button colour is set after
     * show(), because the button view is only available once the dialog is shown.
     */
    private void dialogShow(String str){
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(str)
                .setPositiveButton("知道了",(dialog1, which) -> dialog1.dismiss())
                .create();
        dialog.show();
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(Color.BLUE);
    }

    private void userApplyExpend(String money){
        // The map repeats the body parameters in the same order. LinkedHashMap keeps that
        // insertion order when Util.encryptionString turns the map into input for the
        // Authorization header, so the map and the body must be changed together.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate","rmbchangecoin");

        map.put("rmb_num",money);

        RequestParams param = new RequestParams(Util.URL);
        param.addHeader("Authorization", getHenderFile(Util.encryptionString(map), App.sharedPreferences.getString("userToken", ""), 0));
        param.addBodyParameter("operate","rmbchangecoin");
        param.addBodyParameter("rmb_num",money);
        // The progress bar shown here is hidden in onFinished, which xUtils calls after success,
        // error or cancellation alike.
        showProgressBar("正在提交...");
        x.http().post(param, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("LJL",result);
                try {
                    JSONObject json = new JSONObject(result);

                    // Code 0 closes the screen. For any other code, the user sees the string
                    // ErrorCodeHandle returns for that code.
                    if(json.getInt("code") == 0){
                        showToastMsgLong("充值成功");
                        finish();
                    } else {
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(json.getInt("code")));
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks an integer code, ends up here and
                    // shows a generic data error.
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // HTTP failures are logged with their status code, message and response body.
                // Other errors are not handled here.
                if(ex instanceof HttpException){
                    HttpException httpException = (HttpException) ex;
                    Log.i("LJL", "responseCode=" + httpException.getCode() + " responseMsg=" + httpException.getMessage() + " errorResult=" + httpException.getResult());
                }
            }

            @Override public void onCancelled(CancelledException cex) {

            }

            @Override public void onFinished() {
                hideProgressBar();
            }
        });
    }

}
