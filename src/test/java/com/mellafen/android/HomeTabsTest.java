package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mellafen.android.adapter.HomeViewPagerAdapter;
import com.mellafen.android.ui.MainActivity;
import com.mellafen.android.widget.MyRefreshLayout;

import io.rong.callkit.newface.utils.AppSPUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.State;

/** Jobs 11-14: the four home tabs list what the server holds (nearby, hot, my follows, gold agents). */
public class HomeTabsTest extends AppTestCase {

    static final int NEARBY = 0;
    static final int HOT = 1;
    static final int FOLLOWS = 2;
    static final int AGENTS = 3;

    @After
    public void closeApp() {
        device.closeAll(); // the home tabs are shared fragments: the next test's home screen takes them up anew
        device.pass(Duration.ofMillis(200)); // AMap's thread ends
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the pull's spinner animation runs as it draws
    public void nearbyTabListsProvidersNearestFirstPagesAndRefreshes() {
        MainActivity home = device.launch(MainActivity.class);
        RecyclerView rv = open(home, NEARBY);
        assertTrue("AMap took the fix", device.gpsFix(39.908823, 116.397470)); // Tiananmen

        assertTrue("page 1 shows", device.until(() -> rows(rv) == 10 && name(rv, 0) != null, Duration.ofSeconds(15)));
        assertEquals("Lily", name(rv, 0));
        assertEquals("0.8km·", text(rv, 0, R.id.distance).substring(0, 6));
        assertEquals("娜娜", name(rv, 1));
        assertTrue(AppSPUtils.getLoc(home).startsWith("116.40"));

        // the user scrolls past the header to the end: page 2 has the last Beijing provider
        ((AppBarLayout) home.findViewById(R.id.appBarLayout)).setExpanded(false, false);
        device.pass(Duration.ofMillis(200));
        rv.scrollToPosition(9);
        ((MyRefreshLayout) page(home, NEARBY).findViewById(R.id.refresh)).beginLoadingMore();
        assertTrue("page 2 is added", device.until(() -> rows(rv) == 11, Duration.ofSeconds(15)));
        rv.scrollToPosition(10);
        device.pass(Duration.ofMillis(200));
        assertEquals("婷婷", name(rv, 10));

        // a provider comes close; pulling the home screen down shows her first
        synchronized (server.state()) {
            server.state().users.get("10007").gps = "116.403900||39.910400";
        }
        ((AppBarLayout) home.findViewById(R.id.appBarLayout)).setExpanded(true, false);
        device.pass(Duration.ofMillis(200));
        SwipeRefreshLayout srl = home.findViewById(R.id.swipeRefreshLayout);
        System.out.println("DBG enabled=" + srl.isEnabled() + " h=" + srl.getHeight() + " child=" + srl.getChildAt(0) + " " + srl.getChildAt(1));
        pullDown(home.findViewById(R.id.swipeRefreshLayout));
        System.out.println("DBG circle=" + srl.getChildAt(1) + " a=" + srl.getChildAt(1).getAlpha() + " s=" + srl.getChildAt(1).getScaleX());
        System.out.println("DBG refreshing=" + srl.isRefreshing() + " anim=" + srl.getChildAt(1).getAnimation() + " clock=" + SystemClock.uptimeMillis());
        android.view.animation.Animation an = srl.getChildAt(1).getAnimation();
        if (an != null) System.out.println("DBG started=" + an.hasStarted() + " ended=" + an.hasEnded() + " start=" + an.getStartTime() + " dur=" + an.getDuration());
        device.pass(Duration.ofSeconds(2));
        an = srl.getChildAt(1).getAnimation();
        if (an != null) System.out.println("DBG started=" + an.hasStarted() + " ended=" + an.hasEnded() + " start=" + an.getStartTime() + " dur=" + an.getDuration());
        assertTrue("the refresh replaced the list", device.until(() -> rows(rv) == 10 && "思思".equals(name(rv, 0)),
            Duration.ofSeconds(15)));
    }

    @Test
    public void hotTabListsTheMostFollowedFirst() {
        follow("10003", "10007");
        follow("10004", "10007");
        MainActivity home = device.launch(MainActivity.class);
        RecyclerView rv = open(home, HOT);

        assertTrue(device.until(() -> rows(rv) == 10 && name(rv, 0) != null, Duration.ofSeconds(15)));
        assertEquals("思思", name(rv, 0));
        assertEquals("2", text(rv, 0, R.id.tvCollectNum));
        assertEquals("北京·", text(rv, 0, R.id.distance).substring(0, 3));
        assertEquals("Lily", name(rv, 1)); // then the most viewed
        assertEquals("512", text(rv, 1, R.id.tvWatchNum));
    }

    @Test
    public void agentsTabListsTheBrokers() {
        follow("10003", "10015");
        MainActivity home = device.launch(MainActivity.class);
        RecyclerView rv = open(home, AGENTS);

        assertTrue(device.until(() -> rows(rv) == 4 && holder(rv, 0) != null, Duration.ofSeconds(15)));
        assertEquals("佳佳", text(rv, 0, R.id.tvName));
        assertEquals("Lily", text(rv, 1, R.id.tvName));
        assertEquals("0%", text(rv, 0, R.id.acclaimRate));
    }

    @Test
    public void followsTabListsMyFollowsAndUnfollows() {
        logIn("10003");
        follow("10003", "10005");
        follow("10003", "10008");
        MainActivity home = device.launch(MainActivity.class);
        RecyclerView rv = open(home, FOLLOWS);

        assertTrue(device.until(() -> rows(rv) == 2 && name(rv, 1) != null, Duration.ofSeconds(15)));
        assertEquals("小鹿", name(rv, 0)); // newest first
        assertEquals("安琪", name(rv, 1));

        tap(holder(rv, 0).itemView.findViewById(R.id.llCollect));
        confirm("确认取消");
        assertTrue(device.until(() -> rows(rv) == 1, Duration.ofSeconds(15)));
        assertEquals("安琪", name(rv, 0));
        synchronized (server.state()) {
            assertEquals(null, server.state().follow("10003", "10008"));
            assertEquals(1, server.state().follows.size());
        }
    }

    // --- the user's side ---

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

    void tap(View view) {
        try {
            Thread.sleep(600); // the app ignores taps within 500 ms of the last
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        assertTrue(view.performClick());
        device.pass(Duration.ofMillis(200));
    }

    /** Taps the button with this text on the dialog that is showing. */
    void confirm(String button) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView right = dialog.findViewById(R.id.tvRightBtn);
        assertEquals(button, right.getText().toString());
        tap(right);
    }

    /** A finger drags down the screen from near the top, as to pull the page down. */
    void pullDown(SwipeRefreshLayout layout) {
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        org.robolectric.shadows.ShadowView.setUseRealDrawTraversals(true);
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = 200;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + i * 60, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 600, 0));
        device.pass(Duration.ofMillis(600));
    }

    // --- the server's side ---

    /** The user logged in on this phone earlier: a session on the server, its token in the app's store. */
    void logIn(String userId) {
        synchronized (server.state()) {
            State.Session s = server.state().login(server.state().users.get(userId), "device-of-" + userId);
            AppSPUtils.put(RuntimeEnvironment.getApplication(), "USER_TOKEN", s.token);
            AppSPUtils.put(RuntimeEnvironment.getApplication(), "USER_ID", userId);
        }
    }

    void follow(String userId, String serverId) {
        synchronized (server.state()) {
            State.Follow f = new State.Follow();
            f.user_id = userId;
            f.server_id = serverId;
            f.time = System.currentTimeMillis();
            server.state().follows.add(f);
        }
    }
}
