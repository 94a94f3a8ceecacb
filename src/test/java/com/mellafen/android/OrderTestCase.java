package com.mellafen.android;

import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.robolectric.shadows.ShadowToast;

import server.OrderOps;
import server.WalletOps;

/** A pay or order job's test: a user logged in on this phone, the server's order and wallet records. */
public abstract class OrderTestCase extends AccountTestCase {

    protected OrderOps orders() {
        return OrderOps.of(server.state());
    }

    protected WalletOps.Wallet wallet(String userId) {
        return WalletOps.of(server.state()).wallet(userId);
    }

    /** Waits for a toast with this text. */
    protected void assertToast(String text) {
        assertTrue("toast " + text + ", last: " + ShadowToast.getTextOfLatestToast(),
            device.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(15)));
    }

}
