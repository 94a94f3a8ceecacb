/*
 * Collects the phone number as the first login step and sends it to LoginActivity2 with request
 * code 100. The next button looks enabled and accepts taps only while the field holds 11 or more
 * characters, and its click handler checks the length again. The result from LoginActivity2
 * decides whether only this screen closes or whether it also tells its caller to close.
 */
package com.mellafen.android.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.mellafen.android.R;
import com.mellafen.android.ui.base.BaseActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.xutils.view.annotation.ViewInject;

/**
 * 输入手机号    登录第一步
 */
public class LoginActivity1 extends BaseActivity {

    @ViewInject(R.id.phone_number)
    private EditText phoneNumber;  //手机号输入框
    @ViewInject(R.id.next_step_btn)
    private ImageView nextStepBtn;   //下一步
    @Override
    protected int getContentViewId() {
        return R.layout.activity_login1;
    }

    @Override
    protected void initView() {
        findView(R.id.break_image).setOnClickListener(v -> finish());  //返回

        phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so both the image and the clickable state follow the
                // current length. Deleting down to 10 characters disables the button again.
                if (editable.toString().length()>=11){
                    nextStepBtn.setImageResource(R.drawable.filled);
                    nextStepBtn.setClickable(true);
                } else {
                    nextStepBtn.setImageResource(R.drawable.not_filled);
                    nextStepBtn.setClickable(false);
                }
            }
        });

        findView(R.id.login_fuwu_xieyi).setOnClickListener(v -> {
            openActivity(UserAgreementActivity.class);
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        //定位权限申请
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(granted -> { //这里的granted为Boolean类型，granted==true，说明用户允许了该权限
                    if (!granted) {
                        openAppDetails("定位权限未开启，请到设置中打开定位权限");
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only when finishing: hides the keyboard and sets result 100, the code LoginActivity0
        // closes on.
        if (isFinishing()) {
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            setResult(100);
            finish();
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        nextStepBtn.setOnClickListener(v -> {
            String phone = phoneNumber.getText().toString().trim();
            // The watcher counts untrimmed text, but this check trims. For example, ten digits
            // plus a trailing space make the button clickable, and the tap then fails here with a
            // toast.
            if (TextUtils.isEmpty(phone) || phone.length()<11) {
                showToastMsgLong("手机号不合法");
            } else {
                Intent intent = new Intent(this, LoginActivity2.class);
                intent.putExtra("phone", phone);
                openReenterActivityByIntent(intent, 100);
            }
        });
        // View.setOnClickListener makes a view clickable, so this line must follow it. That way
        // the button starts disabled until the watcher sees 11 characters.
        nextStepBtn.setClickable(false); /** false代表不可用，true代表可用 **/
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 100 is passed up to LoginActivity0, which closes on it, so the whole chain shuts.
        // Result 200 closes only this screen, and no result is set for the caller here.
        if (requestCode == 100 && resultCode == 100) {
            setResult(100);
            finish();
        } else if (requestCode == 100 && resultCode == 200) {
            finish();
        }
    }

}
