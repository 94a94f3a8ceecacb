/*
 * Drives the service-category screens against the test server. The category list loads its groups
 * into tabs and rows, and tapping a category row opens that category's details screen. The list's
 * footer opens a request form, and the confirmed text is stored on the server as feedback from the
 * logged-in user. The second case checks that input made only of spaces is refused on the phone
 * with a length toast and never reaches the server.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.mellafen.android.ui.abouthair.TypeDetailsActivity;
import com.mellafen.android.ui.allcategory.AllCategoryActivity;
import com.mellafen.android.ui.allcategory.CategoryApplyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** All service categories by group, a category opens its booking page, and asking for a missing one. */
public class CategoryTest extends BookingTestCase {

    @Test
    public void categoriesShowByGroupAndAMissingOneCanBeAskedFor() {
        logIn("10003");
        // The screen is launched directly, with no navigation before it.
        AllCategoryActivity all = device.launch(AllCategoryActivity.class); // as ChannelJump user_skip_receipt opens it
        RecyclerView rv = all.findViewById(R.id.rv);
        TabLayout tabs = all.findViewById(R.id.tabLayout);
        // The tabs and the rows both load asynchronously from the server, so every later check
        // waits until three tabs exist and the row at position 2 is bound.
        assertTrue(waitFor(() -> tabs.getTabCount() == 3 && rv.findViewHolderForAdapterPosition(2) != null));
        assertEquals("约拍", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tvTab)).getText().toString());
        // The count is 3 group headers + 4 categories + 1 footer = 8, which puts the footer at
        // position 7, the row tapped below.
        assertEquals(8, rows(rv)); // 3 groups, 4 categories, the footer
        assertEquals("一对一视频", childName(rv, 1));
        assertEquals("街拍", childName(rv, 3));

        tapRow(rv, 3);
        // follow returns the activity that the tap started.
        Activity details = device.follow();
        assertEquals(TypeDetailsActivity.class, details.getClass());
        assertEquals("街拍", ((TextView) details.findViewById(R.id.type_details_title)).getText().toString());
        // Finishing the details screen brings the list back to the front for the footer tap.
        details.finish();

        tap(rv.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.llApplyCategory));
        Activity apply = device.follow();
        assertEquals(CategoryApplyActivity.class, apply.getClass());
        ((EditText) apply.findViewById(R.id.applyContent)).setText("  陪练羽毛球 ");
        tap(apply, R.id.tvConfirm);
        // Submission is asynchronous, and the form finishes only after the server accepts it.
        assertTrue(waitFor(apply::isFinishing));
        assertEquals("提交成功，感谢您的反馈!", ShadowToast.getTextOfLatestToast());
        // The server's state is shared with the thread that serves requests, so it is read under
        // its lock.
        synchronized (server.state()) {
            assertEquals(1, booking().feedback.size());
            assertEquals("陪练羽毛球", booking().feedback.get(0).content);
            assertEquals("10003", booking().feedback.get(0).user_id);
        }
    }

    @Test
    public void emptyRequestIsNotSent() {
        logIn("10003");
        CategoryApplyActivity apply = device.launch(CategoryApplyActivity.class);
        ((EditText) apply.findViewById(R.id.applyContent)).setText("   ");
        tap(apply, R.id.tvConfirm);

        assertEquals("字符长度1-240之间", ShadowToast.getTextOfLatestToast());
        assertFalse(apply.isFinishing());
        // One second passes so that a request, if one had been sent, would have reached the server
        // before the feedback list is checked.
        device.pass(java.time.Duration.ofSeconds(1));
        synchronized (server.state()) {
            assertTrue(booking().feedback.isEmpty());
        }
    }

    /**
     * This only works for a row that is currently bound; for a row that is not bound,
     * findViewHolderForAdapterPosition returns null and the call throws.
     */
    private static String childName(RecyclerView rv, int position) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvChild)).getText().toString();
    }
}
