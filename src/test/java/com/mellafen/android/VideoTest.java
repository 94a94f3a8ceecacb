/*
 * Opens a provider's page and video set, either as another user or as the provider herself, and
 * checks how the videos behave. A viewer sees only approved videos, with no delete buttons, and
 * plays one in a player that closes when the clip ends. The page's video tab opens a swipeable
 * full-screen pager. The owner also sees videos under review, can delete one but not the cover,
 * and can make only an approved video her cover. openPage logs in as the viewer and waits for the
 * page's video count before anything is tapped.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mellafen.android.ui.abouthair.ShowVideoActivity;
import com.mellafen.android.ui.personalcenter.InformationDetailsActivity;
import com.mellafen.android.ui.personalcenter.VideoMoreActivity;
import com.mellafen.android.ui.personalcenter.VideoViewPagerShowActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A provider's video set, a video full screen, swiping through her videos; her own set in edit mode. */
public class VideoTest extends ProviderTestCase {

    @Test
    public void theVideoSetListsHerApprovedVideosAndPlaysOneFullScreen() {
        logIn("10003");
        Activity set = openVideoSet("10001");
        RecyclerView rv = set.findViewById(R.id.rv);
        // The viewer sees two rows where the owner below sees three; the video under review is
        // missing.
        assertTrue(waitFor(() -> rows(rv) == 2 && rv.findViewHolderForAdapterPosition(0) != null));
        // A viewer gets no delete button on a row.
        assertTrue(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDelete).getVisibility() != View.VISIBLE);

        tapRow(rv, 1);
        Activity player = device.follow();
        assertEquals(ShowVideoActivity.class, player.getClass());
        // A viewer also gets no cover button in the player.
        assertEquals(View.GONE, player.findViewById(R.id.tvCoverVideo).getVisibility());
        tap(player, R.id.video_start_btn); // pause
        // The paused wait is longer than the playing wait that follows. If the screen closed
        // during it, that could only come from the clip running while paused.
        device.pass(Duration.ofSeconds(12));
        assertFalse("a paused clip does not end", player.isFinishing());
        tap(player, R.id.video_start_btn); // play on
        device.pass(Duration.ofSeconds(11));
        assertTrue("the screen closes when the clip has played", player.isFinishing());
    }

    @Test
    public void herVideosTabSwipesThroughTheVideosFullScreen() {
        Activity page = openPage("10003", "10001");
        tap(page, R.id.indicatorVideo);
        RecyclerView rv = page.findViewById(R.id.rvVideo);
        assertTrue(waitFor(() -> rows(rv) == 2 && rv.findViewHolderForAdapterPosition(0) != null));
        tapRow(rv, 0);
        Activity player = device.follow();
        assertEquals(VideoViewPagerShowActivity.class, player.getClass());
        // The indicator reads position over count, starting at the tapped row 0.
        assertEquals("1/2", text(player, R.id.indicator));

        ((ViewPager) player.findViewById(R.id.pager)).setCurrentItem(1, true);
        // Time for the animated page change to finish before the indicator is read.
        device.pass(Duration.ofMillis(600));
        assertEquals("2/2", text(player, R.id.indicator));
        tap(((ViewPager) player.findViewById(R.id.pager)).getChildAt(1).findViewById(R.id.videoClose));
        assertTrue(player.isFinishing());
    }

    @Test
    public void herOwnSetShowsVideosUnderReviewAndDeletesOne() {
        logIn("10001");
        Activity set = openVideoSet("10001");
        RecyclerView rv = set.findViewById(R.id.rv);
        // Three rows for the owner, including the one under review at row 2, which is deleted
        // first.
        assertTrue(waitFor(() -> rows(rv) == 3 && rv.findViewHolderForAdapterPosition(2) != null));

        tap(rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivDelete));
        assertEquals("删除视频", text(onDialog(R.id.tvTitle), R.id.tvTitle));
        tap(onDialog(R.id.tvRightBtn));
        assertTrue(waitFor(() -> rows(rv) == 2));
        synchronized (server.state()) {
            // The server's list keeps the other two videos, in their order.
            assertEquals(Arrays.asList("v1001", "v1002"), server.state().users.get("10001").server.videos);
        }

        // Row 0 is the cover, so its delete is refused and the list stays at two.
        tap(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDelete));
        tap(onDialog(R.id.tvRightBtn));
        assertTrue(toasted("删除前请先把其它视频设置为封面"));
        assertEquals(2, rows(rv));
    }

    @Test
    public void sheMakesAnApprovedVideoHerCoverButNotOneUnderReview() {
        logIn("10001");
        Activity set = openVideoSet("10001");
        RecyclerView rv = set.findViewById(R.id.rv);
        assertTrue(waitFor(() -> rows(rv) == 3 && rv.findViewHolderForAdapterPosition(2) != null));

        tapRow(rv, 1);
        Activity player = device.follow();
        tap(player, R.id.tvCoverVideo);
        assertTrue(toasted("设置成功"));
        synchronized (server.state()) {
            // Making v1002 the cover clears the flag on v1001.
            assertEquals("1", ops().videos.get("v1002").is_def);
            assertEquals("0", ops().videos.get("v1001").is_def);
        }
        tap(player, R.id.video_set_finish_btn);
        assertTrue(player.isFinishing());

        // Row 2 is the video under review, which is refused as a cover.
        tapRow(rv, 2);
        Activity second = device.follow();
        tap(second, R.id.tvCoverVideo);
        assertTrue(toasted("视频审核中,暂时不能设置成默认视频"));
    }

    /** The page of provider id as the viewer sees it, its video set opened from the page. */
    private Activity openVideoSet(String id) {
        // The viewer is whoever is logged in, so a user opens her own page when the id is hers.
        Activity page = openPage(io.rong.callkit.newface.utils.AppSPUtils.getUserId(RuntimeEnvironment.getApplication()), id);
        tap(page, R.id.llVideoSet);
        Activity set = device.follow();
        assertEquals(VideoMoreActivity.class, set.getClass());
        return set;
    }

    private Activity openPage(String viewer, String id) {
        logIn(viewer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationDetailsActivity.class);
        // "0" opens the page as its owner when viewer and provider match, "1" as a visitor.
        intent.putExtra("activityType", viewer.equals(id) ? "0" : "1");
        intent.putExtra("searchId", id);
        Activity page = device.launch(InformationDetailsActivity.class, intent);
        // The video count filling in marks the page's data as loaded; the extra 500 ms lets its
        // views settle.
        assertTrue(waitFor(() -> !text(page, R.id.tvVideoNum).isEmpty()));
        device.pass(Duration.ofMillis(500));
        return page;
    }
}
