package com.mellafen.android.ui;

import android.app.Activity;
import android.os.Bundle;

import com.mellafen.android.ui.personalcenter.CommonWebviewActivity;

/** The other version's user agreement entry: opens the agreement page as the main login does. */
public class UserAgreementActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonWebviewActivity.startActivity(this, 5, "http://www.service.example/user_agreement.html");
        finish();
    }
}
