/*
 * Shows a welcome carousel of four bundled images and a button that opens the phone-number step,
 * LoginActivity1, with request code 100. When that request comes back with result code 100, this
 * screen closes too, so the login screens close in turn back past the welcome page. Location
 * permission is requested again on every onStart.
 */
package com.mellafen.android.ui;

import android.Manifest;
import android.content.Intent;

import com.mellafen.android.R;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.widget.GlideImageLoader1;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * 欢迎界面，轮播图
 */
public class LoginActivity0 extends BaseActivity {

    @ViewInject(R.id.show_wheel_play)
    private Banner showWheelPlay;
    private List<Integer> list1 = new ArrayList<>();  //广告轮播图资源
    @Override
    protected int getContentViewId() {
        return R.layout.activity_login0;
    }

    @Override
    protected void initView() { 
        findView(R.id.break_image).setOnClickListener(v -> finish());

        // The images play in this order. The banner moves on every 6000 ms and can also be swiped
        // by hand.
        list1.add(R.drawable.login0);
        list1.add(R.drawable.login1);
        list1.add(R.drawable.login2);
        list1.add(R.drawable.login3);
        //基本设置
        showWheelPlay.setImageLoader(new GlideImageLoader1())
                .setDelayTime(6000)
                .setViewPagerIsScroll(true)
                .setBannerAnimation(Transformer.Default)
                .setBannerStyle(1)
                .setIndicatorGravity(6)
                .setImages(list1)
                .start();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onStart() {
        super.onStart();

        //权限申请
        RxPermissions rxPermissions = new RxPermissions(this);
        // This runs on every onStart; a denial only points the user to app settings.
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(granted -> {
                            if (!granted) {
                                openAppDetails("定位权限未开启，请到设置中打开定位权限");
                            }
                        }
                );
    }

    @Override
    protected void initListener() {
        findView(R.id.go_to_login).setOnClickListener(v -> {
            openReenterActivity(LoginActivity1.class, 100);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 100 for this screen to close; any other result leaves it open.
        if (requestCode == 100 && resultCode == 100) {
            finish();
        }
    }
  
}
