/*
 * Supplies ViewPager pages from a list of fragments filled by addFragment, which the pager reads
 * through getItem and getCount. notShowNearbyService drops the first page and refreshes the pager.
 */
package com.mellafen.android.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class HomeViewPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> mFragments = new ArrayList<>();

    public HomeViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    /**
     * Only empties the list; the pager is not notified here.
     */
    public void clear(){
        mFragments.clear();;
    }

    public void addFragment(Fragment fragment) {
        mFragments.add(fragment);
    }
    public void notShowNearbyService(){
        // Needs at least one fragment: on an empty list ArrayList.remove(0) throws
        // IndexOutOfBoundsException.
        mFragments.remove(0);
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged, so
     * the pages shift after the first fragment is removed.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

}
