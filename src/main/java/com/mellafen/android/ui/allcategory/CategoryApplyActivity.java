/*
 * Lets the user send a free-text request for a missing category. The confirm button is throttled
 * and checks the network, trims the text and allows 1 to 240 characters, then posts it with an
 * Authorization header built from the same parameters and the user token. A reply with code 0
 * closes the screen; any other code shows the server's message.
 */
package com.mellafen.android.ui.allcategory;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.ui.base.BaseActivity;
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

/**
 * 品类申请
 */
public class CategoryApplyActivity extends BaseActivity {
    @ViewInject(R.id.applyContent)
    private EditText applyContent;
    @ViewInject(R.id.tvConfirm)
    private TextView tvConfirm;
    private String content;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_category_apply;
    }

    @Override
    protected void initView() {
        init("品类反馈", true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that Util.isClickAllowed rejects are ignored without feedback.
                if (Util.isClickAllowed()) {
                    if (Util.isNetworkAvailable(CategoryApplyActivity.this)) {
                        content = applyContent.getText().toString().trim();
                        // Length is checked after trimming, so input of spaces only is rejected as
                        // empty.
                        if (TextUtils.isEmpty(content) || content.length() < 1 || content.length() > 240) {
                            showToastMsgShort("字符长度1-240之间");
                        } else {
                            categoryFeedback();
                        }
                    } else {
                        showToastMsgShort("请检查网络");
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName()); // 保证 onPageEnd 在onPause
        MobclickAgent.onPause(this);
    }

    private void categoryFeedback() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operate", "categoryfeedback");
        params.put("content", content);
        RequestParams entity = new RequestParams("https://api.sample.example/1.0/index.php");
        // The header is derived from the params map, which holds the same operate and content
        // values as the form body added below.
        entity.addHeader("Authorization", getHenderFile(Util.encryptionString(params), AppSPUtils.getUserToken(CategoryApplyActivity.this), 0));
        entity.addParameter("operate", "categoryfeedback");
        entity.addParameter("content", content);
        // The progress bar is hidden in onFinished.
        showProgressBar("加载中...");
        x.http().post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                //解析result
                LogUtils.i("品类申请：" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Code 0 means the request was accepted; otherwise the server's "msg" text is
                    // shown and the form stays open.
                    if (object.getInt("code") == 0) {
                        showToastMsgLong("提交成功，感谢您的反馈!");
                        finish();
                    } else {
                        showToastMsgLong(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                hideProgressBar();
            }
        });
    }
}
