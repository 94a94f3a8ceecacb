/*
 * Shows a fixed web page inside a WebView, with a progress bar that tracks loading. initData
 * starts the load, sets the text encoding, wide viewport, overview mode and JavaScript, and
 * attaches two clients: one keeps every followed link inside this WebView, the other drives the
 * progress bar. Page views are reported to Umeng analytics in onResume and onPause under the same
 * page name.
 */
package com.mellafen.android.ui.personalcenter;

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

//关于我们
public class AboutUsAcitivty extends BaseActivity {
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
        init("关于我们", true);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("关于我们");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("关于我们");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initData() {
        //公司
        aboutUsWebview.loadUrl("https://mp.weixin.qq.com/s/v6ABjr1xnU-gfpkRWoFM8A");
        WebSettings settings = aboutUsWebview.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        aboutUsWebview.getSettings().setJavaScriptEnabled(true);
        aboutUsWebview.setWebViewClient(new WebViewClient() {
            // Returning true after loading the URL means the link is never handed to another app,
            // so navigation stays in this activity.
            @Override public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                webView.loadUrl(s);
                return true;//代表本页面打开
            }
        });
        aboutUsWebview.setWebChromeClient(new WebChromeClient() {
            @Override public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value, such as 40, makes it visible again
                // and sets it to 40, so following a new link shows it again.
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
}
