/*
 * Drives the video-call booking from the category grid. One flow publishes an order for a city
 * district, sees its providers notified, and checks the stored order and the diamonds it holds.
 * The other flows book a call with a single provider and check what follows when the IM is
 * connected, when it is not, and when the provider is under review. Tests change server state
 * under its lock, read the newest order back, and connect the IM through RongIMClient. SEEDED is
 * the order count before any test adds one, so the counts are compared against it.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.widget.WheelView;

import com.mellafen.android.ui.abouthair.BeingNotifiedActivity;
import com.mellafen.android.ui.abouthair.VideoCallDetailsActivity;
import com.mellafen.android.ui.allcategory.AllCategoryActivity;
import com.mellafen.android.util.Util;

import io.rong.callkit.newface.utils.AppSPUtils;

import io.rong.imlib.RongIMClient;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Orders;

/** A video-call order for the providers of a city, and a video call with one provider. */
public class VideoCallTest extends BookingTestCase {

    @Test
    public void videoCallOrderForACityTellsItsProviders() {
        logIn("10003"); // VIP: may publish anonymously
        // 2000 diamonds covers the 1500 the call holds, leaving 500 current, as checked at the
        // end.
        diamonds("10003", 2000);
        AllCategoryActivity all = device.launch(AllCategoryActivity.class);
        RecyclerView grid = all.findViewById(R.id.rv);
        // Position 1's holder must exist before the row can be tapped.
        assertTrue(waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null));
        tapRow(grid, 1); // 一对一视频
        Activity call = device.follow();
        assertEquals(VideoCallDetailsActivity.class, call.getClass());
        RecyclerView faces = call.findViewById(R.id.recycler_view);
        assertTrue("online providers' faces show", waitFor(() -> rows(faces) == 6));

        tap(call, R.id.video_call_address);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // A short pause lets the dialog's wheels lay out, since tapRowBelow works from the wheel's
        // measured height.
        device.pass(Duration.ofMillis(300));
        LinearLayout wheels = (LinearLayout) ((ViewGroup) onDialog(R.id.select_show_address_layout)).getChildAt(0);
        tapRowBelow((WheelView) wheels.getChildAt(2)); // 北京市 / 朝阳区 (children: wheel, label, wheel, label)
        tap(onDialog(R.id.dialog_time_submit));
        assertEquals("朝阳区", ((TextView) call.findViewById(R.id.video_call_show_address)).getText().toString());
        tap(call, R.id.whether_anonymous);

        tap(call, R.id.btn_typedetails_layout);
        // The submit is followed by a GPS fix at the home test coordinates; gpsFix reports whether
        // AMap received it.
        assertTrue("AMap took the fix", device.gpsFix(HomeTestCase.LATITUDE, HomeTestCase.LONGITUDE));
        Activity notified = waitForScreen(BeingNotifiedActivity.class);
        assertEquals("需要 1 人 · 匿名发布", ((TextView) notified.findViewById(R.id.tvNotifiedOrderInfo)).getText().toString());
        RecyclerView rv = notified.findViewById(R.id.rvBeingNotified);
        // Eleven notified rows, matching the size of the order's notified list checked below.
        assertTrue(waitFor(() -> rows(rv) == 11));
        // The order and the wallet are both read under one lock on the server state.
        synchronized (server.state()) {
            Orders.Order order = newest();
            assertEquals("1", order.is_online);
            // want_city joins three parts with '||' and ends with the district picked on the
            // wheel.
            assertEquals("1||110105||朝阳区", order.want_city);
            assertEquals("1", order.anonymous);
            assertEquals("2", order.gender_limit);
            assertEquals("0||" + AppSPUtils.getLoc(call), order.position); // AMap's position of the fix
            assertEquals(11, order.notified.size());
            assertEquals(500L, wallet("10003").currentcoin); // the call's 1500 diamonds held
            assertEquals(1500L, wallet("10003").frozencoin);
        }
    }

    @Test
    public void leavingWhileTheCitiesAreReadOpensNoPicker() throws InterruptedException {
        logIn("10003");
        AllCategoryActivity all = device.launch(AllCategoryActivity.class);
        RecyclerView grid = all.findViewById(R.id.rv);
        assertTrue(waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null));
        tapRow(grid, 1);
        Activity call = device.follow();
        Thread.sleep(600); // the click guard's interval
        call.findViewById(R.id.video_call_address).performClick();
        call.finish(); // the user goes back before city.plist is read
        device.returnTo(all);

        // Five seconds of wall-clock time pass in 100 ms steps, so background work started by the
        // click has time to finish and post back before the dialogs are inspected.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            device.pass(Duration.ofMillis(100));
        }
        assertTrue(call.isDestroyed());
        // getShownDialogs includes dismissed dialogs too, so this proves no address picker was
        // ever shown.
        assertTrue(ShadowDialog.getShownDialogs().stream()
            .noneMatch(d -> d.findViewById(R.id.select_show_address_layout) != null));
    }

    @Test
    public void callWithAProviderCreatesTheOrderAndTheCallKitSaysItCannotCallHere() {
        logIn("10003");
        diamonds("10003", 2000);
        // Connecting first means Util.RONG_ID is set when the call is placed.
        connectIm();
        AllCategoryActivity all = openForProvider("10002");
        RecyclerView grid = all.findViewById(R.id.rv);
        assertTrue(waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null));
        tapRow(grid, 1);
        confirm("确认");

        assertTrue(waitFor(() -> "视频通话在此不可用".equals(ShadowToast.getTextOfLatestToast())));
        // Once the call is handed to the call kit, the grid screen finishes itself.
        assertTrue(all.isFinishing());
        synchronized (server.state()) {
            Orders.Order order = newest();
            assertEquals("1", order.is_online);
            assertEquals("10002", order.invite);
            assertEquals("10002", order.called.get(0));
        }
    }

    @Test
    public void callWithoutTheImConnectionStaysWithAMessage() {
        logIn("10003");
        diamonds("10003", 2000);
        RongIMClient.getInstance().disconnect(); // the IM has not connected (yet)
        // Clearing RONG_ID as well as disconnecting leaves the app no connected IM id at all.
        Util.RONG_ID = "";
        AllCategoryActivity all = openForProvider("10002");
        RecyclerView grid = all.findViewById(R.id.rv);
        assertTrue(waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null));
        tapRow(grid, 1);
        confirm("确认");

        assertTrue(waitFor(() -> "音视频服务器连接异常".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(all.isFinishing());
        synchronized (server.state()) {
            // The order is still created, one more than the seed, even though the screen stays
            // open.
            assertEquals(SEEDED + 1, Orders.of(server.state()).orders.size());
        }
    }

    @Test
    public void callWithAProviderUnderReviewIsRefused() {
        logIn("10003");
        connectIm();
        AllCategoryActivity all = openForProvider("10004");
        RecyclerView grid = all.findViewById(R.id.rv);
        assertTrue(waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null));
        tapRow(grid, 1);
        confirm("确认");

        assertTrue(waitFor(() -> "无效的模特ID".equals(ShadowToast.getTextOfLatestToast())));
        synchronized (server.state()) {
            // No order is added; the count stays at the seed's.
            assertEquals(SEEDED, Orders.of(server.state()).orders.size());
        }
    }

    /** How many orders the seed holds. */
    private static final int SEEDED = 14;

    /** The user's diamonds (bought earlier). */
    private void diamonds(String userId, long n) {
        // Set under the state's lock, like the tests' other changes to server state.
        synchronized (server.state()) {
            wallet(userId).currentcoin = n;
        }
    }

    /** The order sent last. */
    private Orders.Order newest() {
        // Keeps the last value in the orders map's iteration order, or null if the map is empty;
        // every caller holds the state lock around it.
        Orders.Order last = null;
        for (Orders.Order o : Orders.of(server.state()).orders.values()) {
            last = o;
        }
        return last;
    }

    /** The IM connection the home screen made after the login, with the credential of ronggentalksig. */
    private void connectIm() {
        // On success the returned user id is stored in Util.RONG_ID. The error and database
        // callbacks do nothing, so a failed connect leaves it as it was.
        RongIMClient.connect("u00000010003@login", new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                Util.RONG_ID = userId;
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode code) {
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus status) {
            }
        });
    }

    /** The category grid as a provider's booking page opens it ("约TA做什么"). */
    private AllCategoryActivity openForProvider(String serverId) {
        // the user allows what the screen asks for (it asks for outgoing calls too)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.PROCESS_OUTGOING_CALLS);
        // activityType 1 with a serviceId opens the grid for booking that provider; brokerStatus
        // is passed as "0".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllCategoryActivity.class)
            .putExtra("activityType", 1).putExtra("serviceId", serverId).putExtra("brokerStatus", "0");
        return device.launch(AllCategoryActivity.class, intent);
    }

    private Activity waitForScreen(Class<? extends Activity> screen) {
        // A one-element array lets the lambda hand back the activity it found.
        Activity[] next = new Activity[1];
        assertTrue(waitFor(() -> {
            // Each poll calls device.follow() again, so any other screen returned first is passed
            // over.
            next[0] = device.follow();
            return next[0] != null && next[0].getClass() == screen;
        }));
        return next[0];
    }

    /** A finger taps the item just below the middle of the wheel. */
    private void tapRowBelow(WheelView wheel) {
        // The tap lands a fifth of the wheel's height below its middle: on a 500 px wheel, y = 250
        // + 100 = 350.
        float y = wheel.getHeight() / 2f + wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, give the wheel a tap with no movement.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, y, 0));
        // 600 ms lets the wheel settle on its new item before the submit reads it.
        device.pass(Duration.ofMillis(600));
    }
}
