/*
 * Shows a full-screen, four-page swipeable intro. `initView` finds the pager, then `initData`
 * inflates four image layouts into `pageview` and installs an adapter that adds and removes those
 * same `View` instances by position. `startMain` opens `LoginActivity0` and closes the intro.
 */
package com.mellafen.android.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.mellafen.android.R;
import com.mellafen.android.ui.base.BaseActivity;

import java.util.ArrayList;

public class ViewPageActivity extends BaseActivity {
    private ArrayList<View> pageview;
    private PagerAdapter mPagerAdapter;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The fullscreen flag is set on the window before `super.onCreate` runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_viewpage;
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initData() {
        // Keeps up to two pages on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(2); //设置可缓冲页面
        pageview = new ArrayList<>();
        // No parent is passed here, so each page is inflated detached. The adapter attaches it
        // when the page is needed.
        pageview.add(LayoutInflater.from(this).inflate(R.layout.image_one, null));
        pageview.add(LayoutInflater.from(this).inflate(R.layout.image_two, null));
        pageview.add(LayoutInflater.from(this).inflate(R.layout.image_three, null));
        pageview.add(LayoutInflater.from(this).inflate(R.layout.image_four, null));
        mPagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pageview.size();
            }
            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is the page `View` itself, as returned by
                // `instantiateItem`.
                return view == object;
            }

            @Override
            public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
                ((ViewPager)container).removeView(pageview.get(position));
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull View container, int position) {
                ((ViewPager)container).addView(pageview.get(position));
                // Returns the view so that `isViewFromObject` can match it by identity.
                return pageview.get(position);
            }
        };
        viewPager.setAdapter(mPagerAdapter);  //设置适配器
    }

    @Override
    protected void initListener() {
    }

    /**
     * Takes a `View` parameter, which matches the signature of a layout `onClick` handler.
     */
    public void startMain(View view) {
        openActivity(LoginActivity0.class);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPagerAdapter=null;
    }
}
