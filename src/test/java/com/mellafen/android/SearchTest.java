/*
 * Drives the search screen reached from the home screen's search bar. A search enters a number in
 * etSearch and fires the keyboard's search action. Results, the follow button and the fan count
 * come from the test server, and a successful search is stored in AppSPUtils' history. The next
 * visit lists that history, and its entries can be deleted one by one or all at once. Numbers that
 * are not eight digits are refused, unknown numbers show the empty page, and a guest who tries to
 * follow is told to log in.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.mellafen.android.ui.personalcenter.VideoViewPagerShowActivity;
import com.mellafen.android.ui.search.SearchServiceActivity;

import io.rong.callkit.newface.utils.AppSPUtils;

import org.junit.Test;

/** Search a provider by her 8-digit number, follow her, keep the history, play her videos. */
public class SearchTest extends ProviderTestCase {

    @Test
    public void searchFindsTheProviderFollowsHerKeepsTheHistoryAndPlaysHerVideos() {
        logIn("10003");
        Activity search = openSearch();
        // This eight-digit number belongs to account 10001, as the follow check below shows.
        search(search, "00010001");
        RecyclerView videos = search.findViewById(R.id.rvSearchResult);
        // Two rows means the provider's approved videos loaded, and by then the number is saved to
        // history.
        assertTrue("the result shows with her approved videos", waitFor(() -> rows(videos) == 2));
        assertEquals(View.VISIBLE, search.findViewById(R.id.llSearchResult).getVisibility());
        assertEquals("小雨", text(search, R.id.tvName));
        assertEquals("UID： 00010001", text(search, R.id.tvSearchId));
        assertEquals("粉丝：0", text(search, R.id.tvFansNum));
        assertEquals("00010001", AppSPUtils.getSearchHostory(search));

        tap(search, R.id.tvCollect);
        // Following changes the button text and raises the fan count from 0 to 1, and the server
        // records the 10003 to 10001 follow.
        assertTrue(waitFor(() -> "已关注".equals(text(search, R.id.tvCollect))));
        assertEquals("粉丝：1", text(search, R.id.tvFansNum));
        synchronized (server.state()) {
            assertNotNull(server.state().follow("10003", "10001"));
        }

        tapRow(videos, 0);
        Activity player = device.follow();
        assertEquals(VideoViewPagerShowActivity.class, player.getClass());
        // Opening row 0 starts the pager at the first of two videos.
        assertEquals("1/2", text(player, R.id.indicator));

        // the next visit lists the number searched; a tap on it searches again
        player.finish();
        // Cancelling returns to the home screen, so openSearch creates a fresh search screen that
        // reads the history again.
        tap(search, R.id.tvCancel);
        Activity again = openSearch();
        RecyclerView history = again.findViewById(R.id.rvSearchHostory);
        assertEquals(View.VISIBLE, again.findViewById(R.id.llSearchHostory).getVisibility());
        assertEquals(1, rows(history));
        tapRow(history, 0);
        assertTrue(waitFor(() -> "小雨".equals(text(again, R.id.tvName))));
        assertEquals("已关注", text(again, R.id.tvCollect));
    }

    @Test
    public void aNumberNotOfEightDigitsIsNotSent() {
        // No login here, so the search runs as a guest.
        Activity search = openSearch();
        search(search, "1001");
        assertTrue(toasted("新脸孔模特编号为8位"));
        assertEquals(View.GONE, search.findViewById(R.id.llSearchResult).getVisibility());
    }

    @Test
    public void anUnknownNumberShowsNothingFound() {
        Activity search = openSearch();
        search(search, "00010003"); // a user, not a provider
        // Both the empty page and the not-found toast appear, while the result panel stays hidden.
        assertTrue(waitFor(() -> search.findViewById(R.id.llEmpty).getVisibility() == View.VISIBLE));
        assertTrue(toasted("模特编号不存在"));
        assertEquals(View.GONE, search.findViewById(R.id.llSearchResult).getVisibility());
    }

    @Test
    public void historyEntriesAreDeletedOneByOneOrAllAtOnce() {
        // History is stored as one pipe-separated string, so seeding it directly gives two entries
        // without searching.
        AppSPUtils.put(org.robolectric.RuntimeEnvironment.getApplication(), "SEARCH_HOSTORY", "00010001|00010002");
        Activity search = openSearch();
        RecyclerView history = search.findViewById(R.id.rvSearchHostory);
        assertEquals(2, rows(history));
        // Deleting row 0 rewrites the stored string to the one remaining entry. The clear button
        // then empties it to an empty string and hides the history section.
        tap(history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDelete));
        assertEquals(1, rows(history));
        assertEquals("00010002", AppSPUtils.getSearchHostory(search));

        tap(search, R.id.tvDrawableDeleteHostory);
        assertTrue(toasted("成功清除搜索历史"));
        assertEquals("", AppSPUtils.getSearchHostory(search));
        assertEquals(View.GONE, search.findViewById(R.id.llSearchHostory).getVisibility());
    }

    @Test
    public void aGuestIsSentToLoginWhenFollowing() {
        Activity search = openSearch();
        // A guest can still search and see the result; only following needs a login, and the
        // button keeps its unfollowed text.
        search(search, "00010002");
        assertTrue(waitFor(() -> "Lily".equals(text(search, R.id.tvName))));
        tap(search, R.id.tvCollect);
        assertTrue(toasted("请先登录"));
        assertEquals("关注", text(search, R.id.tvCollect));
    }

    /** The search screen, from the home screen's search bar. */
    private Activity openSearch() {
        Activity home = openHome();
        tap(home, R.id.search_view);
        Activity search = device.follow();
        assertEquals(SearchServiceActivity.class, search.getClass());
        return search;
    }

    /** Types the number and presses the keyboard's search key. */
    private void search(Activity screen, String number) {
        EditText field = screen.findViewById(R.id.etSearch);
        field.setText(number);
        // IME_ACTION_SEARCH triggers the field's editor-action handling as the keyboard's search
        // key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
