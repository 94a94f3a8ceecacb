/*
 * Builds the intent that a tapped recommendation-channel system message produces through
 * ChannelJump, checks that it targets RecommendActivity, and launches that screen against the test
 * server. The admin channel lists two providers whose card opens that provider's profile. The date
 * channel lists that day's providers, and a day without any shows the no-more-data toast and an
 * empty list.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.mellafen.android.ui.imchat.RecommendActivity;
import com.mellafen.android.ui.personalcenter.InformationDetailsActivity;
import com.mellafen.android.util.ChannelJump;

import org.junit.Test;

/** The admin's and a day's recommended providers, as a system message's channel opens them. */
public class RecommendTest extends ProviderTestCase {

    @Test
    public void theAdminsRecommendationsOpenTheProvidersPage() {
        logIn("10003");
        // The admin channel is given an empty date string.
        Activity list = open("admin_recommend_waiter", "");
        RecyclerView rv = list.findViewById(R.id.rv);
        // Rows are counted from the adapter, but their views exist only after layout, so the wait
        // also requires a holder at position 0.
        assertTrue(waitFor(() -> rows(rv) == 2 && rv.findViewHolderForAdapterPosition(0) != null));
        assertEquals("Lily", text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.recommend_name));
        assertEquals("推荐理由:舞蹈功底扎实", text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.recommend_reason));
        // Scrolling creates row 1's holder before its text is read.
        rv.scrollToPosition(1);
        assertTrue(waitFor(() -> rv.findViewHolderForAdapterPosition(1) != null));
        assertEquals("168cm·48kg", text(rv.findViewHolderForAdapterPosition(1).itemView, R.id.kuanggao));

        tap(rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.recommend_view));
        Activity page = device.follow();
        assertEquals(InformationDetailsActivity.class, page.getClass());
        // The card's view opens the profile with that provider's id as searchId.
        assertEquals("10001", page.getIntent().getStringExtra("searchId"));
    }

    @Test
    public void aDaysRecommendationsListThatDaysProviders() {
        logIn("10003");
        // A full date and time is passed here, and the listed providers differ from the admin
        // list.
        Activity list = open("date_recommend_waiter", "2026-12-17 09:00:00");
        RecyclerView rv = list.findViewById(R.id.rv);
        assertTrue(waitFor(() -> rows(rv) == 2 && rv.findViewHolderForAdapterPosition(0) != null));
        assertEquals("小鹿", text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.recommend_name));
        assertEquals("163cm·45kg", text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.kuanggao));
        rv.scrollToPosition(1);
        assertTrue(waitFor(() -> rv.findViewHolderForAdapterPosition(1) != null));
        assertEquals("娜娜", text(rv.findViewHolderForAdapterPosition(1).itemView, R.id.recommend_name));
    }

    @Test
    public void aDayWithoutRecommendationsSaysThereIsNoMore() {
        logIn("10003");
        Activity list = open("date_recommend_waiter", "2026-12-01 09:00:00");
        assertTrue(toasted("没有更多数据"));
        assertEquals(0, rows(list.findViewById(R.id.rv)));
    }

    /** The screen a tapped system message of this channel opens (util/ChannelJump). */
    private Activity open(String channel, String date) {
        // The component check fails the test at this point if the channel maps to another screen,
        // rather than launching the wrong one.
        Intent intent = new Intent(ChannelJump.getInstance().init(channel, "", date));
        assertEquals(RecommendActivity.class.getName(), intent.getComponent().getClassName());
        return device.launch(RecommendActivity.class, intent);
    }
}
