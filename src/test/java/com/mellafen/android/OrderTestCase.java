package com.mellafen.android;

import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.robolectric.shadows.ShadowToast;

import server.OrderOps;

/** A pay or order job's test: a user logged in on this phone, the server's order and wallet records. */
public abstract class OrderTestCase extends AccountTestCase {

    protected OrderOps orders() {
        return OrderOps.of(server.state());
    }

    /** Waits for a toast with this text. */
    protected void assertToast(String text) {
        assertTrue("toast " + text + ", last: " + ShadowToast.getTextOfLatestToast(),
            device.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(15)));
    }

}
