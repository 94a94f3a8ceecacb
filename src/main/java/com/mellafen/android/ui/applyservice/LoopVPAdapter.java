/*
 * A ViewPager adapter that wraps around. The data list gets a copy of its last item in front and a
 * copy of its first item at the end, and once a scroll settles on either copy the pager jumps
 * without animation to the real page. For A,B,C the pages are C,A,B,C,A; paging starts at 1 (A),
 * resting on 0 moves to 3 (C), and resting on 4 moves to 1. Subclasses only build one view per
 * item.
 */
package com.mellafen.android.ui.applyservice;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import io.rong.callkit.newface.OnItemIntClickListener;

import java.util.ArrayList;

public abstract class LoopVPAdapter<T> extends PagerAdapter implements ViewPager.OnPageChangeListener {
    protected ArrayList<View> views;
    protected ViewPager viewPager;
    protected Context context;
    protected int currentPosition = 0;

    public LoopVPAdapter(Context context, ArrayList<T> datas, ViewPager viewPager) {
        this.context = context;
        views = new ArrayList<>();
        // The caller's list is changed in place, and a list with zero or one item gets nothing
        // added. After the insert at 0, index 1 holds the original first item.
        if (datas.size() > 1) {
            // 末尾插入一个第一个；首页插入一个最后一个
            datas.add(0, datas.get(datas.size() - 1));
            datas.add(datas.get(1));
        }
        // Each view is built once and kept, so instantiateItem hands back the same object every
        // time and isViewFromObject can compare by identity.
        for (T data : datas) {
            views.add(createItemView(data));
        }
        this.viewPager = viewPager;
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(1, false);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    public OnItemIntClickListener mOnItemIntClickListener;

    public void setOnItemClickListener(OnItemIntClickListener onItemClickListener) {
        this.mOnItemIntClickListener = onItemClickListener;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }


    protected abstract View createItemView(T data);

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only recorded here; the wrap jump waits for the idle state, so the swipe onto a copy can
        // finish its animation first.
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 判断页面是否已经滑动静止
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // 判断当前Item显示位置
            if (currentPosition == 0) {
                // 如果是首个item显示则切换至末尾的最后一个item
                viewPager.setCurrentItem(views.size() - 2, false);
            } else if (currentPosition == views.size() - 1) {
                // 如果是末尾item显示则切换至首个item
                viewPager.setCurrentItem(1, false);
            }
        }
    }
}
