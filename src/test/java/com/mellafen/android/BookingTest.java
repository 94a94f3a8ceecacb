/*
 * Drives the offline booking from start to finish: it fills in the category form, pays the
 * deposit, picks providers from the list of those notified, finishes the order by rating it, and
 * reads the wallet history. The checks go against the server's orders and wallets while holding
 * the state's lock. Shared helpers build each step: fillForm walks the venue, time, people and
 * price dialogs; pick confirms one provider and expects a chat to start; finishByRating moves an
 * ended order to done; walletAndNewestRow reads the balance and the newest history row. Some tests
 * seed an order directly on the server (notifiedOrder) and open the notified list the way the
 * booking does. They also cover the refusals: a low balance, an unfinished form, and picking too
 * many.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mellafen.android.ui.MainActivity;
import com.mellafen.android.ui.RechargeDialogActivity;
import com.mellafen.android.ui.imchat.OrderProgressActivity;
import com.mellafen.android.ui.order.ServiceOrderListActivity;
import com.mellafen.android.ui.personalcenter.AccountInfoActivity;
import com.mellafen.android.ui.personalcenter.OrderDetailedActivity;
import com.mellafen.android.ui.personalcenter.OrderListActivity;
import com.mellafen.android.ui.abouthair.AddressDetailsActivity;
import com.mellafen.android.ui.abouthair.BeingNotifiedActivity;
import com.mellafen.android.ui.abouthair.GoToAddressActivity;
import com.mellafen.android.ui.abouthair.TypeDetailsActivity;
import com.mellafen.android.ui.allcategory.AllCategoryActivity;
import com.mellafen.android.util.AppraiseDialog;
import com.mellafen.android.util.InvoiceDialog;

import io.rong.callkit.newface.utils.AppSPUtils;

import java.time.Duration;
import java.time.LocalDateTime;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Orders;

/**
 * Booking an offline appointment (category, venue, time, people, price, deposit) and picking the
 * providers wanted; the order then runs and shows in my orders, the provider's worktable and the chat's open orders.
 */
public class BookingTest extends BookingTestCase {

    @Test
    public void bookingPaysTheDepositAndTheUserPicksANotifiedProvider() {
        server.stopHttp();
        logIn("10003"); // 1000 RMB
        device.launch(MainActivity.class); // the app starts: its home screen loads the switches and prompt texts
        // The booking form shows the server's tip, so this waits until the home screen has stored
        // the prompt texts that it reads.
        assertTrue(waitFor(() -> !AppSPUtils.getPromptNotify(RuntimeEnvironment.getApplication()).isEmpty()));
        TypeDetailsActivity details = fillForm();
        assertEquals("the server's tip, after the warning sign's place",
            "发发单只需预付订单金额的20%作为订金，选定模特后订金抵扣订单金额，未选人订金原路退回", text(details, R.id.tips));
        assertEquals("东华门咖啡馆", text(details, R.id.type_show_address));
        assertEquals("2个人/女", text(details, R.id.type_show_ask));
        assertEquals("每人¥300 总共¥600", text(details, R.id.type_show_money));

        tap(details, R.id.tvOrderBtn);
        TextView pay = onDialog(R.id.tvPay);
        // Two people at 300 is 600, and 20 % of that is the 120 deposit.
        assertEquals("预支付120元", pay.getText().toString()); // 20 % of 2 x 300
        tap(pay);
        continueAtNight();
        assertTrue(waitFor(details::isFinishing));

        Orders.Order order;
        synchronized (server.state()) {
            order = newest();
            assertEquals("10003", order.user_id);
            assertEquals("2", order.cate_id);
            assertEquals(2, order.people_need);
            assertEquals("300", order.unit_price);
            assertEquals("东华门咖啡馆", order.address);
            assertEquals("110100||116.404100||39.915200", order.position);
            // Eleven providers were told of the order; the notified list below must show the same
            // 11 rows.
            assertEquals(11, order.notified.size()); // the women providers of Beijing
            // 1000 minus the 120 deposit leaves 880; the deposit moves into frozen on top of the
            // 1480 already held there.
            assertEquals(880.0, wallet("10003").currentrmb.doubleValue(), 0);
            assertEquals(1480 + 120.0, wallet("10003").frozenrmb.doubleValue(), 0);
        }
        Activity notified = device.follow();
        assertEquals(BeingNotifiedActivity.class, notified.getClass());
        RecyclerView rv = notified.findViewById(R.id.rvBeingNotified);
        // The holder check is needed because findViewHolderForAdapterPosition returns null until
        // the row is laid out, even when the count is already right.
        assertTrue(waitFor(() -> rows(rv) == 11 && rv.findViewHolderForAdapterPosition(0) != null));
        assertEquals("需要 2 人", text(notified, R.id.tvNotifiedOrderInfo));
        assertEquals("Lily", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView
            .findViewById(R.id.being_service_username)).getText().toString());

        // Row 0 is Lily, which the checks below identify as provider 10002.
        pick(rv, 0);
        synchronized (server.state()) {
            assertEquals("10002", order.chosen_server.get(0).server_id);
            assertEquals("one more is wanted", "3", order.status);
            // her 300 less the 60 paid
            assertEquals(640.0, wallet("10003").currentrmb.doubleValue(), 0);
            // Her 300 less the 60 of deposit for her seat is 240 more paid, so 880 becomes 640,
            // and frozen grows by 240 to 1480 + 360.
            assertEquals(1480 + 360.0, wallet("10003").frozenrmb.doubleValue(), 0);
        }
        // A row taken by a pick is drawn with alpha below 1 on not_click_layout.
        assertTrue("her row is shown as taken", waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null
            && rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.not_click_layout).getAlpha() < 1f));
        pick(rv, 1); // the last one wanted: the order is in progress
        synchronized (server.state()) {
            assertEquals("10005", order.chosen_server.get(1).server_id);
            assertEquals("4", order.status);
            // The second pick is another 240: 640 becomes 400, and frozen reaches 1480 + 600, the
            // whole 600 held.
            assertEquals(400.0, wallet("10003").currentrmb.doubleValue(), 0);
            assertEquals(1480 + 600.0, wallet("10003").frozenrmb.doubleValue(), 0);
        }

        // my orders: the new order, with her, in progress; its detail offers the call and the cancel
        OrderListActivity mine = device.launch(OrderListActivity.class);
        RecyclerView sent = mine.findViewById(R.id.rv);
        // My orders list is expected to hold 5 rows, with the new order in row 0.
        assertTrue(waitFor(() -> rows(sent) == 5 && sent.findViewHolderForAdapterPosition(0) != null));
        assertEquals("Lily", text(sent.findViewHolderForAdapterPosition(0).itemView, R.id.tvNickname));
        assertEquals("进行中", text(sent.findViewHolderForAdapterPosition(0).itemView, R.id.tvOrderType));
        tap(sent.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content));
        OrderDetailedActivity detail = (OrderDetailedActivity) device.follow();
        assertTrue(waitFor(() -> "进行中".equals(text(detail, R.id.tvOrderStatus))));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvOrderCall).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvOrderCancel).getVisibility());
        // the chat's open orders with her
        assertEquals("待签到", openOrderWith("10002"));

        // her side: the chat's open orders with the user, and her worktable
        logIn("10002");
        // The provider's side shows the same open order and the same step, this time looked up by
        // the user's id.
        assertEquals("待签到", openOrderWith("10003"));
        // The service flag is forced on before the worktable opens, whatever logIn stored from the
        // user's record.
        AppSPUtils.put(RuntimeEnvironment.getApplication(), "IS_SERVICE", true);
        ServiceOrderListActivity desk = device.launch(ServiceOrderListActivity.class);
        RecyclerView orders = desk.findViewById(R.id.rv);
        // Each pass scrolls to every row in turn so that its holder is bound. It looks for the row
        // whose address starts with the venue followed by a space and returns that row's status
        // check; when none is found it returns false, and waitFor tries again for up to 15 s.
        assertTrue("the order is on her worktable, under way", waitFor(() -> {
            for (int i = 0; i < rows(orders); i++) {
                orders.scrollToPosition(i);
                device.pass(Duration.ofMillis(50));
                RecyclerView.ViewHolder h = orders.findViewHolderForAdapterPosition(i);
                if (h != null && text(h.itemView, R.id.service_jxdj_address).startsWith("东华门咖啡馆 ")) {
                    return "进行中".equals(text(h.itemView, R.id.service_jxdj_grab_single));
                }
            }
            return false;
        }));
    }

    @Test
    public void finishingTheOrderPaysEachProviderHerPriceWithARowInBothHistories() {
        Orders.Order order = bookTwoAndPick(0, 1); // Lily and the next
        synchronized (server.state()) { // the appointment's time passes
            // A start time in the past makes the appointment count as over, so the detail should
            // reach the waiting-to-finish step.
            order.start_time = "2020-01-01 10:00:00";
        }

        OrderDetailedActivity detail = finishByRating(order.appointment_id);
        assertEquals("通告费 ¥600", text(detail, R.id.tvOrderPrice));

        // The balance stays at 400, and the spending history's newest row is the full 600 paid for
        // both providers.
        assertEquals("400.00 订单支出 -600.00", walletAndNewestRow("10003", 1));
        // Provider 10002 gets an income row of her unit price, 300.
        assertEquals("1500.00 订单收入 +300.00", walletAndNewestRow("10002", 0));
        synchronized (server.state()) {
            // Frozen goes back to the 1480 held before the booking, so none of this order's 600 is
            // still frozen.
            assertEquals("nothing of it still held", 1480, wallet("10003").frozenrmb
                .doubleValue(), 0);
        }
    }

    @Test
    public void anOrderWithOneOfTwoPickedGoesOnAtItsStartAndTheOtherSeatsDepositComesBack() {
        // Only one of the two seats is picked, so 60 of the 120 deposit stays against the empty
        // seat.
        Orders.Order order = bookTwoAndPick(0); // only Lily
        synchronized (server.state()) { // its start has come
            // A start one minute ago is read back straight away, inside the same lock, to see the
            // status with one seat still empty.
            order.start_time = LocalDateTime.now().minusMinutes(1).format(Orders.TIME);
            assertEquals("under way with her", "4", Orders.of(server.state()).orders.get(order.appointment_id).status);
            order.start_time = "2020-01-01 10:00:00"; // and its end
        }

        finishByRating(order.appointment_id);
        // The balance was 880 after the deposit, less 240 for her is 640, and the other seat's 60
        // coming back gives 700. The spending row shows only her 300.
        assertEquals("her 300 paid, the other seat's deposit back", "700.00 订单支出 -300.00",
            walletAndNewestRow("10003", 1));
        synchronized (server.state()) {
            assertEquals(1480, wallet("10003").frozenrmb.doubleValue(), 0);
        }
    }

    @Test
    public void aChoiceTheBalanceCannotPayOpensTheRechargeScreen() {
        // With 50 in the wallet, the 150 seat of the seeded order is more than the balance can
        // cover.
        logIn("10001"); // 50 RMB
        String id = notifiedOrder("10001", "10002");
        BeingNotifiedActivity notified = openNotified(id);
        RecyclerView rv = notified.findViewById(R.id.rvBeingNotified);
        assertTrue(waitFor(() -> rows(rv) == 1 && rv.findViewHolderForAdapterPosition(0) != null));

        tap(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.select_button_image));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(waitFor(() -> {
            // peekNextStartedActivity leaves the intent queued. The check is on the class name
            // only, since the recharge screen is started and not run.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && RechargeDialogActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        synchronized (server.state()) {
            // The refusal happens before any choice reaches the server: no provider is chosen and
            // the balance is untouched.
            assertTrue(Orders.of(server.state()).orders.get(id).chosen_server.isEmpty());
            assertEquals(50.0, wallet("10001").currentrmb.doubleValue(), 0);
        }
    }

    @Test
    public void tooLowABalanceOpensTheRechargeScreen() {
        logIn("10001"); // 50 RMB
        TypeDetailsActivity details = fillForm();
        tap(details, R.id.tvOrderBtn);
        tap(onDialog(R.id.tvPay));
        assertTrue(waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && RechargeDialogActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        // The form stays open, and an order count still equal to the seed shows that nothing was
        // created.
        assertFalse(details.isFinishing());
        synchronized (server.state()) {
            assertEquals(SEEDED, Orders.of(server.state()).orders.size());
            assertEquals(50.0, wallet("10001").currentrmb.doubleValue(), 0);
        }
    }

    @Test
    public void anUnfinishedFormSendsNothing() {
        logIn("10003");
        TypeDetailsActivity details = openBooking();
        tap(details, R.id.tvOrderBtn);
        device.pass(Duration.ofSeconds(1));

        // With nothing filled in, the venue field's hint turns opaque red (0xffff0000 as ARGB),
        // which marks it as the field asked for first.
        assertEquals("the venue is asked for first", 0xffff0000,
            ((TextView) details.findViewById(R.id.type_show_address)).getCurrentHintTextColor());
        // No InvoiceDialog means the pay step never opened.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof InvoiceDialog));
        synchronized (server.state()) {
            assertEquals(SEEDED, Orders.of(server.state()).orders.size());
        }
    }

    @Test
    public void pickingMoreProvidersThanWantedIsRefused() {
        logIn("10003");
        String id = notifiedOrder("10003", "10002", "10005");
        synchronized (server.state()) {
            Orders.Order o = Orders.of(server.state()).orders.get(id);
            // The single seat is filled directly on the server with a CHOOSE event, so the pick
            // made in the app below goes over the number wanted.
            Orders.of(server.state()).change(o, Orders.Event.CHOOSE, "10003", "10002", null);
        }
        BeingNotifiedActivity notified = openNotified(id);
        RecyclerView rv = notified.findViewById(R.id.rvBeingNotified);
        assertTrue(waitFor(() -> rows(rv) == 2 && rv.findViewHolderForAdapterPosition(1) != null));

        tap(rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.select_button_image));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(waitFor(() -> "选择模特失败".equals(ShadowToast.getTextOfLatestToast())));
        synchronized (server.state()) {
            // The refused pick leaves just the one chosen earlier.
            assertEquals(1, Orders.of(server.state()).orders.get(id).chosen_server.size());
        }
    }

    /** User 10003 (1000 RMB) books two at 300 and picks the told providers of these rows; the order. */
    private Orders.Order bookTwoAndPick(int... positions) {
        // The checks below assume 10003's 1000 balance, and the 11 notified rows come from booking
        // in Beijing through fillForm.
        logIn("10003");
        TypeDetailsActivity details = fillForm();
        tap(details, R.id.tvOrderBtn);
        tap(onDialog(R.id.tvPay));
        continueAtNight();
        assertTrue(waitFor(details::isFinishing));
        RecyclerView rv = device.follow().findViewById(R.id.rvBeingNotified);
        // Waiting for the holder at row 1 makes sure both of the first two rows are laid out
        // before any pick.
        assertTrue(waitFor(() -> rows(rv) == 11 && rv.findViewHolderForAdapterPosition(1) != null));
        // With no positions nothing is picked, and the order stays with only its deposit paid.
        for (int position : positions) {
            pick(rv, position);
        }
        synchronized (server.state()) {
            // The order is read inside the lock. Tests keep the returned object and change its
            // fields later, again inside the lock.
            return newest();
        }
    }

    /** The order's detail, waiting to finish; rating it finishes it. */
    private OrderDetailedActivity finishByRating(String appointmentId) {
        OrderDetailedActivity detail = detail(appointmentId);
        // Rating is only tried once the detail shows the waiting-to-finish step, because the
        // evaluate button is tapped right after.
        assertTrue(waitFor(() -> "待完成".equals(text(detail, R.id.tvOrderStatus))));
        tap(detail, R.id.tvOrderEvaluate);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppraiseDialog));
        // Submitting the rating dialog is what finishes the order; the wait below checks for the
        // finished step.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.immediately_update));
        assertTrue(waitFor(() -> "已完成".equals(text(detail, R.id.tvOrderStatus))));
        return detail;
    }

    /** Picks the told provider of this row with her select button and the confirmation; the chat with her opens. */
    private void pick(RecyclerView rv, int position) {
        // Clearing toasts stops a success toast from an earlier pick from satisfying the wait
        // below.
        ShadowToast.reset();
        tap(rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.select_button_image));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(waitFor(() -> "选择成功".equals(ShadowToast.getTextOfLatestToast())));
        // getNextStartedActivity removes the chat intent from the queue, so each pick consumes its
        // own chat and the next pick finds a new one.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(chat.getDataString().startsWith("rong://com.mellafen.android/conversation/"));
    }

    /** How many orders the seed holds. */
    private static final int SEEDED = 14;

    /** A one-person order of 喝茶 at 150 that the user sent earlier (20 % paid) and these providers were told of. */
    private String notifiedOrder(String userId, String... told) {
        // The order is built and then sent through the CREATE event while holding the lock, so the
        // app never sees it half filled.
        synchronized (server.state()) {
            Orders store = Orders.of(server.state());
            Orders.Order o = store.newOrder(userId);
            o.cate_id = "4";
            o.cate_name = "喝茶";
            o.unit_price = "150";
            // A rate of 0.2 on 150 means 30 was already paid as the deposit.
            o.unit_price_rate = new java.math.BigDecimal("0.2");
            // A start one day ahead keeps the order open for picking.
            o.start_time = LocalDateTime.now().plusDays(1).format(Orders.TIME);
            o.continue_time = "1";
            o.notified.addAll(java.util.Arrays.asList(told));
            store.change(o, Orders.Event.CREATE, userId, null, null);
            return o.appointment_id;
        }
    }

    /** The list of told providers as the booking opens it. */
    private BeingNotifiedActivity openNotified(String id) {
        // The extras match a one-person, non-anonymous order of category 4, the same values the
        // seeded order uses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeingNotifiedActivity.class)
            .putExtra("mPlayers", "1").putExtra("anonymous", "0").putExtra("type", "0").putExtra("cateId", "4")
            .putExtra("appointment_id", id);
        return device.launch(BeingNotifiedActivity.class, intent);
    }

    /** The step of the one open order with this user, as the chat's order bar opens them. */
    private String openOrderWith(String otherId) {
        OrderProgressActivity progress = device.launch(OrderProgressActivity.class, new Intent(
            RuntimeEnvironment.getApplication(), OrderProgressActivity.class).putExtra("targetUserId", otherId));
        RecyclerView rv = progress.findViewById(R.id.rv);
        // Exactly one row is expected: the one open order between the two users.
        assertTrue(waitFor(() -> rows(rv) == 1 && rv.findViewHolderForAdapterPosition(0) != null));
        // The step is read from the row's action button text.
        return text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.btn_go_to_pay);
    }

    /** The user's balance on the wallet screen and the newest row of a tab (0 income, 1 spending) of its history. */
    private String walletAndNewestRow(String userId, int tab) {
        AccountInfoActivity wallet = openWallet(userId);
        tap(wallet, R.id.tvDetailBtn);
        Activity history = device.follow();
        RecyclerView rv = history.findViewById(R.id.rv);
        ((TabLayout) history.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        // The row at position 1 is the one read as newest. cell scrolls to it, and an empty type
        // means the row is not yet bound, so the wait goes on.
        assertTrue(waitFor(() -> rows(rv) > 1 && row(rv, 1) != null && !cell(rv, 1, R.id.tvType).isEmpty()));
        // For example, "400.00 订单支出 -600.00": the balance, the row's type and its amount,
        // separated by single spaces.
        return text(wallet, R.id.accountBalance) + " " + cell(rv, 1, R.id.tvType) + " " + cell(rv, 1, R.id.tvNum);
    }

    /** The order sent last. */
    private Orders.Order newest() {
        // It walks every order and keeps the last one iterated, so the result follows the map's
        // iteration order; it is null when there are no orders.
        Orders.Order last = null;
        for (Orders.Order o : Orders.of(server.state()).orders.values()) {
            last = o;
        }
        return last;
    }

    /** The booking page of 街拍 as the category grid opens it. */
    private TypeDetailsActivity openBooking() {
        AllCategoryActivity all = device.launch(AllCategoryActivity.class);
        RecyclerView grid = all.findViewById(R.id.rv);
        // The category opened is the one at grid position 3, so that holder must be bound before
        // it is tapped.
        assertTrue(waitFor(() -> grid.findViewHolderForAdapterPosition(3) != null));
        tapRow(grid, 3);
        return (TypeDetailsActivity) device.follow();
    }

    /** Category 街拍; the nearest café; the first time offered; two women; the middle price. */
    private TypeDetailsActivity fillForm() {
        TypeDetailsActivity details = openBooking();

        tap(details, R.id.llAddress);
        GoToAddressActivity venues = (GoToAddressActivity) device.follow();
        RecyclerView list = venues.findViewById(R.id.recycler_view);
        // The venue list is expected to offer 3 venues, and the first is picked.
        assertTrue(waitFor(() -> rows(list) == 3 && list.findViewHolderForAdapterPosition(0) != null));
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.business_item_view));
        AddressDetailsActivity venue = (AddressDetailsActivity) device.follow();
        tap(venue, R.id.address_btn_submit);
        // Results are handed back innermost first: the venue detail to the venue list, then the
        // list to the form. The list can only pass the venue on after it has received it.
        returnResult(venue, venues);
        returnResult(venues, details);

        tap(details, R.id.llTime);
        // Submitting the time dialog without changes keeps the first time offered.
        tap(onDialog(R.id.dialog_time_submit));
        tap(details, R.id.llAsk);
        // One tap on plus and then submit sets the people count that the form shows as 2.
        tap(onDialog(R.id.select_plus_personal));
        tap(onDialog(R.id.select_dialog_submit));
        tap(details, R.id.llMoney);
        // The previous dialog may still be the latest one, so this waits until the latest dialog
        // has the price dialog's submit button before onDialog is used.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
            && ShadowDialog.getLatestDialog().findViewById(R.id.select_money_submit) != null));
        tap(onDialog(R.id.select_money_submit));
        return details;
    }

    /** Between 23:00 and 07:00 the app asks once more before sending. */
    private void continueAtNight() {
        // The 500 ms lets the night confirmation show, if it is going to.
        device.pass(Duration.ofMillis(500));
        android.app.Dialog last = ShadowDialog.getLatestDialog();
        // The positive button is tapped only when the latest dialog is a showing AlertDialog with
        // that button text; otherwise nothing happens, so the test runs at any hour.
        if (last instanceof AlertDialog && last.isShowing()
            && "继续".contentEquals(((AlertDialog) last).getButton(DialogInterface.BUTTON_POSITIVE).getText())) {
            tap(((AlertDialog) last).getButton(DialogInterface.BUTTON_POSITIVE));
        }
    }

}
