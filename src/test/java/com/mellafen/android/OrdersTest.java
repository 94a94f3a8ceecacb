/*
 * Tests the order screens of a logged-in user against the seeded server orders: the sent-order
 * list, one order's detail with its rate, cancel and call actions, and the open orders listed from
 * a chat with one provider. Each test logs in a seeded user, opens a screen with device.launch or
 * by following a tap, and waits for the rows or texts the server data produces. It then acts
 * through taps and dialogs and checks the server's order and wallet records under a lock on the
 * server state. Some tests first change that state directly to stand for another phone or for
 * elapsed time.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mellafen.android.ui.imchat.OrderProgressActivity;
import com.mellafen.android.ui.personalcenter.AccountInfoActivity;
import com.mellafen.android.ui.personalcenter.InformationDetailsActivity;
import com.mellafen.android.ui.personalcenter.OrderDetailedActivity;
import com.mellafen.android.ui.personalcenter.OrderListActivity;
import com.mellafen.android.util.AppraiseDialog;

import io.rong.callkit.util.ConstantUtil;
import io.rong.imkit.RongContext;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Orders;
import server.WalletOps;

/**
 * My sent orders, an order's detail (rate, finish, cancel, call), the open orders with a provider
 * from chat.
 */
public class OrdersTest extends OrderTestCase {

    @Test
    public void orderListShowsMyOrdersDeletesAFinishedOneAndOpensADetail() {
        logIn("10003");
        OrderListActivity list = device.launch(OrderListActivity.class); // the worktable's "orders" entry
        RecyclerView rv = list.findViewById(R.id.rv);
        // The second condition makes sure row 0 is laid out before any of its texts are read.
        assertTrue(waitFor(() -> rows(rv) == 4 && row(rv, 0) != null)); // the order still choosing nobody is left out
        assertEquals("进行中", text(row(rv, 0), R.id.tvOrderType));
        assertEquals("进行中", text(row(rv, 1), R.id.tvOrderType));
        assertEquals("安琪", text(row(rv, 1), R.id.tvNickname));
        assertEquals("视频聊天", text(row(rv, 2), R.id.tvOrderName));
        assertEquals("300钻", text(row(rv, 2), R.id.tvMoney));
        assertEquals("已完成", text(row(rv, 3), R.id.tvOrderType));
        assertEquals("¥500", text(row(rv, 3), R.id.tvMoney));

        // Row 3 is the finished order, and its right-hand view deletes it; the server keeps order
        // 30001 and only adds this user to its deleted_by list.
        tap(row(rv, 3).findViewById(R.id.right));
        assertToast("删除成功");
        assertEquals(3, rows(rv));
        synchronized (server.state()) {
            assertTrue(store().orders.get("30001").deleted_by.contains("10003"));
        }

        // After the deletion three rows remain, and the first opens the detail for order 30004
        // through the appointmentId extra.
        tap(row(rv, 0).findViewById(R.id.content));
        Activity detail = device.follow();
        assertEquals(OrderDetailedActivity.class, detail.getClass());
        assertEquals("30004", detail.getIntent().getStringExtra("appointmentId"));
        assertTrue(waitFor(() -> "进行中".equals(text(detail.getWindow().getDecorView(), R.id.tvOrderStatus))));
    }

    @Test
    public void orderListKeepsARunningOrder() {
        logIn("10003");
        OrderListActivity list = device.launch(OrderListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv);
        assertTrue(waitFor(() -> rows(rv) == 4 && row(rv, 1) != null));

        // Row 1 is still in progress, so deleting it is refused with a toast and the list keeps
        // four rows.
        tap(row(rv, 1).findViewById(R.id.right));
        assertToast("该订单当前状态不能被删除");
        assertEquals(4, rows(rv));
    }

    @Test
    public void detailRatesAFinishedOrderWithTags() {
        logIn("10003");
        OrderDetailedActivity detail = detail("30001");
        View root = detail.getWindow().getDecorView();
        assertTrue(waitFor(() -> "已完成".equals(text(root, R.id.tvOrderStatus))));
        assertEquals("小雨", text(root, R.id.tvOrderNickname));
        // A finished, unrated order shows the rate button and hides cancel.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvOrderEvaluate).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tvOrderCancel).getVisibility());

        tap(detail, R.id.tvOrderEvaluate);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppraiseDialog));
        Dialog rating = ShadowDialog.getLatestDialog();
        // The sort control reveals the tags; tag 2 is the middle one, and its text becomes the
        // stored content with level "2".
        tap(rating.findViewById(R.id.evaluate_sort));
        assertEquals("还可以", ((TextView) rating.findViewById(R.id.evaluate_tag2)).getText().toString());
        tap(rating.findViewById(R.id.evaluate_tag2));
        tap(rating.findViewById(R.id.immediately_update));

        assertToast("感谢您的评价");
        // After rating, the detail shows the rated block with the general-rating text and hides
        // the rate button.
        assertTrue(waitFor(() -> detail.findViewById(R.id.llOrderEvaluated).getVisibility() == View.VISIBLE));
        assertTrue(text(root, R.id.tvOrderEvaluateLevel).endsWith(detail.getString(R.string.order_evaluate_general)));
        assertEquals(View.GONE, detail.findViewById(R.id.tvOrderEvaluate).getVisibility());
        synchronized (server.state()) {
            Orders.Chosen rated = store().orders.get("30001").chosen_server.get(0);
            assertEquals("2", rated.evaluate_level);
            assertEquals("还可以", rated.evaluate_content);
        }

        // her page counts the rating: from my orders, her head
        OrderListActivity list = device.launch(OrderListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv);
        assertTrue(waitFor(() -> rows(rv) == 4 && row(rv, 3) != null));
        tap(row(rv, 3).findViewById(R.id.userHeadImg));
        Activity page = device.follow();
        assertEquals(InformationDetailsActivity.class, page.getClass());
        View info = page.findViewById(R.id.bottomViewPager);
        assertTrue(waitFor(() -> "中评 2".equals(text(info, R.id.tvMiddleNum))));
        assertEquals("好评 2", text(info, R.id.tvPraiseNum));
    }

    @Test
    public void detailRatingAnOrderRatedMeanwhileShowsTheRefusal() {
        logIn("10003");
        OrderDetailedActivity detail = detail("30001");
        assertTrue(waitFor(() -> detail.findViewById(R.id.tvOrderEvaluate).getVisibility() == View.VISIBLE));
        // The level is set only after the rate button has appeared, so the app still offers rating
        // while the server already holds one; submitting must be refused and leave level "1".
        synchronized (server.state()) { // rated from another phone meanwhile
            store().orders.get("30001").chosen_server.get(0).evaluate_level = "1";
        }

        tap(detail, R.id.tvOrderEvaluate);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppraiseDialog));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.immediately_update));

        assertToast("已经评价过该进度");
        synchronized (server.state()) {
            assertEquals("1", store().orders.get("30001").chosen_server.get(0).evaluate_level);
        }
    }

    @Test
    public void detailCancelsARunningOrderByAgreement() {
        logIn("10003");
        OrderDetailedActivity detail = detail("30002");
        View root = detail.getWindow().getDecorView();
        assertTrue(waitFor(() -> "进行中".equals(text(root, R.id.tvOrderStatus))));

        tap(detail, R.id.tvOrderCancel);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button is the cancel-by-agreement path: the order moves to status "9", shown
        // as waiting for cancel, and the cancel button hides.
        tap(ask.getButton(AlertDialog.BUTTON_NEUTRAL));

        assertToast("等待对方同意取消");
        assertTrue(waitFor(() -> "待取消".equals(text(root, R.id.tvOrderStatus))));
        assertEquals(View.GONE, detail.findViewById(R.id.tvOrderCancel).getVisibility());
        synchronized (server.state()) {
            assertEquals("9", store().orders.get("30002").status);
        }
        // The same state shows from the chat side, where the provider's order bar marks that order
        // as waiting to agree the cancel.
        RecyclerView rv = progress("10005").findViewById(R.id.rv); // the chat's order bar reads her step
        assertTrue(waitFor(() -> rows(rv) == 2 && row(rv, 0) != null));
        assertEquals("待同意取消", text(row(rv, 0), R.id.btn_go_to_pay));
    }

    @Test
    public void detailForceCancelsAndPaysTheProviderHerShare() {
        logIn("10003");
        // The order of the two cancels matters, because the provider's share depends on whether
        // this is the user's first forced cancel: 15% for the first, 30% after it.
        forceCancel("30002"); // the user's first: 15% of 800 to her
        OrderDetailedActivity second = forceCancel("30004"); // after that: 30% of 600
        // The price line shows 180, which is 30% of the 600 order.
        assertEquals("what he paid", "通告费 ¥180", text(second, R.id.tvOrderPrice));
        synchronized (server.state()) {
            assertEquals("7", store().orders.get("30004").status);
            // Worked: the user gets back 85% of 800, which is 680, and 70% of 600, which is 420,
            // on top of 1000; frozen money drops from 1480 by 800 and 600, leaving 80.
            assertEquals(1000 + 680 + 420, wallet("10003").currentrmb.doubleValue(), 0);
            assertEquals(1480 - 800 - 600, wallet("10003").frozenrmb.doubleValue(), 0);
            // an order row (trans_type 1) each: his spending (expend 1), her income (0)
            List<WalletOps.Transaction> rows = WalletOps.of(server.state()).transactions;
            // The two newest transactions are the last cancel's pair, the provider's row first,
            // both for 180.00.
            WalletOps.Transaction his = rows.get(rows.size() - 1);
            WalletOps.Transaction hers = rows.get(rows.size() - 2);
            assertEquals("10003 1 1 180.00", his.user_id + " " + his.trans_type + " " + his.expend + " " + his.money);
            assertEquals("10005 1 0 180.00",
                hers.user_id + " " + hers.trans_type + " " + hers.expend + " " + hers.money);
        }

        // Her balance adds both shares: 120 from the 800 order and 180 from the 600 order make
        // 300.00.
        AccountInfoActivity mine = openWallet("10005");
        assertTrue(waitFor(() -> "300.00".equals(text(mine, R.id.accountBalance))));
    }

    @Test
    public void anOrderWithNobodyChosenByItsStartTimesOutAndItsDepositComesBack() {
        logIn("10004");
        synchronized (server.state()) { // 31001's start comes, nobody chosen
            // A start time in the past with nobody chosen is what opening the detail must report
            // as a timeout.
            store().orders.get("31001").start_time = "2020-01-01 10:00:00";
        }
        OrderDetailedActivity detail = detail("31001");
        assertTrue(waitFor(() -> "选人超时".equals(text(detail, R.id.tvOrderStatus))));
        // Worked: 20% of 300 is 60, which is added to the balance and taken out of the 1032
        // frozen, leaving 972.
        assertEquals("its 20% of 300 back", "60.00", text(openWallet("10004"), R.id.accountBalance));
        synchronized (server.state()) {
            assertEquals(1032 - 60, wallet("10004").frozenrmb.doubleValue(), 0);
        }
    }

    @Test
    public void anEndedAppointmentIsConfirmedAndRated() {
        logIn("10004");
        // An in-progress order past its end shows as waiting to be finished, with cancel hidden;
        // rating it also finishes it, with status "6".
        OrderDetailedActivity detail = detail("31005"); // in progress; its two hours ended two hours ago
        View root = detail.getWindow().getDecorView();
        assertTrue(waitFor(() -> "待完成".equals(text(root, R.id.tvOrderStatus))));
        assertEquals(View.GONE, detail.findViewById(R.id.tvOrderCancel).getVisibility());

        tap(detail, R.id.tvOrderEvaluate);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppraiseDialog));
        Dialog rating = ShadowDialog.getLatestDialog();
        // Tag 1 gives level "1" and its own text as the content.
        tap(rating.findViewById(R.id.evaluate_tag1));
        tap(rating.findViewById(R.id.immediately_update));

        assertToast("感谢您的评价");
        assertTrue(waitFor(() -> "已完成".equals(text(root, R.id.tvOrderStatus))));
        synchronized (server.state()) {
            Orders.Order o = store().orders.get("31005");
            assertEquals("6", o.status);
            assertEquals("1", o.chosen_server.get(0).evaluate_level);
            assertEquals("台步好", o.chosen_server.get(0).evaluate_content);
        }
    }

    @Test
    public void detailCallsTheProvider() {
        logIn("10003");
        OrderDetailedActivity detail = detail("30002");
        // The call button is tapped only once the loaded detail shows it.
        assertTrue(waitFor(() -> detail.findViewById(R.id.tvOrderCall).getVisibility() == View.VISIBLE));

        tap(detail, R.id.tvOrderCall);
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("拨打安琪的电话", ((TextView) call.findViewById(R.id.tvCallTips)).getText().toString());
        // Confirming starts a dial intent with the provider's number; nothing dials, so the intent
        // is taken from the application's queue of started activities.
        tap(call.findViewById(R.id.tvCallConfirm));

        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000005", dial.getDataString());
    }

    @Test
    public void chatShowsTheOpenOrdersWithTheProvider() {
        logIn("10003");
        OrderProgressActivity progress = progress("10005");
        RecyclerView rv = progress.findViewById(R.id.rv);
        // Only the two orders still open with 10005 are listed; row 1, order 30004, shows 120 paid
        // and 480 left of its 600.
        assertTrue(waitFor(() -> rows(rv) == 2 && row(rv, 1) != null));
        assertEquals("走秀", text(row(rv, 0), R.id.project_title));
        assertEquals("待签到", text(row(rv, 0), R.id.btn_go_to_pay));
        assertEquals("待签到", text(row(rv, 1), R.id.btn_go_to_pay));
        assertEquals("已支付:120 剩余支付:480", text(row(rv, 1), R.id.project_address));

        tap(row(rv, 1).findViewById(R.id.content));
        Activity detail = device.follow();
        assertEquals(OrderDetailedActivity.class, detail.getClass());
        assertEquals("30004", detail.getIntent().getStringExtra("appointmentId"));
    }

    @Test
    public void chatWithTheSecondProviderOfAnOrderShowsIt() {
        logIn("10004");
        // Both picks go through the server's CHOOSE change, so the chat with the second pick must
        // still list this order.
        synchronized (server.state()) { // 31002 wants two: 10005, then 10002 were picked
            Orders.Order o = store().orders.get("31002");
            store().change(o, Orders.Event.CHOOSE, "10004", "10005", null);
            store().change(o, Orders.Event.CHOOSE, "10004", "10002", null);
        }
        RecyclerView rv = progress("10002").findViewById(R.id.rv);
        assertTrue(waitFor(() -> rows(rv) == 1 && row(rv, 0) != null));
        assertEquals("棚拍", text(row(rv, 0), R.id.project_title));
    }

    @Test
    public void aRowBoundToANewOrderCountsDownThatOrdersTime() {
        logIn("10004");
        Orders.Order first;
        Orders.Order second;
        synchronized (server.state()) { // waiting for payment, 5 s of its 15 minutes left
            first = store().orders.get("31001");
            // Status "12" with a create time of CountDownTimer minus 5 seconds ago leaves 5
            // seconds on its payment clock.
            store().change(first, Orders.Event.CHOOSE, "10004", "10007", null);
            first.status = "12";
            first.create_time = LocalDateTime.now().minusSeconds(ConstantUtil.CountDownTimer - 5).format(Orders.TIME);
        }
        RecyclerView rv = progress("10007").findViewById(R.id.rv);
        assertTrue(waitFor(() -> rows(rv) == 1 && row(rv, 0) != null));

        // The first order is called off and a new one is created now, so its payment clock starts
        // full.
        synchronized (server.state()) { // that one is called off, and she is chosen for another
            first.status = "7";
            second = store().orders.get("31003");
            store().change(second, Orders.Event.CHOOSE, "10004", "10007", null);
            second.status = "12";
            second.create_time = LocalDateTime.now().withNano(0).format(Orders.TIME);
        }
        // The event makes the screen reload, so the same row 0 view is rebound from the first
        // order to the second.
        RongContext.getInstance().getEventBus().post("UPDATE_ORDER"); // as a push on the order does
        // A full clock reads from 14:59 down, so its text starts with 1.
        assertTrue(waitFor(() -> text(row(rv, 0), R.id.project_time).startsWith("距离付款还剩1")));
        // After 6 seconds the first order's 5-second clock would have run out; the row's asd1 view
        // stays visible and the text reads 14:5x, so the countdown follows the new order.
        device.pass(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.asd1).getVisibility());
        assertTrue(text(row(rv, 0), R.id.project_time).startsWith("距离付款还剩14:5"));
    }

    @Test
    public void chatWithAProviderWithoutOpenOrdersShowsNone() {
        logIn("10003");
        OrderProgressActivity progress = progress("10001");
        // An empty result shows the no-more-data toast and leaves the list with no rows.
        assertToast("没有更多数据");
        assertEquals(0, rows(progress.findViewById(R.id.rv)));
    }

    private Orders store() {
        return Orders.of(server.state());
    }

    /** Cancels the order by force from its detail, through the cancel dialog and its confirmation. */
    private OrderDetailedActivity forceCancel(String appointmentId) {
        OrderDetailedActivity detail = detail(appointmentId);
        assertTrue(waitFor(() -> detail.findViewById(R.id.tvOrderCancel).getVisibility() == View.VISIBLE));
        tap(detail, R.id.tvOrderCancel);
        // Each tap takes the latest dialog again, because the confirmation appears only after the
        // first dialog's positive button.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(waitFor(() -> "已取消".equals(text(detail.getWindow().getDecorView(), R.id.tvOrderStatus))));
        return detail;
    }

    /** The order progress as the chat with the provider opens it (its order bar, when there is more than one). */
    private OrderProgressActivity progress(String providerId) {
        // Only targetUserId is passed; it names the provider whose open orders are listed.
        return device.launch(OrderProgressActivity.class, new Intent(RuntimeEnvironment.getApplication(),
            OrderProgressActivity.class).putExtra("targetUserId", providerId));
    }
}
