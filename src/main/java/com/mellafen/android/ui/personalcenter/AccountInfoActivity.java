/*
 * Shows the user's cash and diamond balances and sends them on to recharge, withdrawal,
 * transaction details, VIP and the agent and gentleman medals. Each onStart sends a "usercredit"
 * request tagged "BALANCE_INFO", and onEventMainThread handles the matching event by filling the
 * balance views and storing the real-name flag in realnameIdented. Withdrawal reads the balance
 * back from the displayed text and branches on that flag. The identity screen, started with
 * request code 200, updates the flag when it returns result code 300. The agent medal first asks a
 * switch endpoint and then opens the agent dialog with a type picked from the reply.
 */
package com.mellafen.android.ui.personalcenter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.xwc.view.ButtonShapeView;
import com.github.xwc.view.Shape;
import com.mellafen.android.R;
import com.mellafen.android.entity.BalanceInfoEntity;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.vip.VipActivity;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.Util;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AccountInfoActivity extends BaseActivity implements View.OnClickListener,Shape.onShapeClickListener{

    @ViewInject(R.id.tvVipBtn)
    //贵族
    private TextView tvVipBtn;
    @ViewInject(R.id.accountBalance)
    //账户余额
    private TextView accountBalance;
    private Dialog dialog;
    @ViewInject(R.id.llAgentMedal)
    //经纪人
    private LinearLayout llAgentMedal;
    @ViewInject(R.id.llGentlemenMedal)
    //绅士
    private LinearLayout llGentlemenMedal;
    @ViewInject(R.id.svCash)
    //提现按钮
    private ButtonShapeView svCash;
    @ViewInject(R.id.svRecharge)
    //充值按钮
    private ButtonShapeView svRecharge;
    @ViewInject(R.id.diamondsBalance)
    //钻石余额
    private TextView diamondsBalance;
    @ViewInject(R.id.svDiamondsRecharge)
    //钻石
    private ButtonShapeView svDiamondsRecharge;
    @ViewInject(R.id.snackbar)
    //snackbar
    private RelativeLayout snackbar;
    @ViewInject(R.id.tvRedTips)
    //红色提示
    private TextView tvRedTips;
    /**
     * Real-name state as used by withdrawal: "0" asks for identity authentication, "1" allows cash
     * withdrawal, and any other value (such as "2", set after the identity screen) shows the
     * 24-hour pending notice.
     */
    private String realnameIdented = "0";
    /**
     * Read from the launching intent in initData; if either this flag or isRecharge is true,
     * onStart shows the red tip.
     */
    private boolean isExpenditure = false;
    private boolean isRecharge = false;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_account_info;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onResume() {
        super.onResume();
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
    public boolean useEventBus() {
        return true;
    }
    @Override
    public void onEventMainThread(EventMsg msg) {
        // An APPLY_AGENT event always opens the dialog as type "2", the submitted-for-review text.
        if ("APPLY_AGENT".equals(msg.getMsg())) {
            showApplyAgentDialog(this,"2");
        } else if ("BALANCE_INFO".equals(msg.getMsg())) {
            BalanceInfoEntity bi = (BalanceInfoEntity) msg.getObj();
            // A BALANCE_INFO event without an entity is ignored, so the balances and real-name
            // flag keep their previous values.
            if (bi!=null){
                setAccountUi(bi);
            }
        }
    }
    @Override
    protected void initData() {
        isRecharge = getIntent().getBooleanExtra("isRecharge", false);
        isExpenditure = getIntent().getBooleanExtra("isExpenditure", false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isExpenditure || isRecharge) {
            tvRedTips.setVisibility(View.VISIBLE);
        } else {
            tvRedTips.setVisibility(View.GONE);
        }
        // The balance request is sent again on every start, so the figures refresh after returning
        // from the recharge or withdrawal screens.
        Map<String, String> param = new LinkedHashMap<>();
        param.put("operate", "usercredit");
        // The "BALANCE_INFO" tag must match the branch in onEventMainThread that receives the
        // result.
        CommonNetworkUtils.getInstance().getNetworkData("BALANCE_INFO", this, param, 1, 0);
    }
    @Override
    protected void initListener() {
        tvVipBtn.setOnClickListener(this);
        findView(R.id.tvDetailBtn).setOnClickListener(this);
        findView(R.id.backBtn).setOnClickListener(this);
        findView(R.id.tvTitle).setOnClickListener(this);
        llAgentMedal.setOnClickListener(this);
        llGentlemenMedal.setOnClickListener(this);
        svCash.setOnShapeClickListener(this);
        svRecharge.setOnShapeClickListener(this);
        svDiamondsRecharge.setOnShapeClickListener(this);
    }
    /**
     * The gentleman service is not open yet, so this dialog only informs and its button just
     * dismisses it.
     */
    private void showTipsDialog(Context cnt) {
        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(cnt)
                .setTitle("提示")
                .setMessage("绅士服务暂未开通，敬请等待")
                .setPositiveButton("知道了", (dialog1, which) -> dialog1.dismiss())
                .create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
    }

    private void showApplyAgentDialog(Context ctx,String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_agent, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
        ImageView ivClose = (ImageView) view.findViewById(R.id.ivClose);
        final TextView tv = (TextView) view.findViewById(R.id.tvApplyAgent);
        final TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
        // Types: "1" already an agent, "0" deposit offer (BROKER_STATUS holds is_broker), "2"
        // submitted for review, "-1" switch off. Any other value keeps the layout's default texts.
        switch (type){
            case "1":
                tvContent.setText("您已经是经纪人了");
                tv.setText("我知道了");
                break;
            case "0":
                SpannableString spannableString = new SpannableString("缴纳10000元保证金申请成为新脸孔认证模特经纪，可以在新脸孔全国30000+模特资源群里发布本平台通告");
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.rgb(241, 34, 40));
                ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.rgb(241, 34, 40));
                // Offsets are character indices into the text: [2,8) covers "10000元" and [33,39)
                // covers "30000+", so only the deposit amount and the resource count turn red.
                // Changing the text means recounting both ranges.
                spannableString.setSpan(foregroundColorSpan, 2, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(foregroundColorSpan1, 33, 39, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tvContent.setText(spannableString);
                break;
            case "2":
                TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                ImageView ivAgent = (ImageView) view.findViewById(R.id.ivAgent);
                tvTitle.setText("提交审核");
                tvContent.setText("请添加demo000001微信号提交相关信息于工作人员审核，平台将于24小时之内以系统消息告知审核结果，请耐心等待！");
                tv.setText("我知道了");
                break;
            case "-1":
                TextView tvTitle1 = (TextView) view.findViewById(R.id.tvTitle);
                ImageView ivAgent1 = (ImageView) view.findViewById(R.id.ivAgent);
                tvTitle1.setText("申请经纪人");
                tvContent.setText("请联系客服，申请经纪人");
                tv.setText("我知道了");
                break;
        }
        // The close icon dismisses for every type, without the recharge step of the main button.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only the deposit-offer dialog leads on to recharge; the other types just
                // close.
                if ("0".equals(type)) {
                    // Opens the same "1" target as the cash recharge button, but passes true where
                    // the button passes false.
                    AccountRechargeActivity.openActivity(AccountInfoActivity.this,"1",true);
                }
            }
        });
    }
    /**
     * Asks the server whether agent applications are open before the agent dialog is shown. The
     * Authorization header is built from the encrypted parameter map and the stored user token,
     * and the operate value is also sent as a body parameter. A reply whose code is not 0 shows
     * nothing beyond hiding the progress bar.
     */
    private void brokerSwitch() {
        Map<String, String> param = new LinkedHashMap<>();
        param.put("operate", "brokerswitch");
        RequestParams requestParams = new RequestParams("https://api.demo-app.example/1.0/index.php");
        requestParams.addHeader("Authorization", getHenderFile(Util.encryptionString(param), AppSPUtils.getUserToken(this),0));
        requestParams.addBodyParameter("operate", "brokerswitch");
        showProgressBar("加载中...");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("经纪人开关:"+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        // Parsing the body through its string form accepts a body sent either as a
                        // nested object or as a JSON-encoded string.
                        JSONObject body = new JSONObject(jsonObject.getString("body"));
                        // When the switch is on, the dialog type comes from the stored broker
                        // status. When it is off, type "-1" tells the user to contact customer
                        // service.
                        if (body.getBoolean("broker_switch")) {
                            showApplyAgentDialog(AccountInfoActivity.this, AppSPUtils.getBrokerStatus(AccountInfoActivity.this));
                        } else {
                            showApplyAgentDialog(AccountInfoActivity.this, "-1");
                        }
                    }
                }catch (JSONException e){
                    // A missing key or bad JSON in the reply ends here with a toast. No dialog is
                    // opened.
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToastMsgLong("网络异常，请稍后重试");

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the progress bar
                // shown before the request is always hidden.
                hideProgressBar();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are acted on only when Util.isClickAllowed() returns true.
        if (Util.isClickAllowed()) {
            // Plain views and the three ButtonShapeView buttons are all routed here by view id.
            switch (v.getId()) {
                case R.id.backBtn://返回
                    AccountInfoActivity.this.finish();
                    break;
                case R.id.tvDetailBtn://交易详情
                    openActivity(AccountDetailsActivity.class);
                    break;
                // "2" selects diamond recharge and "1" cash recharge, both with the flag false.
                case R.id.svDiamondsRecharge://钻石充值
                    AccountRechargeActivity.openActivity(this,"2",false);
                    break;
                case R.id.svRecharge://充值
                   AccountRechargeActivity.openActivity(this,"1",false);
                    break;
                case R.id.svCash://提现按钮
                    dialogAccountTipsShow();
                    break;
                case R.id.llAgentMedal://经纪人
                    brokerSwitch();
                    break;
                case R.id.llGentlemenMedal://绅士
                    showTipsDialog(this);
                    break;
                case R.id.tvVipBtn://贵族
                    VipActivity.openActivity(this);
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void setAccountUi(BalanceInfoEntity bieEntity) {
        // The balances are shown exactly as the server strings. The withdrawal check later parses
        // accountBalance's text, so this text is its only source for the balance.
        accountBalance.setText(bieEntity.getCurrentrmb());
        diamondsBalance.setText(bieEntity.getCurrentcoin());
        realnameIdented = bieEntity.getRealname_idented();
    }

    /**
     * Withdrawal gate. For example, a displayed "99.5" shows the snackbar, while "150" with
     * realnameIdented "1" opens the cash application with "150". Text that is not a number,
     * including empty text before any balance has arrived, throws NumberFormatException, which is
     * only logged, so the user sees no response.
     */
    private void dialogAccountTipsShow() {
        String str = accountBalance.getText().toString();
        try {
            float f = Float.parseFloat(str);
            // The minimum is strict: exactly 100 passes.
            if (f < 100) {
                Util.showSnackbar(snackbar, "您的账户余额不足100，无法提现.");
            } else {
                switch (realnameIdented) {
                    case "1"://已认证可以提现
                        ApplicationForCashActivity.openActivity(this, str);
                        break;
                    case "0"://未认证，需先实名认证
                        authDialog();
                        break;
                    // Covers "2" and any value other than "0" or "1". The empty button handler is
                    // enough because AlertDialog buttons close the dialog themselves.
                    default://24小时内为用户开通提现功能
                        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(AccountInfoActivity.this)
                                .setTitle("提示")
                                .setMessage("新脸孔将在24小时内为您开通提现服务")
                                .setPositiveButton("知道了", (dialog1, which) -> {
                                })
                                .create();
                        dialog.show();
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
                        break;
                }
            }
        } catch (NumberFormatException e) {
            LogUtils.i("数值解析异常");
        }
    }

    /**
     * Starts identity authentication with request code 200, which onActivityResult matches to
     * update the real-name flag.
     */
    private void authDialog() {
        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("按《移动互联网应用程序信息服务管理规定》相关规定，保障您的资金安全，互联网提现需要提交与您本人身份证相符的身份认证.")
                .setPositiveButton("马上认证", (dialog1, which) -> {
                    Intent intent = new Intent(AccountInfoActivity.this, IdentityAuthenticationActivity.class);
                    openReenterActivityByIntent(intent, 200);
                    dialog1.dismiss();
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 300 for request 200 changes the flag. A type of 0 keeps "0", so the next
        // withdrawal asks again, while any other type sets "2" and shows the pending notice. Other
        // results leave the flag alone, and the next BALANCE_INFO event replaces it with the
        // server's value.
        if (requestCode == 200 && resultCode == 300) {
            int type = data.getIntExtra("type", 0);
            if (type == 0) {
                realnameIdented = "0";
            } else {
                realnameIdented = "2";
            }
        }
    }
}
