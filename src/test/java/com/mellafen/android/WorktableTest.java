package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.mellafen.android.ui.MainActivity;
import com.mellafen.android.ui.order.ServiceOrderListActivity;
import com.mellafen.android.ui.personalcenter.OrderListActivity;
import com.mellafen.android.ui.personalcenter.ShowWebpageAcitivty;

import io.rong.callkit.newface.utils.AppSPUtils;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Orders;
import server.WalletOps;

/** The provider's worktable (order pool, grabbing, invitations, statistics, task page, user mode). */
public class WorktableTest extends AccountTestCase {

    /** Rows as the seed gives them to 10002 (Beijing): invitations, open orders, recent closed ones, other cities. */
    static final int INVITE = 0;
    static final int OPEN_2H = 1;
    static final int OPEN_OVERLAPPING = 2;

    @Test
    public void providerGrabsAnOrderAndSeesTodaysFigures() {
        server.stopHttp();
        ServiceOrderListActivity desk = openWorktable();
        RecyclerView rv = desk.findViewById(R.id.rv);
        assertEquals("31006's 200, once", "200", text(desk, R.id.user_income));
        assertEquals("1", text(desk, R.id.today_offline_num));
        assertEquals("0", text(desk, R.id.today_online_num));
        assertEquals("任务", text(desk, R.id.taskOrSettings));
        assertEquals("邀请", cell(rv, INVITE, R.id.order_type));
        assertEquals("抢单", cell(rv, OPEN_2H, R.id.service_jxdj_grab_single));
        assertEquals("需求女1人", cell(rv, OPEN_2H, R.id.service_jxdj_demand));
        assertEquals("进行中", cell(rv, 3, R.id.service_jxdj_grab_single)); // 31005 runs without her
        assertTrue(cell(rv, 4, R.id.service_jxdj_address).startsWith("外滩 ")); // an order of another city

        tap(row(rv, OPEN_2H).findViewById(R.id.service_jxdj_grab_single));
        assertTrue(device.until(() -> "选人中".equals(cell(rv, OPEN_2H, R.id.service_jxdj_grab_single)),
            Duration.ofSeconds(15)));
        assertEquals("恭喜报名成功!\n等待用户选人", dialogMessage());
        synchronized (server.state()) {
            assertTrue(orders().get("31001").signups.contains("10002"));
        }

        // the next order overlaps the first: the server refuses it
        tap(row(rv, OPEN_OVERLAPPING).findViewById(R.id.service_jxdj_grab_single));
        assertTrue(device.until(() -> "档期冲突，抢单失败".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(15)));
        synchronized (server.state()) {
            assertTrue(orders().get("31002").signups.isEmpty());
        }
    }

    @Test
    public void providerAcceptsAnInvitation() {
        ServiceOrderListActivity desk = openWorktable();
        RecyclerView rv = desk.findViewById(R.id.rv);
        answerInvitation(rv, DialogInterface.BUTTON_POSITIVE);
        assertTrue(device.until(() -> "进行中".equals(cell(rv, INVITE, R.id.service_jxdj_grab_single)),
            Duration.ofSeconds(15)));
        assertEquals("同意赴约成功", dialogMessage());
        synchronized (server.state()) {
            assertEquals(1, orders().get("31003").invite_status);
            assertTrue(orders().get("31003").isChosen("10002"));
        }

        // the user who invited her finds the order in her orders, with her, under way
        logIn("10004");
        OrderListActivity mine = device.launch(OrderListActivity.class);
        RecyclerView sent = mine.findViewById(R.id.rv);
        assertTrue(device.until(() -> sent.getAdapter().getItemCount() > 0
            && "Lily".equals(cell(sent, 0, R.id.tvNickname)), Duration.ofSeconds(15)));
        assertEquals("进行中", cell(sent, 0, R.id.tvOrderType));
        assertEquals("街拍", cell(sent, 0, R.id.tvOrderName));
    }

    @Test
    public void providerRefusesAnInvitation() {
        ServiceOrderListActivity desk = openWorktable();
        RecyclerView rv = desk.findViewById(R.id.rv);
        answerInvitation(rv, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(device.until(() -> rv.getAdapter().getItemCount() == 4 && "抢单".equals(
            cell(rv, 0, R.id.service_jxdj_grab_single)), Duration.ofSeconds(15)));
        assertEquals("拒绝成功", dialogMessage());
        synchronized (server.state()) {
            assertEquals(2, orders().get("31003").invite_status);
            assertEquals("nothing paid", "0.00", orders().get("31003").real_cost);
            WalletOps.Wallet sender = wallet("10004"); // the invitation's 400 back
            assertEquals(400, sender.currentrmb.doubleValue(), 0);
            assertEquals(1032 - 400, sender.frozenrmb.doubleValue(), 0);
        }
    }

    @Test
    public void anInvitationUnansweredForHalfAnHourTimesOutAndItsMoneyComesBack() {
        ServiceOrderListActivity desk = openWorktable();
        RecyclerView rv = desk.findViewById(R.id.rv);
        synchronized (server.state()) { // sent long ago, its start still to come
            orders().get("31003").create_time = "2020-01-01 10:00:00";
        }
        answerInvitation(rv, DialogInterface.BUTTON_POSITIVE);
        assertTrue(device.until(() -> "邀请已超时".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(15)));
        assertTrue(device.until(() -> rv.getAdapter().getItemCount() == 4, Duration.ofSeconds(15)));
        synchronized (server.state()) {
            assertEquals("10", orders().get("31003").status);
            assertEquals(400, wallet("10004").currentrmb.doubleValue(), 0);
        }
    }

    @Test
    public void taskPageAndBackToUserMode() {
        ServiceOrderListActivity desk = openWorktable();
        tap(desk, R.id.task_view);
        Activity task = device.follow();
        assertEquals(ShowWebpageAcitivty.class, task.getClass());
        assertEquals("http://www.service.example/mission/mission.html?waiter_id=10002",
            shadowOf((WebView) task.findViewById(R.id.about_us_webview)).getLastLoadedUrl());

        tap(desk, R.id.main_service_switch);
        assertTrue(desk.isFinishing());
        assertEquals(MainActivity.class, device.follow().getClass());
    }

    @Test
    public void aProviderUnderReviewHasNoOrders() {
        synchronized (server.state()) {
            server.state().users.get("10002").server.server_status = "1";
        }
        ServiceOrderListActivity desk = open();
        device.until(() -> false, Duration.ofSeconds(3)); // the server's answers (134) come and go
        assertEquals(0, ((RecyclerView) desk.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    @Test
    public void closedOrdersShowWhenNoOtherCityHasAnOpenOne() {
        synchronized (server.state()) {
            orders().remove("31004"); // the only open order of another city
        }
        ServiceOrderListActivity desk = open();
        RecyclerView rv = desk.findViewById(R.id.rv);
        assertTrue(device.until(() -> rv.getAdapter().getItemCount() == 4, Duration.ofSeconds(20)));
        assertEquals("进行中", cell(rv, 3, R.id.service_jxdj_grab_single)); // 31005 runs without her
    }

    // --- the provider's side ---

    /** 10002 switches to her worktable from the home screen; its list and figures load. */
    ServiceOrderListActivity openWorktable() {
        ServiceOrderListActivity desk = open();
        RecyclerView rv = desk.findViewById(R.id.rv);
        assertTrue("the worktable loads", device.until(() -> rv.getAdapter().getItemCount() == 5
            && !"".equals(text(desk, R.id.user_income)), Duration.ofSeconds(20)));
        return desk;
    }

    ServiceOrderListActivity open() {
        logIn("10002");
        AppSPUtils.put(RuntimeEnvironment.getApplication(), "IS_SERVICE", true);
        AppSPUtils.put(RuntimeEnvironment.getApplication(), "LOCATION", "116.397470||39.908823");
        MainActivity home = device.launch(MainActivity.class);
        tap(home, R.id.main_service_switch);
        Activity desk = device.follow();
        assertEquals(ServiceOrderListActivity.class, desk.getClass());
        return (ServiceOrderListActivity) desk;
    }

    void answerInvitation(RecyclerView rv, int button) {
        tap(row(rv, INVITE).findViewById(R.id.service_jxdj_grab_single));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tap(dialog.getButton(button));
    }

    /** The message of the dialog showing last. */
    static String dialogMessage() {
        AlertDialog last = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog) {
                last = (AlertDialog) d;
            }
        }
        return ((TextView) last.findViewById(android.R.id.message)).getText().toString();
    }

    /** The orders on the server. */
    Map<String, Orders.Order> orders() {
        return Orders.of(server.state()).orders;
    }

}
