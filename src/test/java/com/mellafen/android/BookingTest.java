package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mellafen.android.ui.MainActivity;
import com.mellafen.android.ui.RechargeDialogActivity;
import com.mellafen.android.ui.abouthair.AddressDetailsActivity;
import com.mellafen.android.ui.abouthair.BeingNotifiedActivity;
import com.mellafen.android.ui.abouthair.GoToAddressActivity;
import com.mellafen.android.ui.abouthair.TypeDetailsActivity;
import com.mellafen.android.ui.allcategory.AllCategoryActivity;
import com.mellafen.android.util.InvoiceDialog;

import io.rong.callkit.newface.utils.AppSPUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BookingOps;
import server.WalletOps;

/** Job 27: booking an offline appointment (category, venue, time, people, price, deposit) and picking a provider. */
public class BookingTest extends BookingTestCase {

    @Test
    public void bookingPaysTheDepositAndTheUserPicksANotifiedProvider() {
        logIn("10003"); // 1000 RMB
        device.launch(MainActivity.class); // the app starts: its home screen loads the switches and prompt texts
        assertTrue(waitFor(() -> !AppSPUtils.getPromptNotify(RuntimeEnvironment.getApplication()).isEmpty()));
        TypeDetailsActivity details = fillForm();
        assertEquals("the server's tip, after the warning sign's place",
            "发发单只需预付订单金额的20%作为订金，选定模特后订金抵扣订单金额，未选人订金原路退回", text(details, R.id.tips));
        assertEquals("东华门咖啡馆", text(details, R.id.type_show_address));
        assertEquals("2个人/女", text(details, R.id.type_show_ask));
        assertEquals("每人¥300 总共¥600", text(details, R.id.type_show_money));

        tap(details, R.id.tvOrderBtn);
        TextView pay = onDialog(R.id.tvPay);
        assertEquals("预支付120元", pay.getText().toString()); // 20 % of 2 x 300
        tap(pay);
        continueAtNight();
        assertTrue(waitFor(details::isFinishing));

        BookingOps.Order order;
        synchronized (server.state()) {
            assertEquals(1, booking().orders.size());
            order = booking().orders.values().iterator().next();
            assertEquals("2", order.typeid);
            assertEquals(2, order.players);
            assertEquals("300", order.price);
            assertEquals("东华门咖啡馆", order.address);
            assertEquals("110100||116.404100||39.915200", order.position);
            assertEquals(11, order.notified.size()); // the women providers of Beijing
            assertEquals(880.0, WalletOps.of(server.state()).wallet("10003").currentrmb, 0.001);
            assertEquals(120.0, WalletOps.of(server.state()).wallet("10003").frozenrmb, 0.001);
        }
        Activity notified = device.follow();
        assertEquals(BeingNotifiedActivity.class, notified.getClass());
        RecyclerView rv = notified.findViewById(R.id.rvBeingNotified);
        assertTrue(waitFor(() -> rows(rv) == 11 && rv.findViewHolderForAdapterPosition(0) != null));
        assertEquals("需要 2 人", text(notified, R.id.tvNotifiedOrderInfo));
        assertEquals("Lily", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView
            .findViewById(R.id.being_service_username)).getText().toString());

        tap(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.select_button_image));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(waitFor(() -> "选择成功".equals(ShadowToast.getTextOfLatestToast())));
        synchronized (server.state()) {
            assertEquals("10002", order.chosen.get(0));
        }
        assertTrue("her row is shown as taken", waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null
            && rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.not_click_layout).getAlpha() < 1f));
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
        assertFalse(details.isFinishing());
        synchronized (server.state()) {
            assertTrue(booking().orders.isEmpty());
            assertEquals(50.0, WalletOps.of(server.state()).wallet("10001").currentrmb, 0.001);
        }
    }

    @Test
    public void anUnfinishedFormSendsNothing() {
        logIn("10003");
        TypeDetailsActivity details = openBooking();
        tap(details, R.id.tvOrderBtn);
        device.pass(Duration.ofSeconds(1));

        assertEquals("the venue is asked for first", 0xffff0000,
            ((TextView) details.findViewById(R.id.type_show_address)).getCurrentHintTextColor());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof InvoiceDialog));
        synchronized (server.state()) {
            assertTrue(booking().orders.isEmpty());
        }
    }

    @Test
    public void pickingMoreProvidersThanWantedIsRefused() {
        logIn("10003");
        String id;
        synchronized (server.state()) {
            BookingOps.Order o = new BookingOps.Order();
            id = server.state().newId();
            o.id = id;
            o.user_id = "10003";
            o.typeid = "4";
            o.players = 1;
            o.price = "150";
            o.notified.add("10002");
            o.notified.add("10005");
            o.chosen.add("10002");
            booking().orders.put(id, o);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeingNotifiedActivity.class)
            .putExtra("mPlayers", "1").putExtra("anonymous", "0").putExtra("type", "0").putExtra("cateId", "4")
            .putExtra("appointment_id", id);
        BeingNotifiedActivity notified = device.launch(BeingNotifiedActivity.class, intent);
        RecyclerView rv = notified.findViewById(R.id.rvBeingNotified);
        assertTrue(waitFor(() -> rows(rv) == 2 && rv.findViewHolderForAdapterPosition(1) != null));

        tap(rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.select_button_image));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(waitFor(() -> "选择模特失败".equals(ShadowToast.getTextOfLatestToast())));
        synchronized (server.state()) {
            assertEquals(1, booking().orders.get(id).chosen.size());
        }
    }

    /** The booking page of 街拍 as the category grid opens it. */
    private TypeDetailsActivity openBooking() {
        AllCategoryActivity all = device.launch(AllCategoryActivity.class);
        RecyclerView grid = all.findViewById(R.id.rv);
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
        assertTrue(waitFor(() -> rows(list) == 3 && list.findViewHolderForAdapterPosition(0) != null));
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.business_item_view));
        AddressDetailsActivity venue = (AddressDetailsActivity) device.follow();
        tap(venue, R.id.address_btn_submit);
        returnResult(venue, venues);
        returnResult(venues, details);

        tap(details, R.id.llTime);
        tap(onDialog(R.id.dialog_time_submit));
        tap(details, R.id.llAsk);
        tap(onDialog(R.id.select_plus_personal));
        tap(onDialog(R.id.select_dialog_submit));
        tap(details, R.id.llMoney);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
            && ShadowDialog.getLatestDialog().findViewById(R.id.select_money_submit) != null));
        tap(onDialog(R.id.select_money_submit));
        return details;
    }

    /** Between 23:00 and 07:00 the app asks once more before sending. */
    private void continueAtNight() {
        device.pass(Duration.ofMillis(500));
        android.app.Dialog last = ShadowDialog.getLatestDialog();
        if (last instanceof AlertDialog && last.isShowing()
            && "继续".contentEquals(((AlertDialog) last).getButton(DialogInterface.BUTTON_POSITIVE).getText())) {
            tap(((AlertDialog) last).getButton(DialogInterface.BUTTON_POSITIVE));
        }
    }

}
