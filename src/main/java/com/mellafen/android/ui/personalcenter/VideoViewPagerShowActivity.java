/*
 * Shows a full-screen, swipeable set of videos, one VideoPlayItemFragment per URL, with a page
 * indicator, an optional watermark and drag-to-close. startActivity puts the URL list and start
 * index from VideoShowConfig's statics into the intent and copies its number and watermark flags
 * into this class's statics, so a VideoShowConfig must be built first. initData reads those
 * values, builds the pager, and wires DragCloseHelper, which sees every touch first through
 * dispatchTouchEvent.
 */
package com.mellafen.android.ui.personalcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dragclosehelper.library.DragCloseHelper;
import com.mellafen.android.R;
import com.mellafen.android.ui.base.BaseActivity;

import io.rong.callkit.newface.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoViewPagerShowActivity extends BaseActivity {
    public static final String EXTRA_VIDEO_URLS = "video_urls";
    public static final String EXTRA_VIDEO_INDEX = "video_index";
    private FrameLayout flRoot;
    private ViewPager mPager;
    private TextView indicator;
    /**
     * Static so that startActivity can set them before the activity exists; they stay set for
     * later launches until overwritten.
     */
    private static boolean mIsShowNumber = true;
    private static boolean isShowWaterMark = false;
    private ImageView ivWaterMark;
    private int pagerPosition;
    /**
     * True while the pager is being dragged or settling; it tells DragCloseHelper to stay out of
     * page swipes.
     */
    private boolean scrolling;
    private DragCloseHelper dragCloseHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate runs, so the window is already full-screen when the base class
        // builds the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_video_show_view_pager;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        LogUtils.i("onCreate()");
        pagerPosition = getIntent().getIntExtra(EXTRA_VIDEO_INDEX, 0);
        final ArrayList<String> fileList = getIntent().getStringArrayListExtra(EXTRA_VIDEO_URLS);
        mPager = findViewById(R.id.pager);
        ivWaterMark = findViewById(R.id.ivWaterMark);
        flRoot = findViewById(R.id.flRoot);
        final VideoPagerAdapter pageAdapter = new VideoPagerAdapter(getSupportFragmentManager(), fileList);
        mPager.setAdapter(pageAdapter);
        // Keeps up to three pages on each side of the current one alive, so their fragments and
        // players exist while off screen.
        mPager.setOffscreenPageLimit(3);
        indicator = (TextView) findViewById(R.id.indicator);
        if (isShowWaterMark) {
            ivWaterMark.setVisibility(View.VISIBLE);
        } else {
            ivWaterMark.setVisibility(View.GONE);
        }
        // The first text always says page 1. setCurrentItem below fires onPageSelected for any
        // other index: index 2 of 5 shows 1 first, then 2 + 1 = 3.
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        // 更新下标
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any state other than idle, whether dragging or settling, counts as scrolling.
                scrolling = state != ViewPager.SCROLL_STATE_IDLE;
            }

            @Override
            public void onPageSelected(int position) {
                CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
                indicator.setText(text);
                LogUtils.i("切换：" + position);

            }

        });
        // Called after the listener is added, so a non-zero start index updates the indicator.
        mPager.setCurrentItem(pagerPosition);
        indicator.setVisibility(mIsShowNumber ? View.VISIBLE : View.GONE);
        setDragClose();
    }

    private void setDragClose() {
        dragCloseHelper = new DragCloseHelper(this);
        dragCloseHelper.setDragCloseViews(flRoot, mPager);
        dragCloseHelper.setDragCloseListener(new DragCloseHelper.DragCloseListener() {
            @Override
            public boolean intercept() {
                return scrolling;
            }

            @Override
            public void dragStart() {

            }

            @Override
            public void dragging(float percent) {

            }

            @Override
            public void dragCancel() {

            }

            @Override
            public void dragClose(boolean smoothAnim) {
                // Only a close that ends with a smooth animation leaves the screen, through
                // onBackPressed.
                if (smoothAnim) {
                    onBackPressed();
                }
            }
        });
    }

    @Override
    protected void initListener() {

    }

    private class VideoPagerAdapter extends FragmentStatePagerAdapter {
        public List<String> fileList;

        public VideoPagerAdapter(FragmentManager fm, List<String> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            // A missing URL list yields zero pages instead of a null dereference.
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int pos) {
            LogUtils.i("position:"+pos);
            LogUtils.i("url:"+fileList.get(pos));
            // Each call creates a new fragment; the state adapter rebuilds pages that were dropped
            // when they come back into range.
            return VideoPlayItemFragment.newInstance(fileList.get(pos));
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The helper gets each touch first; when it consumes one, the pager and its children never
        // receive it.
        if (dragCloseHelper.handleEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }


    public static void startActivity(Context context, VideoShowConfig config) {
        Intent intent = new Intent(context, VideoViewPagerShowActivity.class);
        intent.putExtra(VideoViewPagerShowActivity.EXTRA_VIDEO_URLS, VideoShowConfig.list);
        intent.putExtra(VideoViewPagerShowActivity.EXTRA_VIDEO_INDEX, VideoShowConfig.position);
        mIsShowNumber = VideoShowConfig.mIsShowNumber;
        isShowWaterMark = VideoShowConfig.isShowWaterMark;
        context.startActivity(intent);
    }

}
