package com.mellafen.android;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mellafen.android.adapter.HomeViewPagerAdapter;
import com.mellafen.android.ui.MainActivity;

import server.State;

/** A home-tab job's test: the home screen's tabs and lists as the user sees and taps them, and the server's records. */
public abstract class HomeTestCase extends AppTestCase {

    static final int NEARBY = 0;
    static final int HOT = 1;
    static final int FOLLOWS = 2;
    static final int AGENTS = 3;

    /** The WGS-84 fix the phone's GPS gets: Tiananmen, Beijing. */
    static final double LATITUDE = 39.908823;
    static final double LONGITUDE = 116.397470;

    /** Selects the tab as a finger does and returns its list. */
    static RecyclerView open(MainActivity home, int tab) {
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        return page(home, tab).findViewById(R.id.rv);
    }

    static View page(MainActivity home, int tab) {
        return ((HomeViewPagerAdapter) ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter()).getItem(tab).getView();
    }

    static String name(RecyclerView rv, int position) {
        return cell(rv, position, R.id.nickname);
    }

    /** The heart (follow count) of a provider card. */
    static View heart(RecyclerView rv, int position) {
        return holder(rv, position).itemView.findViewById(R.id.llCollect);
    }

    /** A follow the server already holds. */
    void follow(String userId, String serverId) {
        synchronized (server.state()) {
            State.Follow f = new State.Follow();
            f.user_id = userId;
            f.server_id = serverId;
            f.time = System.currentTimeMillis();
            server.state().follows.add(f);
        }
    }

    boolean following(String userId, String serverId) {
        synchronized (server.state()) {
            return server.state().follow(userId, serverId) != null;
        }
    }
}
