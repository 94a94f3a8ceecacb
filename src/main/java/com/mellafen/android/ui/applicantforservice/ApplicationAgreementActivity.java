/*
 * Shows the service-provider agreement page in a WebView with a tick box that starts ticked. It
 * moves on to VideoIntroductionActivity only while the box is ticked, and closes itself when that
 * activity returns result 200 for request code 200.
 */
package com.mellafen.android.ui.applicantforservice;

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
public class ApplicationAgreementActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Starts true, matching a box that is shown as agreed; onClick flips it together with the tick
     * image.
     */
    private boolean isProtocol = true;

    @ViewInject(R.id.is_agreement)
    private ImageView isAgreement;

    @ViewInject(R.id.servant_agreement)
    private WebView servantAgreement;

    @ViewInject(R.id.application_agreement_btn)
    private TextView applicationAgreementBtn;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_application_agreement;
    }

    @Override
    protected void initView() {
        init("服务者申请",true);
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initData() {
        // The progress bar stays until the page reports 100 percent in onProgressChanged.
        showProgressBar("加载中...");
        servantAgreement.loadUrl("https://www.app-host.example/server_agreement.html");
        WebSettings webSettings = servantAgreement.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        servantAgreement.getSettings().setJavaScriptEnabled(true);
        servantAgreement.setWebViewClient(new WebViewClient() {
            // Every link followed inside the page is loaded into this same WebView rather than
            // handed to another app, and returning true stops the default handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                servantAgreement.loadUrl(s);
                return true;
            }
        });

        servantAgreement.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if(progress==100){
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
        switch (v.getId()){
            case R.id.application_agreement_btn:
                // While the box is unticked, proceeding is refused with a toast.
                if(!isProtocol){
                    showToastMsgLong("请先同意服务者协议");
                    return;
                }
                // Request code 200 is matched in onActivityResult, where result 200 closes this
                // screen.
                openReenterActivityByIntent(new Intent(this, VideoIntroductionActivity.class), 200);
               break;
            case R.id.is_agreement:
                // Each tap flips the image and the flag together, so they stay in step.
                if(isProtocol){
                    isAgreement.setImageResource(R.drawable.login_agreement_check);
                    isProtocol = false;
                }else{
                    isAgreement.setImageResource(R.drawable.login_agreement_checked);
                    isProtocol = true;

                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request and result pair leaves this screen open.
        if(requestCode == 200&&resultCode==200){
            finish();
        }
    }
}
