/*
 * Tests the recharge and VIP purchase screens for a logged-in user. Each test opens a screen the
 * way the app does, from intent extras or from the wallet, then picks a level or plan and pays. It
 * then checks the toast and, under a lock on the server state, the server's payment, wallet and
 * user records. Payments through an outside provider are recorded unpaid and leave the balance
 * alone. Buying diamonds from the RMB balance completes on the server without any outside payment.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mellafen.android.ui.RechargeDialogActivity;
import com.mellafen.android.ui.personalcenter.AccountInfoActivity;
import com.mellafen.android.ui.personalcenter.AccountRechargeActivity;
import com.mellafen.android.ui.vip.VipActivity;
import com.mellafen.android.util.VipDialog;

import io.rong.callkit.newface.utils.AppSPUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.OrderOps;
import server.WalletOps;

/**
 * Recharge when the balance is too low, recharge from the wallet, buy VIP. No payment
 * provider answers here: Alipay's payV2 answers 4000/5000 and WeChat's pay request goes nowhere, so
 * every payment stays unpaid and the balance unchanged.
 */
public class PayTest extends OrderTestCase {

    @Test
    public void lowBalanceDialogBuysDiamondsByAlipayWhichStaysUnpaid() {
        logIn("10003");
        RechargeDialogActivity dialog = lowBalanceDialog();
        RecyclerView rv = dialog.findViewById(R.id.rvRechargeList);
        // Before any tap the first level is the selected one.
        assertEquals("购买 300 钻", text(dialog.getWindow().getDecorView(), R.id.tvShowInfo2)); // the level the server checks

        waitFor(() -> row(rv, 2) != null);
        // Row 2 is the 980-diamond level; the server records it as item "13" at 98.0, and the
        // coins stay at 300.
        tap(row(rv, 2).findViewById(R.id.llRecharge));
        assertEquals("购买 980 钻", text(dialog.getWindow().getDecorView(), R.id.tvShowInfo2));
        tap(dialog, R.id.btnRecharge);

        assertToast("支付失败");
        assertFalse(dialog.isFinishing());
        synchronized (server.state()) {
            OrderOps.Payment p = orders().payments.get(0);
            assertEquals("13", p.item);
            assertEquals("alipay", p.channel);
            assertEquals(98.0, p.price, 0);
            assertEquals("unpaid", p.status);
            assertEquals(300, wallet("10003").currentcoin);
        }
    }

    @Test
    public void lowBalanceDialogByWeChatStartsNoPayment() {
        logIn("10003");
        RechargeDialogActivity dialog = lowBalanceDialog();
        tap(dialog, R.id.llWechatPay);
        tap(dialog, R.id.btnRecharge);

        // The payment record appears before any app could start; the extra second lets a late
        // start reach the queue before it is checked.
        assertTrue(serverHas(() -> orders().payments.size() == 1));
        device.pass(Duration.ofSeconds(1));
        assertEquals("wechat", orders().payments.get(0).channel);
        assertNull("WeChat is not on this phone: nothing is started", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(dialog.isFinishing());
        synchronized (server.state()) {
            assertEquals("unpaid", orders().payments.get(0).status);
            assertEquals(300, wallet("10003").currentcoin);
        }
    }

    @Test
    public void lowBalanceDialogAfterLoginElsewhereShowsIt() {
        logIn("10003");
        RechargeDialogActivity dialog = lowBalanceDialog();
        synchronized (server.state()) { // the same account logs in on another phone
            // A login from another device leaves this phone's token stale, so the next request is
            // refused: the token is cleared and no payment is recorded.
            server.state().login(server.state().users.get("10003"), "another-phone");
        }
        tap(dialog, R.id.btnRecharge);

        assertToast("在其它设备上登录");
        assertEquals("", AppSPUtils.getUserToken(dialog));
        assertTrue(orders().payments.isEmpty());
    }

    @Test
    public void walletRechargesRmbByAlipayWhichStaysUnpaid() {
        logIn("10003");
        Activity recharge = walletRecharge(R.id.svRecharge);
        View root = recharge.getWindow().getDecorView();
        RecyclerView rv = recharge.findViewById(R.id.rvRechargeList);
        // The text checks wait for four levels and a balance ending in 1000.
        assertTrue(waitFor(() -> rows(rv) == 4 && text(root, R.id.tvShowInfo1).endsWith("1000") && row(rv, 3) != null));
        assertEquals("余额充值", ((TextView) recharge.findViewById(R.id.title_name)).getText().toString());
        assertEquals("支付¥ 100", text(root, R.id.tvShowInfo2));

        // Row 3 is the 500 level, recorded as item "4"; the RMB balance stays at 1000.
        tap(row(rv, 3).findViewById(R.id.llRecharge));
        assertEquals("支付¥ 500", text(root, R.id.tvShowInfo2));
        tap(recharge, R.id.btnRecharge);

        assertToast("支付失败");
        synchronized (server.state()) {
            OrderOps.Payment p = orders().payments.get(0);
            assertEquals("4", p.item);
            assertEquals("unpaid", p.status);
            assertEquals(1000.0, wallet("10003").currentrmb.doubleValue(), 0);
        }
    }

    @Test
    public void walletBuysDiamondsFromTheRmbBalance() {
        logIn("10003");
        Activity recharge = walletRecharge(R.id.svDiamondsRecharge);
        View root = recharge.getWindow().getDecorView();
        assertTrue(waitFor(() -> text(root, R.id.tvShowInfo1).equals("余额 300 钻")));
        // Deducting from the RMB balance covers the 30 needed, so the Alipay option dims to 0.4
        // alpha.
        tap(recharge, R.id.llDeductible);
        assertEquals(0.4f, recharge.findViewById(R.id.llAliPay).getAlpha(), 0); // the balance covers 30
        tap(recharge, R.id.btnRecharge);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));

        assertToast("充值成功");
        assertTrue(recharge.isFinishing());
        synchronized (server.state()) {
            // Worked: 1000 minus 30 leaves 970 RMB, and 300 plus 300 bought makes 600 diamonds;
            // the new recharge row is type 2 for 300.00.
            assertEquals(970.0, wallet("10003").currentrmb.doubleValue(), 0);
            assertEquals(600, wallet("10003").currentcoin);
            assertTrue("no outside payment", orders().payments.isEmpty());
            WalletOps.Recharge row = WalletOps.of(server.state()).recharges.get(2); // after the seed's two
            assertEquals("2 300.00", row.recharge_type + " " + row.money); // 钻石充值 of the 300 bought
        }
    }

    @Test
    public void vipIsBoughtByAlipayWhichStaysUnpaid() {
        server.stopHttp();
        logIn("10001");
        Activity vip = vipScreen();
        assertTrue(waitFor(() -> vip.findViewById(R.id.nestedScrollView).getVisibility() == View.VISIBLE));
        tap(vip, R.id.ivPay);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof VipDialog));
        Dialog plans = ShadowDialog.getLatestDialog();
        // The twelve-month plan shows 298 and the one-month plan 30 per month; twelve months by
        // Alipay records a vip payment for item "12" at 298.0.
        assertTrue(((TextView) plans.findViewById(R.id.twelve_month)).getText().toString().startsWith("12个月\n特惠 "));
        assertTrue(((TextView) plans.findViewById(R.id.twelve_month)).getText().toString().contains("298"));
        assertTrue(((TextView) plans.findViewById(R.id.one_month)).getText().toString().contains("30/月"));

        tap(plans.findViewById(R.id.twelve_month));
        tap(plans.findViewById(R.id.alipay_zhifu));

        assertToast("支付失败");
        synchronized (server.state()) {
            OrderOps.Payment p = orders().payments.get(0);
            assertEquals("vip", p.kind);
            assertEquals("12", p.item);
            assertEquals(298.0, p.price, 0);
            assertEquals("unpaid", p.status);
            // The failed payment leaves the user non-VIP on the server and in local storage.
            assertEquals("0", server.state().users.get("10001").isVip());
        }
        assertFalse("1".equals(AppSPUtils.getVipStatus(vip)));
    }

    @Test
    public void vipOpensTheChatWithVipCustomerService() {
        logIn("10003");
        Activity vip = vipScreen();
        tap(vip, R.id.right_btn);

        Intent[] chat = new Intent[1];
        // The array lets the lambda keep the started intent, since a lambda can only assign to an
        // element of an effectively final local.
        assertTrue(waitFor(() -> (chat[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals("rong://com.mellafen.android/conversation/private?targetId=u00000090001&title=VIP%E5%AE%A2%E6%9C%8D",
            chat[0].getDataString());
    }

    @Test
    public void vipCustomerServiceIsForVipsOnly() {
        logIn("10001");
        Activity vip = vipScreen();
        tap(vip, R.id.right_btn);

        assertToast("非VIP用户无法使用专属客服");
        // The half-second pass lets a late start reach the queue before it is checked to be empty.
        device.pass(Duration.ofMillis(500));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // --- the user's side ---

    /**
     * The dialog as the app opens it when the server answers 80 to a video order (diamonds, scene
     * 3), once it shows the levels and the balance.
     */
    private RechargeDialogActivity lowBalanceDialog() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeDialogActivity.class)
            .putExtra("type", "2").putExtra("scene", 3);
        RechargeDialogActivity dialog = device.launch(RechargeDialogActivity.class, intent);
        RecyclerView rv = dialog.findViewById(R.id.rvRechargeList);
        View root = dialog.getWindow().getDecorView();
        // The wait covers both the four levels and the 300-diamond balance, so callers can read
        // and tap rows straight away.
        assertTrue("levels and balance show",
            waitFor(() -> rows(rv) == 4 && "余额 300 钻".equals(text(root, R.id.tvShowInfo1))));
        return dialog;
    }

    /** The wallet (as the worktable's account entry opens it), then one of its recharge buttons. */
    private Activity walletRecharge(int button) {
        Activity account = device.launch(AccountInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
            AccountInfoActivity.class).putExtra("isExpenditure", false).putExtra("isRecharge", false));
        // Each recharge button on the wallet opens the same recharge screen, so the caller decides
        // between the RMB and diamond recharge.
        tap(account, button);
        Activity recharge = device.follow();
        assertEquals(AccountRechargeActivity.class, recharge.getClass());
        return recharge;
    }

    /** The VIP screen from the wallet's VIP entry. */
    private Activity vipScreen() {
        Activity account = device.launch(AccountInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
            AccountInfoActivity.class).putExtra("isExpenditure", false).putExtra("isRecharge", false));
        tap(account, R.id.tvVipBtn);
        Activity vip = device.follow();
        assertEquals(VipActivity.class, vip.getClass());
        return vip;
    }
}
