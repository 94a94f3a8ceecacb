/*
 * Collects a company name, contact person, phone number and demand, then posts them to the server
 * as one company record. The demand is not typed in here: tapping its field opens
 * EnterpriseDemandActivity for a result, and onActivityResult copies the returned text back. The
 * submit button checks the four fields in order and names the first empty one; setCompanyInfo runs
 * only when all four are filled. The options menu adds a customer-service entry that opens a chat
 * screen, and its agent depends on Util.ISVIP.
 */
package com.mellafen.android.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.app.App;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.personalcenter.EnterpriseDemandActivity;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.mellafen.android.widget.MQGlideImageLoader4;
import com.meiqia.meiqiasdk.imageloader.MQImage;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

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
 * 企业
 */
public class EnterpriseActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.enterprise_name)
    private EditText enterpriseName;
    @ViewInject(R.id.enterprise_contacts)
    private EditText enterpriseContacts;
    @ViewInject(R.id.enterprise_contacts_number)
    private EditText enterpriseContactsNumber;
    @ViewInject(R.id.enterprise_demand)
    private TextView enterpriseDemand;

    @Override
    protected void initView() {
        init("企业", true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        findView(R.id.submission_enterprise_demand).setOnClickListener(this);
        findView(R.id.enterprise_demand).setOnClickListener(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_enterprise;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submission_enterprise_demand:
                // Each value is trimmed, so input made only of spaces counts as empty in the
                // checks below.
                String name = enterpriseName.getText().toString().trim();
                String contact = enterpriseContacts.getText().toString().trim();
                String phone = enterpriseContactsNumber.getText().toString().trim();
                String demand = enterpriseDemand.getText().toString().trim();

                // The checks stop at the first empty field, so each tap shows at most one toast
                // and sends nothing until all four fields are filled.
                if (TextUtils.isEmpty(name)) {
                    showToastMsgLong("请输入企业名称");
                } else if (TextUtils.isEmpty(contact)) {
                    showToastMsgLong("请输入企业联系人");
                } else if (TextUtils.isEmpty(phone)) {
                    showToastMsgLong("请输入企业联系电话");
                } else if (TextUtils.isEmpty(demand)) {
                    showToastMsgLong("请输入企业需求");
                } else {
                    setCompanyInfo(name, contact, phone, demand);
                }

                break;
            case R.id.enterprise_demand:

                // Request code 200 matches the case in onActivityResult, which fills in the demand
                // field when the result comes back.
                openReenterActivity(EnterpriseDemandActivity.class, 200);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 200:
                // Only result code 100 copies the "demand" extra into the field; any other result
                // leaves the field as it was.
                if (resultCode == 100) {
                    enterpriseDemand.setText(data.getStringExtra("demand"));
                }
                break;
        }
    }

    //提交企业信息
    private void setCompanyInfo(String name, String contact, String phone, String demand) {
        Map<String, String> showParameterList = new LinkedHashMap<>();
        showParameterList.put("operate", "setcompanyinfo");
        showParameterList.put("name", name);
        showParameterList.put("linkman", contact);
        showParameterList.put("phone", phone);
        // image_id is sent as an empty string, both in the map passed to Util.encryptionString and
        // in the body.
        showParameterList.put("image_id", "");
        showParameterList.put("describe", demand);

        RequestParams params = new RequestParams(Util.URL);
        // This screen reads the token from AppSPUtils.getUserToken, not from
        // App.sharedPreferences. LinkedHashMap keeps the pairs in the order they were put, for
        // Util.encryptionString.
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(showParameterList), io.rong.callkit.newface.utils.AppSPUtils.getUserToken(this), 0));

        params.addBodyParameter("operate", "setcompanyinfo");
        params.addBodyParameter("name", name);
        params.addBodyParameter("linkman", contact);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("image_id", "");
        params.addBodyParameter("describe", demand);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("LJL", result);
                try {
                    JSONObject json = new JSONObject(result);
                    // Success closes the screen, and codes 110 and 109 clear the stored login and
                    // close it too. Any other code is turned into a message by ErrorCodeHandle,
                    // and the form stays open.
                    if (json.getInt("code") == 0) {
                        showToastMsgLong("提交成功");
                        finish();
                    } else if (json.getInt("code") == 110) {
                        showToastMsgLong("此帐户在其他设备上登录");
                        // 清除登录信息
                        cleanInformation();
                        finish();
                    } else if (json.getInt("code") == 109) {
                        showToastMsgLong("无效的token");
                        // 清除登录信息
                        cleanInformation();
                        finish();
                    } else {
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(json.getInt("code")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be read as the expected JSON shows the same failure
                    // toast as a network error.
                    showToastMsgLong("提交失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToastMsgLong("提交失败");
                ex.printStackTrace();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("LJL", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.demand_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu item's title is replaced when the menu is prepared, so the title set in the
        // menu resource is never shown.
        MenuItem item = menu.findItem(R.id.demand_btn);
        item.setTitle("企业客服");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.demand_btn:
                // The image loader is installed on each tap, before the chat intent is built.
                MQImage.setImageLoader(new MQGlideImageLoader4());
                Intent intent = null;
                // Only the exact string "1" selects the dedicated agent; any other value,
                // including an empty one, goes to the public agent.
                if (Util.ISVIP.equals("1")) {
                    //超级帐号走专属客服组
                    intent = new MQIntentBuilder(this).setScheduledAgent("YOUR_MEIQIA_VIP_AGENT_ID").build();
                } else {
                    //面对公众的
                    intent = new MQIntentBuilder(this).setScheduledAgent("YOUR_MEIQIA_AGENT_ID").build();
                }
                startActivity(intent);
                break;
        }
        // Returning true marks every selection as handled, including items that match neither
        // case.
        return true;
    }
}
