/*
 * Shows the web page named by the "url" intent extra in a WebView with JavaScript on. Link
 * navigation stays inside the view, and a progress bar shows while pages load. The back key walks
 * the WebView's history before it closes the screen.
 */
package com.mellafen.android.ui.personalcenter;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mellafen.android.R;
import com.mellafen.android.ui.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ViewInject;

public class ShowWebpageAcitivty extends BaseActivity {

    @ViewInject(R.id.about_us_webview)
    private WebView aboutUsWebview;
    @ViewInject(R.id.web_progress)
    private ProgressBar webProgress;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initView() {
        init("NEW FACE", true);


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
    protected void initData() {
        aboutUsWebview.loadUrl(getIntent().getStringExtra("url"));
        WebSettings settings = aboutUsWebview.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        aboutUsWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        aboutUsWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value shows it again, so each new navigation
                // brings the bar back.
                if (newProgress == 100) {
                    webProgress.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    webProgress.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    webProgress.setProgress(newProgress);//设置进度值
                }
            }
        });

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history first and finishes the screen only when there is none.
        // Both cases consume the key; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (aboutUsWebview.canGoBack()) {
                aboutUsWebview.goBack();
                return true;
            } else {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
