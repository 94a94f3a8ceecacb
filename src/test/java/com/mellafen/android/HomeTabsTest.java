package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mellafen.android.ui.MainActivity;
import com.mellafen.android.ui.abouthair.TypeDetailsActivity;
import com.mellafen.android.widget.MyRefreshLayout;

import io.rong.callkit.newface.utils.AppSPUtils;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

/** The four home tabs list what the server holds (nearby, hot, my follows, gold agents; booking through an agent). */
public class HomeTabsTest extends HomeTestCase {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the pull's spinner animation runs as it draws
    public void nearbyTabListsProvidersNearestFirstPagesAndRefreshes() {
        MainActivity home = device.launch(MainActivity.class);
        RecyclerView rv = open(home, NEARBY);
        assertTrue("AMap took the fix", device.gpsFix(LATITUDE, LONGITUDE));

        assertTrue("page 1 shows", device.until(() -> rows(rv) == 10 && name(rv, 0) != null, Duration.ofSeconds(15)));
        assertEquals("Lily", name(rv, 0));
        assertEquals("0.8km·", cell(rv, 0, R.id.distance).substring(0, 6));
        assertEquals("娜娜", name(rv, 1));
        assertTrue(AppSPUtils.getLoc(home).startsWith("116.40"));

        // the user scrolls past the header to the end: page 2 has the last Beijing provider
        ((AppBarLayout) home.findViewById(R.id.appBarLayout)).setExpanded(false, false);
        device.pass(Duration.ofMillis(200));
        rv.scrollToPosition(9);
        // what BGARefreshLayout does when the list stops at its end
        ((MyRefreshLayout) page(home, NEARBY).findViewById(R.id.refresh)).beginLoadingMore();
        assertTrue("page 2 is added", device.until(() -> rows(rv) == 11, Duration.ofSeconds(15)));
        rv.scrollToPosition(10);
        device.pass(Duration.ofMillis(200));
        assertEquals("婷婷", name(rv, 10));

        // a provider comes close; the user goes back to the top and pulls the home screen down: she is first
        synchronized (server.state()) {
            server.state().users.get("10007").gps = "116.403900||39.910400";
        }
        rv.scrollToPosition(0);
        ((AppBarLayout) home.findViewById(R.id.appBarLayout)).setExpanded(true, false);
        device.pass(Duration.ofMillis(200));
        pullDown(home);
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
        assertEquals("2", cell(rv, 0, R.id.tvCollectNum));
        assertEquals("北京·", cell(rv, 0, R.id.distance).substring(0, 3));
        assertEquals("Lily", name(rv, 1)); // then the most viewed
        assertEquals("512", cell(rv, 1, R.id.tvWatchNum));
    }

    @Test
    public void agentsTabListsTheBrokersAndBooksThroughOne() {
        logIn("10003");
        follow("10003", "10015");
        MainActivity home = device.launch(MainActivity.class);
        RecyclerView rv = open(home, AGENTS);

        assertTrue(device.until(() -> rows(rv) == 4 && holder(rv, 0) != null, Duration.ofSeconds(15)));
        assertEquals("佳佳", cell(rv, 0, R.id.tvName));
        assertEquals("Lily", cell(rv, 1, R.id.tvName));
        assertEquals("0%", cell(rv, 0, R.id.acclaimRate));

        // the server's switch index_broker_appointment is on: her book button invites her alone
        assertTrue(device.until(() -> !AppSPUtils.getTriggerInterface(home).isEmpty(), Duration.ofSeconds(15)));
        tap(holder(rv, 0).itemView.findViewById(R.id.ivOrder));
        Activity booking = device.follow();
        assertEquals(TypeDetailsActivity.class, booking.getClass());
        assertEquals("10015", booking.getIntent().getStringExtra("service_id"));
        assertEquals("1个人", ((TextView) booking.findViewById(R.id.type_show_ask)).getText().toString());
        assertEquals(View.VISIBLE, booking.findViewById(R.id.headIcon).getVisibility());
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

        tap(heart(rv, 0));
        confirm("确认取消");
        assertTrue(device.until(() -> rows(rv) == 1, Duration.ofSeconds(15)));
        assertEquals("安琪", name(rv, 0));
        assertFalse(following("10003", "10008"));
        assertTrue(following("10003", "10005"));
    }

    /**
     * A finger drags the home screen down from near the top and lets go. The spinner's animation ends the pull
     * (SwipeRefreshLayout waits for View.onAnimationEnd, which Robolectric's stand-in animations never call): here
     * view animations run for real and the screen draws its frames (NATIVE graphics).
     */
    void pullDown(MainActivity home) {
        SwipeRefreshLayout layout = home.findViewById(R.id.swipeRefreshLayout);
        ShadowView.setUseRealViewAnimations(true);
        try {
            long t = SystemClock.uptimeMillis();
            float x = layout.getWidth() / 2f;
            float y = 200;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 10; i++) {
                layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + i * 60, 0));
            }
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 600, 0));
            assertTrue("the pull starts a refresh", layout.isRefreshing());
            View screen = home.getWindow().getDecorView();
            Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            for (int i = 0; i < 30; i++) {
                setDrawingTime(screen, SystemClock.uptimeMillis());
                screen.draw(new Canvas(frame));
                device.pass(Duration.ofMillis(20));
            }
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    /** What the window sets before it draws a frame: the frame's time, which view animations run on. */
    static void setDrawingTime(View root, long uptimeMillis) {
        try {
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(root);
            Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
            drawingTime.setAccessible(true);
            drawingTime.setLong(info, uptimeMillis);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
