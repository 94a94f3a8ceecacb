package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mellafen.android.adapter.HomeViewPagerAdapter;
import com.mellafen.android.ui.MainActivity;

import io.rong.callkit.newface.utils.AppSPUtils;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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

    static int rows(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The row at this position as laid out on the screen, or null when it is not. */
    static RecyclerView.ViewHolder holder(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position);
    }

    static String text(RecyclerView rv, int position, int id) {
        RecyclerView.ViewHolder h = holder(rv, position);
        return h == null ? null : ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    static String name(RecyclerView rv, int position) {
        return text(rv, position, R.id.nickname);
    }

    /** The heart (follow count) of a provider card. */
    static View heart(RecyclerView rv, int position) {
        return holder(rv, position).itemView.findViewById(R.id.llCollect);
    }

    void tap(View view) {
        try {
            Thread.sleep(600); // the app ignores taps within 500 ms of the last
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        assertTrue(view.performClick());
        device.pass(Duration.ofMillis(200));
    }

    /** Taps the right button of the dialog that is showing, after checking its text. */
    void confirm(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView right = dialog.findViewById(R.id.tvRightBtn);
        assertEquals(button, right.getText().toString());
        tap(right);
    }

    /** The user logged in on this phone earlier: a session on the server, its token in the app's store. */
    void logIn(String userId) {
        synchronized (server.state()) {
            State.Session s = server.state().login(server.state().users.get(userId), "device-of-" + userId);
            AppSPUtils.put(RuntimeEnvironment.getApplication(), "USER_TOKEN", s.token);
            AppSPUtils.put(RuntimeEnvironment.getApplication(), "USER_ID", userId);
        }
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
