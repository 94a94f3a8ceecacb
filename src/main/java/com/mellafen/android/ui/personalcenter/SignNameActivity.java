/*
 * Lets the user edit a signature of up to 70 characters, pre-filled from the launching intent's
 * "content" extra, and offers server-supplied suggested signatures in a one-column list that copy
 * into the edit box when tapped. initView builds the UI and chooses the suggestion type. getData
 * posts the request and refills mDatas, the list the adapter was built with, then refreshes the
 * view. The confirm button returns the trimmed text under "content" with result code 123 and
 * finishes.
 */
package com.mellafen.android.ui.personalcenter;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.PromptAutographAdapter;
import com.mellafen.android.entity.PromptAutographEntity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SignNameActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.right_btn)
    private Button rightBtn;
    @ViewInject(R.id.skill_label_text)
    private TextView skillLabelText;
    @ViewInject(R.id.basic_ingor_suggest)
    private EditText basicIngorSuggest;
    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.prompt_autograph_layout)
    private LinearLayout promptAutographLayout;

    /**
     * Passed to the adapter at construction and refilled in place by getData, followed by
     * notifyDataSetChanged; the item click handler indexes into it with the adapter position.
     */
    private List<PromptAutographEntity> mDatas = new ArrayList<>();
    private PromptAutographAdapter mAdapter;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_sign_name;
    }

    @Override
    protected void initData() {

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
    protected void initView() {
        Intent intent = getIntent();
        init("签名设置", true);
        promptAutographLayout.setVisibility(View.VISIBLE);
        // The span starts at index 5, the opening parenthesis after the four-character label and a
        // space, so only "(70)" gets the translucent color.
        SpannableString s = new SpannableString("签名内容 (70)");
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#441d4060")), 5, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        skillLabelText.setText(s);
        //限制签名的填写字数
        basicIngorSuggest.setFilters(new InputFilter[]{new InputFilter.LengthFilter(70)});
        // An empty or missing "content" extra shows a hint; otherwise the old signature is loaded
        // with the cursor at its end. The 70-character filter is set first, so it also applies to
        // this passed-in text.
        if (TextUtils.isEmpty(intent.getStringExtra("content"))) {
            basicIngorSuggest.setHint("请填写签名");
        }else {
            basicIngorSuggest.setText(intent.getStringExtra("content"));
            basicIngorSuggest.setSelection(basicIngorSuggest.getText().length());
        }

        // 设置RecyclerView的布局管理器
        GridLayoutManager layoutManager = new GridLayoutManager(SignNameActivity.this, 1);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new PromptAutographAdapter(SignNameActivity.this, mDatas);
        mRecyclerView.setAdapter(mAdapter);
        // Tapping a suggestion marks it checked and replaces the whole edit text with its comment,
        // which the user can still edit before confirming.
        mAdapter.setOnItemClickLitener((view, position) -> {
            mAdapter.setCheck(position);
            basicIngorSuggest.setText(mDatas.get(position).getComment());

        });
        rightBtn.setText("确定");
        // A "types" extra of 200 always requests type "2"; otherwise the stored user type decides,
        // "2" giving "2" and any other value, including none, giving "1".
        if (intent.getIntExtra("types", 0) == 200) {
            getData("2");
        } else {
            if ("2".equals(AppSPUtils.getUserType(SignNameActivity.this))) {
                getData("2");
            } else {
                getData("1");
            }
        }
        /**
         *  头部toolbar的返回监听
         */
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation arrow acts like the back key, so no result is set before the
                // screen closes.
                onBackPressed();
                LogUtils.i("toolbar back");
            }
        });
    }

    @Override
    protected void initListener() {
        // 确定按钮监听----返回填写的签名
        rightBtn.setOnClickListener(v -> {
            // The handler acts only when Util.isClickAllowed returns true.
            if (Util.isClickAllowed()) {
                // Trimmed before the empty check, so whitespace-only input is rejected with a
                // toast and the screen stays open.
                String content = basicIngorSuggest.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToastMsgLong("签名内容不能为空");
                    return;
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("content", content);
                    setResult(123, intent);
                    finish();
                }
            }
        });
    }

    /**
     * 获取提示签名
     *
     * @param type
     */
    private void getData(String type) {
        // The same two fields go into this ordered map, which Util.encryptionString and
        // getHenderFile turn into the Authorization header together with the stored user token,
        // and are also sent as plain POST parameters; LinkedHashMap keeps the order operate, then
        // type.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "getusersign");
        map.put("type", type);

        RequestParams params = new RequestParams("https://api.app.example/1.0/index.php");
        params.addHeader("Authorization",
                getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(SignNameActivity.this), 0)
        );
        params.addParameter("operate", "getusersign");
        params.addParameter("type", type);
        // The progress bar shown here is hidden in onFinished, which runs after success, error or
        // cancellation alike.
        showProgressBar("加载中...");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("签名数据==》" + result);
                try {
                    JSONObject jo = new JSONObject(result);
                    // Code 0 replaces the suggestions: the list is cleared first, a literal "[]"
                    // body leaves it empty and shows a toast, otherwise the JSON array is parsed
                    // into entities; notifyDataSetChanged runs in both cases.
                    if (jo.getInt("code") == 0) {
                        String content = jo.getString("body");
                        mDatas.clear();
                        Gson gson = new Gson();
                        if (content.equals("[]")) {
                            showToastMsgLong("没有签名");
                        } else {
                            //将body中的数据转换成集合
                            List<PromptAutographEntity> beans = gson.fromJson(content, new TypeToken<List<PromptAutographEntity>>() {
                            }.getType());
                            mDatas.addAll(beans);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else if (jo.getInt("code") == 110) {
                        // Codes 110 and 109 both show the mapped message, clear the stored user
                        // information through cleanInformation and close the screen; any other
                        // nonzero code only shows its message.
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(jo.getInt("code")));
                        cleanInformation();
                        finish();
                    } else if (jo.getInt("code") == 109) {
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(jo.getInt("code")));
                        cleanInformation();
                        finish();
                    } else {
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(jo.getInt("code")));
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing code or body field lands here with a generic
                    // toast; since clear runs after getString, the list keeps its old contents.
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
}
