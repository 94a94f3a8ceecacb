/*
 * Shows a web page in a WebView, with the title and an optional action button chosen by the
 * integer "type" extra. Callers start it through the static startActivity helper, which packs type
 * and loadUrl into the intent. initView reads both back, sets the title and button, then loads the
 * page. The back key and the toolbar home item step back through the page history before leaving
 * the screen. The button, shown only for type 2, leads to VideoIntroductionActivity.
 */
package com.mellafen.android.ui.personalcenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.mellafen.android.R;
import com.mellafen.android.ui.applyservice.VideoIntroductionActivity;
import com.mellafen.android.ui.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;

import org.xutils.view.annotation.ViewInject;

public class CommonWebviewActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.right_btn)
    private Button rightBtn;
    private WebView webView;
    private String title;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_settings_protocol;
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initView() {
        // type defaults to 1 when absent. Types 1 and 3 to 9 hide the button. Type 2 keeps it,
        // relabels it and appends the stored phone to the URL as a query parameter, giving
        // base?phone= followed by the phone. Any other value leaves title null and the button
        // visible.
        int type = getIntent().getIntExtra("type", 1);
        String loadUrl = getIntent().getStringExtra("loadUrl");

        rightBtn.setOnClickListener(this);

        if (type == 1) {
            title = "隐私保护说明";
            rightBtn.setVisibility(View.GONE);
        } else if (type == 2) {
            title = "活动介绍";
            loadUrl += "?phone=" + AppSPUtils.getUserPhone(this);
            rightBtn.setText("去认证");
        } else if (type == 3) {
            title = "新脸孔";
            rightBtn.setVisibility(View.GONE);
        } else if (type == 4) {
            title = "新脸孔";
            rightBtn.setVisibility(View.GONE);
        } else if (type == 5) {
            title = "用户协议";
            rightBtn.setVisibility(View.GONE);
        } else if (type == 6) {
            title = "常见问题";
            rightBtn.setVisibility(View.GONE);
        } else if (type == 7) {
            title = "新脸孔充值协议";
            rightBtn.setVisibility(View.GONE);
        } else if (type == 8) {
            title = "关于我们";
            rightBtn.setVisibility(View.GONE);
        } else if (type == 9) {
            title = "新脸孔模特协议";
            rightBtn.setVisibility(View.GONE);
        }
        init(title, true);

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(loadUrl);
        webView.setWebViewClient(new WebViewClient() {
            // The progress bar opens on each page start and closes on finish or on an error, so a
            // failed load does not leave it showing.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressBar("加载中...");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgressBar();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtils.i("onReceivedError");
                hideProgressBar();
            }

            // Returning false lets the WebView itself follow links instead of handing them to
            // another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initData() {
    }

    /**
     * Builds the intent with the type and loadUrl extras that initView reads; loadUrl is changed
     * there only for type 2.
     */
    public static void startActivity(Context context, int type, String loadUrl) {
        Intent intent = new Intent(context, CommonWebviewActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("loadUrl", loadUrl);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; only when no history is left does the key reach
        // the activity's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home item follows the same rule; with no history it falls through to
                // the base handling.
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn:
                // Users not flagged by AppSPUtils.isService go to the video introduction, and the
                // rest get a toast instead.
                if (!AppSPUtils.isService(this)) {
                    startActivity(new Intent(this, VideoIntroductionActivity.class));
                } else {
                    showToastMsgShort("您当前已经是新脸孔模特");
                }
                break;
            default:
                break;
        }
    }
}
