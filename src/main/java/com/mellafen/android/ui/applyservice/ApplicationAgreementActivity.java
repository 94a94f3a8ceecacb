/*
 * Shows an agreement page in a WebView beside a toggle that gates moving on to
 * VideoIntroductionActivity. The isProtocol flag holds the toggle state and is shared by the
 * toggle and the continue button. A progress indicator is shown before the page loads and is
 * hidden once the page reports full progress. When the next screen returns result 200 for request
 * 200, this screen finishes too.
 */
package com.mellafen.android.ui.applyservice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.ui.base.BaseActivity;

import org.xutils.view.annotation.ViewInject;

@SuppressLint("Registered")
public class ApplicationAgreementActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.is_agreement)
    private ImageView isAgreement;

    @ViewInject(R.id.servant_agreement)
    private WebView servantAgreement;

    @ViewInject(R.id.application_agreement_btn)
    private TextView applicationAgreementBtn;

    /**
     * Starts true, so continue works without touching the toggle; each toggle click flips it and
     * swaps the icon to match.
     */
    private boolean isProtocol=true;

    @Override
    protected void initView() {
        init("模特申请", true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initData() {
        // Only the chrome client below hides this indicator, and only when progress reaches 100.
        showProgressBar("加载中...");
        servantAgreement.loadUrl("http://www.agreement-host.example/server_agreement.html");
        WebSettings webSettings = servantAgreement.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        // 设置是否将页面缩小到适应屏幕
        webSettings.setLoadWithOverviewMode(true);

        servantAgreement.getSettings().setJavaScriptEnabled(true);
        servantAgreement.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links followed inside the page load into this same WebView; returning true tells
                // WebView the navigation is handled here.
                view.loadUrl(url);
                return true;
            }
        });
        servantAgreement.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Intermediate progress values are ignored, so only a complete load hides the
                // indicator.
                if (newProgress == 100) {
                    hideProgressBar();
                }
            }
        });
    }

    @Override
    protected void initListener() {
        isAgreement.setOnClickListener(this);
        applicationAgreementBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.application_agreement_btn:
                // With the toggle off, pressing continue only shows a toast and stays on this
                // screen.
                if (!isProtocol){
                    showToastMsgLong("请先同意模特协议");
                    return;
                }
                // Request code 200 must match the check in onActivityResult.
                openReenterActivityByIntent(new Intent(ApplicationAgreementActivity.this,VideoIntroductionActivity.class),200);
                break;
            case R.id.is_agreement:
                if (isProtocol){
                    isAgreement.setImageResource(R.drawable.login_agreement_check);
                    isProtocol=false;
                }else{
                    isAgreement.setImageResource(R.drawable.login_agreement_checked);
                    isProtocol=true;
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 200; any other result, such as backing out of the next screen, leaves
        // this screen open.
        if (requestCode==200 && resultCode==200){
            finish();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_application_agreement;
    }
}
