/*
 * Checks the wallet screens against the test server's wallet state: balances and the agent dialog,
 * the history with its four tabs, adding and deleting Alipay accounts, and withdrawals.
 * withdrawalReady walks from the wallet to a filled-in withdrawal form with an account chosen, and
 * submitted taps submit and returns the confirmation dialog. Withdrawals depend on the weekday, so
 * today() moves the default time zone by whole days onto the wanted day, and restoreTimeZone puts
 * the saved zone back after each test. Server state is read and changed under its lock.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mellafen.android.ui.personalcenter.AccountDetailsActivity;
import com.mellafen.android.ui.personalcenter.AccountInfoActivity;
import com.mellafen.android.ui.personalcenter.AccountRechargeActivity;
import com.mellafen.android.ui.personalcenter.AddAlipayActivity;
import com.mellafen.android.ui.personalcenter.AlipayListActivity;
import com.mellafen.android.ui.personalcenter.ApplicationForCashActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.WalletOps;

/** The wallet screen, its history, withdrawing to Alipay and the Alipay accounts. */
public class WalletTest extends WalletTestCase {

    /**
     * The default zone as it was when this instance was made. JUnit creates one instance per test,
     * so each test saves and restores its own.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Test
    public void walletShowsBalanceAndDiamondsAndTheAgentDialog() {
        AccountInfoActivity wallet = openWallet("10003");
        // User 10003's balances from the seed: money with two decimals, diamonds as a whole
        // number.
        assertEquals("1000.00", text(wallet, R.id.accountBalance));
        assertEquals("300", text(wallet, R.id.diamondsBalance));

        // 10003 is no agent (is_broker 0): the dialog offers the deposit, and its button leads to paying it
        tap(wallet, R.id.llAgentMedal);
        Dialog agent = agentDialog();
        assertTrue(((TextView) agent.findViewById(R.id.tvContent)).getText().toString().startsWith("缴纳10000元保证金"));
        tap(agent.findViewById(R.id.tvApplyAgent));
        Activity recharge = device.follow();
        assertEquals(AccountRechargeActivity.class, recharge.getClass());
        // The agent dialog's button starts the recharge screen with type "1".
        assertEquals("1", recharge.getIntent().getStringExtra("type"));
    }

    @Test
    public void agentSwitchOffAsksToContactSupport() {
        AccountInfoActivity wallet = openWallet("10003");
        synchronized (server.state()) {
            // Changed after the wallet has opened, so only what the tap reads afterwards sees it.
            wallet().brokerSwitch = false;
        }
        tap(wallet, R.id.llAgentMedal);
        Dialog agent = agentDialog();
        assertEquals("请联系客服，申请经纪人", ((TextView) agent.findViewById(R.id.tvContent)).getText().toString());
    }

    @Test
    public void historyListsIncomeSpendingRechargesAndWithdrawalsByMonth() {
        server.stopHttp();
        AccountInfoActivity wallet = openWallet("10002");
        tap(wallet, R.id.tvDetailBtn);
        Activity details = device.follow();
        assertEquals(AccountDetailsActivity.class, details.getClass());
        RecyclerView rv = details.findViewById(R.id.rv);
        TabLayout tabs = details.findViewById(R.id.tabLayout);

        // Five rows on the income tab: a header and two entries for the later month, then a header
        // and one entry for the earlier month. The wait also needs row 4's texts to be bound.
        assertTrue("income: two months", device.until(() -> rows(rv) == 5 && !texts(rv, 4).isEmpty(),
            Duration.ofSeconds(15)));
        assertEquals(Arrays.asList("2026年12月"), texts(rv, 0));
        // Only the row's first three texts are checked: time, kind and signed amount.
        assertEquals(Arrays.asList("2026-12-10 18:00:00", "订单收入", "+800.00"), texts(rv, 1).subList(0, 3));
        assertEquals("礼物收入", texts(rv, 2).get(1));
        assertEquals(Arrays.asList("2026年11月"), texts(rv, 3));

        // Tabs 1 to 3 each hold one month header and one entry, so each wait is for two rows.
        tabs.getTabAt(1).select();
        assertTrue(device.until(() -> rows(rv) == 2 && !texts(rv, 1).isEmpty(), Duration.ofSeconds(5)));
        assertEquals(Arrays.asList("VIP消费", "-30.00"), texts(rv, 1).subList(1, 3));

        tabs.getTabAt(2).select();
        assertTrue(device.until(() -> rows(rv) == 2 && !texts(rv, 1).isEmpty(), Duration.ofSeconds(5)));
        assertEquals(Arrays.asList("人民币充值", "+200.00"), texts(rv, 1).subList(1, 3));

        tabs.getTabAt(3).select();
        assertTrue(device.until(() -> rows(rv) == 2 && !texts(rv, 1).isEmpty(), Duration.ofSeconds(5)));
        assertEquals(Arrays.asList("提现", "-180.00"), texts(rv, 1).subList(1, 3));
    }

    @Test
    public void historyOfAUserWithoutRecordsIsEmpty() {
        AccountInfoActivity wallet = openWallet("10004");
        tap(wallet, R.id.tvDetailBtn);
        Activity details = device.follow();
        // A fixed two seconds rather than a wait on a condition, because the expected list is
        // empty and no row can signal the load.
        device.pass(Duration.ofSeconds(2));
        assertEquals(0, rows((RecyclerView) details.findViewById(R.id.rv)));
        assertEquals(android.view.View.VISIBLE, details.findViewById(R.id.llEmpty).getVisibility());
    }

    /** From the wallet to the withdrawal screen with the user's Alipay account chosen and an amount typed. */
    ApplicationForCashActivity withdrawalReady(String amount) {
        // In the seed, user 10002 has a balance of 1200.00 and one Alipay account.
        AccountInfoActivity wallet = openWallet("10002");
        tap(wallet, R.id.svCash);
        ApplicationForCashActivity cash = (ApplicationForCashActivity) device.follow();
        // The total filling in is taken as the sign that the withdrawal-init request has answered.
        assertTrue("userinitwithdraw answered", device.until(() -> "1200.00".equals(text(cash, R.id.total_money)),
            Duration.ofSeconds(15)));
        assertEquals("the balance the wallet shows", "1200.00", text(cash, R.id.total_gold_coin));

        tap(cash, R.id.for_cash_alipay_layout);
        AlipayListActivity list = (AlipayListActivity) device.follow();
        RecyclerView rv = list.findViewById(R.id.rv);
        assertTrue(device.until(() -> rows(rv) == 1 && !texts(rv, 0).isEmpty(), Duration.ofSeconds(15)));
        assertEquals(Arrays.asList("李莉", "138****0002"), texts(rv, 0));
        // The list returns its pick when a row is chosen and back is pressed; returnResult then
        // hands it to the form.
        tap(holder(rv, 0).itemView.findViewById(R.id.alipay_layout_view));
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        returnResult(list, cash);
        // The form shows the account masked, just as the list did.
        assertEquals("138****0002", text(cash, R.id.account_show));

        type(cash, R.id.withdrawals_payment, amount);
        return cash;
    }

    /** Withdrawals are taken on Tuesdays and Thursdays. */
    @Test
    public void withdrawalToAlipayIsRecordedOnATuesday() {
        server.stopHttp();
        today(Calendar.TUESDAY);
        ApplicationForCashActivity cash = withdrawalReady("500");
        // The fee on 500 is 50.00, so the recorded net amount is 450.00, as checked below.
        assertEquals("50.00", text(cash, R.id.procedures_fee));
        type(cash, R.id.withdrawals_payment, "250");
        tap(cash, R.id.for_cash_submit_btn);
        // Amounts must be multiples of 100, so 250 is refused with a toast.
        assertEquals("提现必须是100的倍数", toast());
        type(cash, R.id.withdrawals_payment, "500");
        Dialog done = submitted(cash);
        synchronized (server.state()) {
            WalletOps.Withdrawal w = wallet().withdrawals.get(wallet().withdrawals.size() - 1);
            assertEquals("500.00", w.amount);
            assertEquals("450.00", w.real_withdraw);
            assertEquals("30101", w.finance_id);
            // Of the 1200.00 balance, 500 moves from current to frozen: 700 left, 500 frozen.
            assertEquals(700, wallet().wallet("10002").currentrmb.doubleValue(), 0);
            assertEquals(500, wallet().wallet("10002").frozenrmb.doubleValue(), 0);
        }
        positive(done);
        assertTrue(cash.isFinishing());
    }

    @Test
    public void withdrawalIsNotTakenOnAWednesday() {
        today(Calendar.WEDNESDAY);
        int before = withdrawals();
        ApplicationForCashActivity cash = withdrawalReady("500");
        // performClick returns false when no click listener ran, so on a Wednesday the button has
        // none.
        assertFalse("the button takes no tap", cash.findViewById(R.id.for_cash_submit_btn).performClick());
        // Two seconds for any request to land before the count is compared.
        device.pass(Duration.ofSeconds(2));
        assertEquals(before, withdrawals());
    }

    @Test
    public void aCompletedShareUnlocksAnEmergencyWithdrawal() {
        today(Calendar.WEDNESDAY);
        ApplicationForCashActivity cash = withdrawalReady("500");
        tap(cash, R.id.emergency_cash_btn);
        // The emergency option first asks for confirmation; its button is found by its text in the
        // latest dialog.
        tap(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        android.app.AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // The share board is an AlertDialog list; its first item is the target clicked next.
        assertEquals("微信朋友圈", board.getListView().getItemAtPosition(0));
        shadowOf(board).clickOnItem(0);
        assertEquals("分享成功", toast());

        // After the share, the submit goes through even on a Wednesday, and the withdrawal is
        // flagged as shared.
        Dialog done = submitted(cash);
        synchronized (server.state()) {
            WalletOps.Withdrawal w = wallet().withdrawals.get(wallet().withdrawals.size() - 1);
            assertEquals("500.00", w.amount);
            assertEquals("1", w.is_share);
            assertEquals(500, wallet().wallet("10002").frozenrmb.doubleValue(), 0);
        }
    }

    /** Submits the withdrawal form and returns the dialog that says the application was taken. */
    private Dialog submitted(ApplicationForCashActivity cash) {
        // The dialog shown before the tap is noted so dialogAfter can tell the new one apart from
        // it.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(cash, R.id.for_cash_submit_btn);
        Dialog done = dialogAfter(before);
        assertEquals("提现申请已提交，将在3个工作日内到账", message(done));
        return done;
    }

    @Test
    public void walletRefusesWithdrawalUnder100() {
        int before = withdrawals();
        AccountInfoActivity wallet = openWallet("10001"); // 50.00
        tap(wallet, R.id.svCash);
        // The refusal is text in the wallet's own window; no activity is started and no withdrawal
        // is recorded.
        assertTrue(findText(wallet.getWindow().getDecorView(), "您的账户余额不足100，无法提现.") != null);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals(before, withdrawals());
    }

    private int withdrawals() {
        // Locked like every other read of server state.
        synchronized (server.state()) {
            return wallet().withdrawals.size();
        }
    }

    /**
     * The phone's calendar shows the given weekday today: the app and the server take the day from the default
     * time zone's Calendar, which is moved by whole days.
     */
    private void today(int dayOfWeek) {
        // Days to add to reach the wanted weekday, 0 to 6, with the +7 keeping it non-negative.
        // From a Saturday (7) to a Tuesday (3): (3 - 7 + 7) % 7 = 3.
        int shift = (dayOfWeek - Calendar.getInstance(zone).get(Calendar.DAY_OF_WEEK) + 7) % 7;
        // The new zone keeps the current offset plus the shift in whole days of 86,400,000 ms,
        // under the same id. A SimpleTimeZone built this way has no daylight-saving rules, so the
        // offset stays fixed.
        TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + shift * 86_400_000,
            zone.getID()));
    }

    @After
    public void restoreTimeZone() {
        // Puts back the zone saved at construction, so the shifted day does not leak into later
        // tests.
        TimeZone.setDefault(zone);
    }

    @Test
    public void alipayAccountsAreAddedAndDeleted() {
        logIn("10002");
        AlipayListActivity list = device.launch(AlipayListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv);
        // One account from the seed before adding.
        assertTrue(device.until(() -> rows(rv) == 1, Duration.ofSeconds(15)));

        tap(list, R.id.right_btn);
        AddAlipayActivity add = (AddAlipayActivity) device.follow();
        type(add, R.id.add_alipay_account, "lily@example.com");
        type(add, R.id.alipay_username, "李莉");
        tap(add, R.id.add_alipay_btn);
        // The add screen finishes itself once the account is accepted.
        assertTrue(device.until(add::isFinishing, Duration.ofSeconds(15)));
        assertEquals("添加支付宝成功", toast());
        // With the list back in front, it must show the new account as its second row.
        returnTo(list);
        assertTrue(device.until(() -> rows(rv) == 2 && !texts(rv, 1).isEmpty(), Duration.ofSeconds(15)));
        assertEquals("lil****ample.com", texts(rv, 1).get(1)); // shown masked

        // a long press on the first account offers to delete it
        holder(rv, 0).itemView.findViewById(R.id.alipay_layout_view).performLongClick();
        // A short pause for the long-press menu popup to show.
        device.pass(Duration.ofMillis(200));
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView delete = findText(menu.getContentView(), "删除");
        // Noted so the delete's confirmation can be told apart from earlier dialogs.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(delete);
        Dialog done = dialogAfter(before);
        assertEquals("删除成功", message(done));
        positive(done);
        // The row left is the added account, which proves the seeded one at row 0 was the one
        // deleted.
        assertTrue(device.until(() -> rows(rv) == 1 && !texts(rv, 0).isEmpty()
            && "lil****ample.com".equals(texts(rv, 0).get(1)), Duration.ofSeconds(15)));
        synchronized (server.state()) {
            // The server holds one account too, the added one.
            assertEquals(1, wallet().alipay.size());
            assertEquals("lily@example.com", wallet().alipay.get(0).account);
        }
    }

    @Test
    public void alipayOwnerMustBeTheVerifiedName() {
        logIn("10002");
        AddAlipayActivity add = device.launch(AddAlipayActivity.class);
        type(add, R.id.add_alipay_account, "someone@example.com");
        type(add, R.id.alipay_username, "王五");
        tap(add, R.id.add_alipay_btn);
        // A name that differs from the verified name is refused with a toast, and the screen stays
        // open.
        assertEquals("所填姓名要与实名认证信息相符", toast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void alipayAccountMustBeGiven() {
        logIn("10002");
        AddAlipayActivity add = device.launch(AddAlipayActivity.class);
        type(add, R.id.alipay_username, "李莉");
        tap(add, R.id.add_alipay_btn);
        // Only the name is typed, so the empty account alone causes the refusal.
        assertEquals("支付宝账号不能为空", toast());
    }

    /** The agent dialog once it shows (the progress dialog shows first). */
    Dialog agentDialog() {
        // Both the latest dialog and its tvContent view are required, so a dialog without that
        // view keeps the wait going.
        assertTrue(device.until(() -> ShadowDialog.getLatestDialog() != null
            && ShadowDialog.getLatestDialog().findViewById(R.id.tvContent) != null, Duration.ofSeconds(15)));
        return ShadowDialog.getLatestDialog();
    }

}
