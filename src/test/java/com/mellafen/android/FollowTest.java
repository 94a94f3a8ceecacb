/*
 * Runs one follow cycle on the nearby tab. After a GPS fix at the shared Beijing point the first
 * page loads. A heart tap follows the first card, and a second tap with confirmation unfollows
 * her. Following the second card then makes her appear under the follows tab. Most steps are
 * checked both on the card's count and on the server's records through following.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.mellafen.android.ui.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A logged-in user follows a provider from the nearby list, sees her under my follows, and unfollows her. */
public class FollowTest extends HomeTestCase {

    @Test
    public void followAndUnfollowFromTheNearbyList() {
        logIn("10003");
        MainActivity home = device.launch(MainActivity.class);
        RecyclerView nearby = open(home, NEARBY);
        assertTrue(device.gpsFix(LATITUDE, LONGITUDE));
        // The list fills only after the fix, and names are bound after rows exist, so the wait
        // needs ten rows and a bound name.
        assertTrue(device.until(() -> rows(nearby) == 10 && name(nearby, 0) != null, Duration.ofSeconds(15)));
        assertEquals("Lily", name(nearby, 0));
        assertEquals("0", cell(nearby, 0, R.id.tvCollectNum));

        tap(heart(nearby, 0));
        assertTrue("the card counts the follow", device.until(() -> "1".equals(cell(nearby, 0, R.id.tvCollectNum)),
            Duration.ofSeconds(15)));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // 10002 is the first card's provider, and her follow is checked on the server once the
        // card shows the count.
        assertTrue("the server holds the follow", following("10003", "10002"));

        tap(heart(nearby, 0));
        // Unfollowing asks for confirmation first; without this tap the count would stay at 1.
        confirm("确认取消");
        assertTrue("the card drops the follow", device.until(() -> "0".equals(cell(nearby, 0, R.id.tvCollectNum)),
            Duration.ofSeconds(15)));
        assertFalse("the server dropped the follow", following("10003", "10002"));

        tap(heart(nearby, 1));
        // The test waits on the server record because the follows tab opened next lists what the
        // server holds.
        assertTrue(device.until(() -> following("10003", "10010"), Duration.ofSeconds(15)));
        RecyclerView follows = open(home, FOLLOWS);
        assertTrue("my follows show her", device.until(() -> rows(follows) == 1 && name(follows, 0) != null,
            Duration.ofSeconds(15)));
        assertEquals("娜娜", name(follows, 0));
    }
}
