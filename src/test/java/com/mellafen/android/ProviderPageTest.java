/*
 * Opens a provider's detail page as a logged-in user and checks what it loads from the test
 * server: header counts, the info tab with evaluations and questions, the album and video tabs, a
 * gift sent through the IM client, the share list, the deposit note, and the two cases where the
 * page refuses to show. launchPage builds the intent the home lists use, and openPage also waits
 * until the video count is filled and lets 500 ms pass before returning. Tests that change a
 * provider do it under the lock of server.state() before launching, so the page loads the changed
 * data.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.mellafen.android.ui.personalcenter.InformationDetailsActivity;
import com.mellafen.android.util.Util;

import io.rong.imlib.RongIMClient;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ChatOps;

/** A provider's page with its info, album and video tabs; a gift from it; sharing it; the deposit note. */
public class ProviderPageTest extends ProviderTestCase {

    @Test
    public void aProvidersPageShowsHerInfoEvaluationsQuestionsAlbumAndVideosAndTakesAGift() {
        server.stopHttp();
        logIn("10003");
        Activity home = openHome();
        RecyclerView hot = HomeTestCase.open((com.mellafen.android.ui.MainActivity) home, HomeTestCase.HOT);
        // The hot list has ten rows, and row 2 must be bound before its text can be read or
        // tapped.
        assertTrue(waitFor(() -> rows(hot) == 10 && hot.findViewHolderForAdapterPosition(2) != null));
        assertEquals("小雨", text(hot.findViewHolderForAdapterPosition(2).itemView, R.id.nickname));
        tapRow(hot, 2);
        Activity page = device.follow();
        assertEquals(InformationDetailsActivity.class, page.getClass());

        assertTrue(waitFor(() -> "小雨".equals(text(page, R.id.title_name))));
        // Header counts for this provider: two videos, no collections.
        assertEquals("2", text(page, R.id.tvVideoNum));
        assertEquals("0", text(page, R.id.tvCollectNum));
        // The info tab's views sit inside the bottom pager, so they are looked up through it.
        View info = page.findViewById(R.id.bottomViewPager);
        assertTrue(waitFor(() -> "小雨".equals(text(info, R.id.tvNickname))));
        assertEquals("UID：00010001", text(info, R.id.tvSearchId));
        assertEquals("平面模特，三年拍摄经验", text(info, R.id.tvPersonalIntroduce));
        assertEquals("好评 2", text(info, R.id.tvPraiseNum));
        assertEquals("中评 1", text(info, R.id.tvMiddleNum));
        assertEquals("比视频美 1", text(info, R.id.tvSimilarPraise));
        assertTrue("two questions answered",
            waitFor(() -> ((LinearLayout) info.findViewById(R.id.questionContainer)).getChildCount() == 2));
        assertTrue("the evaluation tags", waitFor(() -> ((LinearLayout) info.findViewById(R.id.llEvaluateContainer)).getChildCount() == 1));
        synchronized (server.state()) {
            // Loading the page records a browse of 10001 on the server, and the expected count
            // after this visit is 231.
            assertEquals(231, server.state().users.get("10001").server.browse_num);
        }

        tap(page, R.id.indicatorAlbum);
        // The album indicator switches the bottom pager to page 1.
        assertEquals(1, ((ViewPager) page.findViewById(R.id.bottomViewPager)).getCurrentItem());
        assertTrue(waitFor(() -> "相册 2".equals(text(page, R.id.indicatorAlbum))));
        RecyclerView album = page.findViewById(R.id.rvPicture);
        assertEquals(4, rows(album)); // a day heading and a photo, twice

        tap(page, R.id.indicatorVideo);
        assertTrue(waitFor(() -> "视频 2".equals(text(page, R.id.indicatorVideo))));
        assertEquals(2, rows(page.findViewById(R.id.rvVideo)));

        // the kept login connected the IM when the app started: a gift from her page reaches her
        assertTrue(waitFor(() -> Util.userToIM("10003").equals(RongIMClient.getInstance().getCurrentUserId())));
        tap(page, R.id.llGift);
        assertTrue("the gift picker shows", waitFor(() -> ShadowDialog.getLatestDialog() != null
            && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.gifts_btn) != null));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.gifts_btn)); // the first gift is selected
        // The picker is a support AlertDialog; its positive button sends the selected gift.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue("the IM sent the gift's message", toasted("礼物发送成功"));
        synchronized (server.state()) {
            // The first gift sent is received by 10001, the provider behind hot row 2.
            assertEquals("10001", ChatOps.of(server.state()).sentGifts.get(0).receiver);
        }
    }

    @Test
    public void aBrokersPageShowsHerRatesAndOffersAChat() {
        Activity page = openPage("10002");
        View info = page.findViewById(R.id.bottomViewPager);
        // The rates row becomes visible only once a broker's rates have loaded.
        assertTrue(waitFor(() -> info.findViewById(R.id.llRate).getVisibility() == View.VISIBLE));
        assertEquals("100%", text(info, R.id.favorableRate));
        assertEquals("100%", text(info, R.id.successRate)); // her two orders finished
        // 2 of 6 is 33.3%, shown as 33%.
        assertEquals("33%", text(info, R.id.orderRate)); // of the six she was told of, two taken
        // A broker's page offers chat and an offline order in its top buttons.
        assertEquals("聊天", text(page, R.id.tvTopLeftOrder));
        assertEquals("线下约单", text(page, R.id.tvTopRightOrder));
    }

    @Test
    public void sharingToWeChatMomentsSaysItWasShared() {
        Activity page = openPage("10001");
        tap(page, R.id.llShareBtn);
        android.app.AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // Three share targets; item 1 is the one named in the assertion.
        assertEquals(3, board.getListView().getCount());
        assertEquals("微信朋友圈", board.getListView().getItemAtPosition(1));
        shadowOf(board).clickOnItem(1);
        assertTrue(toasted("分享成功"));
        // The page stays open after sharing.
        assertTrue(!page.isFinishing());
    }

    @Test
    public void aDismissedShareSaysItWasCancelled() {
        Activity page = openPage("10001");
        tap(page, R.id.llShareBtn);
        // cancel(), not a plain dismiss, is what produces the cancel toast here.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertTrue(toasted("取消分享"));
    }

    @Test
    public void theDepositNoteOpensFromTheInfoTab() {
        Activity page = openPage("10001");
        // The deposit entry lives in the info tab, so it is found through the bottom pager.
        tap(page.findViewById(R.id.bottomViewPager).findViewById(R.id.tvGuaranteeMoney));
        Activity bond = device.follow();
        assertEquals("保证金", text(bond, R.id.title_name));
    }

    @Test
    public void aProviderWithoutApprovedVideosIsNotShown() {
        synchronized (server.state()) { // the platform took her only video down
            // With her video list empty, the page toasts and finishes instead of showing.
            server.state().users.get("10005").server.videos.clear();
        }
        Activity page = launchPage("10005");
        assertTrue(toasted("暂无视频"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aSuspendedProvidersPageSaysTheAccountIsBanned() {
        synchronized (server.state()) {
            // Status "3" makes the page show a ban alert; its negative button finishes the page.
            server.state().users.get("10001").server.server_status = "3";
        }
        Activity page = launchPage("10001");
        assertEquals("账号已被封禁", alertMessage());
        tap(alert().getButton(android.content.DialogInterface.BUTTON_NEGATIVE));
        assertTrue(page.isFinishing());
    }

    /** A provider's page as the home lists open it for a logged-in user. */
    private Activity launchPage(String id) {
        logIn("10003");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationDetailsActivity.class);
        // These are the extras the home lists pass: activityType "1" and the provider's id as
        // searchId.
        intent.putExtra("activityType", "1");
        intent.putExtra("searchId", id);
        return device.launch(InformationDetailsActivity.class, intent);
    }

    private Activity openPage(String id) {
        Activity page = launchPage(id);
        // A filled video count means the page's details have arrived; the extra 500 ms lets the
        // tabs finish binding.
        assertTrue(waitFor(() -> !text(page, R.id.tvVideoNum).isEmpty()));
        device.pass(Duration.ofMillis(500));
        return page;
    }
}
