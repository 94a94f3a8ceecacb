/*
 * Exercises the venue picker that a booking opens with an AMap keyword (GaoDeKW), listing cafés in
 * the user's city. One test narrows the list to a district's street area, searches by name and
 * opens a venue's page, then passes the chosen venue back through each screen's result. Others
 * sort by rating and by cost per head, fall back from a city that is not open, and check that a
 * search with no hits empties the list. Rows are read through the base class's rows and cell
 * helpers, and waitFor covers the asynchronous loads.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mellafen.android.entity.BusinessListData;
import com.mellafen.android.ui.abouthair.AddressDetailsActivity;
import com.mellafen.android.ui.abouthair.AddressSearchActivity;
import com.mellafen.android.ui.abouthair.GoToAddressActivity;
import com.mellafen.android.util.CommomDialog;

import io.rong.callkit.newface.utils.AppSPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Picking a venue of the category's kind in the user's city, by district or by name, and its detail. */
public class VenueTest extends BookingTestCase {

    @Test
    public void venueIsPickedByDistrictAndSearchAndComesBackWithItsPosition() {
        logIn("10003");
        GoToAddressActivity venues = openVenues();
        RecyclerView rv = venues.findViewById(R.id.recycler_view);
        // The wait also needs the third row's name, so the rows are bound and not only counted
        // before they are read.
        assertTrue(waitFor(() -> rows(rv) == 3 && name(rv, 2) != null));
        assertEquals("北京市", ((TextView) venues.findViewById(R.id.address_title_right_text)).getText().toString());
        assertEquals("东华门咖啡馆", name(rv, 0)); // cafés of Beijing, nearest the centre first
        assertEquals("三里屯猫咖啡", name(rv, 1));
        assertEquals("望京小院咖啡", name(rv, 2));

        // a district's area: the list keeps to it
        tap(venues, R.id.trading_btn_layout);
        // The district filter opens as a popup window, so its views are found in the latest
        // popup's content rather than in the activity.
        View popup = latestPopup();
        RecyclerView left = popup.findViewById(R.id.trading_left_recyclerview);
        RecyclerView right = popup.findViewById(R.id.trading_right_recyclerview);
        // There are two districts on the left; the right list holds street areas, and its row 1 is
        // the one tapped next.
        assertEquals(2, rows(left));
        assertEquals("朝阳区", cell(left, 0, R.id.trading_left_name));
        assertEquals("望京街道", cell(right, 1, R.id.trading_right_name));
        tap(right.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.trading_right_view));
        // Narrowed to the chosen street area, the list drops from three rows to two.
        assertTrue(waitFor(() -> rows(rv) == 2 && name(rv, 1) != null));
        assertEquals("望京街道", ((TextView) venues.findViewById(R.id.trading_all_name)).getText().toString());
        assertEquals("三里屯猫咖啡", name(rv, 0));

        // a search by name within it, and the venue's page
        tap(venues, R.id.address_title_search);
        AddressSearchActivity search = (AddressSearchActivity) device.follow();
        ((EditText) search.findViewById(R.id.search_ediit)).setText("望京");
        RecyclerView found = search.findViewById(R.id.recycler_view);
        // Waiting for the holder at position 0 as well as the count means its cell can be read
        // right after.
        assertTrue(waitFor(() -> rows(found) == 1 && found.findViewHolderForAdapterPosition(0) != null));
        assertEquals("望京小院咖啡", cell(found, 0, R.id.search_name));
        tap(found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.search_view));
        AddressDetailsActivity details = (AddressDetailsActivity) device.follow();
        assertEquals("望京小院咖啡", ((TextView) details.findViewById(R.id.address_details_name)).getText().toString());
        assertEquals("评分：4.2", ((TextView) details.findViewById(R.id.address_details_rating)).getText().toString());
        assertEquals("人均：￥45", ((TextView) details.findViewById(R.id.address_details_cast)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.address_phone_null).getVisibility()); // no phone

        tap(details, R.id.address_btn_submit);
        // Each finished screen's result is handed back by hand, innermost first: details to
        // search, then search to the venue list.
        returnResult(details, search);
        returnResult(search, venues);
        assertTrue(venues.isFinishing());
        Intent picked = shadowOf(venues).getResultIntent();
        assertEquals(1, shadowOf(venues).getResultCode());
        assertEquals("望京小院咖啡", ((BusinessListData) picked.getSerializableExtra("info")).getName());
        // The address extra joins three parts with '||': the city code, the same 110100 passed as
        // adcode elsewhere in this file, followed by two coordinates.
        assertEquals("110100||116.477300||39.997100", picked.getStringExtra("address"));
    }

    @Test
    public void sortingByScoreOrCostPutsTheHighestFirst() {
        logIn("10003");
        GoToAddressActivity venues = openVenues();
        RecyclerView rv = venues.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> rows(rv) == 3 && name(rv, 2) != null));

        // Each sort choice sits in a popup opened anew from the sort button, so the button is
        // tapped before every choice.
        tap(venues, R.id.sort_btn_layout);
        tap(latestPopup().findViewById(R.id.highest_score));
        // With the highest rating first, the 4.6 venue leads and the 4.4 one follows, as the
        // assertion's message lists.
        assertTrue("4.6, 4.4, 4.2", waitFor(() -> "三里屯猫咖啡".equals(name(rv, 0)) && "东华门咖啡馆".equals(name(rv, 1))));
        tap(venues, R.id.sort_btn_layout);
        tap(latestPopup().findViewById(R.id.per_capita_highest));
        // Only the second and third rows are checked for the cost order, the ￥45 and ￥40 venues.
        assertTrue("￥58, ￥45, ￥40", waitFor(() -> "望京小院咖啡".equals(name(rv, 1)) && "东华门咖啡馆".equals(name(rv, 2))));
    }

    @Test
    public void cityNotOpenFallsBackToTheFirstOpenCityWithAPrompt() {
        logIn("10003");
        // Stores a city that is not among the open cities before the list opens, so the list must
        // load the first open city instead.
        AppSPUtils.put(RuntimeEnvironment.getApplication(), "CITY_NAME", "杭州市");
        GoToAddressActivity venues = openVenues();
        RecyclerView rv = venues.findViewById(R.id.recycler_view);

        assertTrue(waitFor(() -> rows(rv) == 3));
        assertEquals("北京市", ((TextView) venues.findViewById(R.id.address_title_right_text)).getText().toString());
        // The prompt is the CommomDialog still showing among every dialog shown; get() fails the
        // test if there is none.
        android.app.Dialog prompt = ShadowDialog.getShownDialogs().stream()
            .filter(d -> d instanceof CommomDialog && d.isShowing()).findFirst().get();
        assertEquals("当前城市未开通，平台将采用帮约模式，VIP专属经纪人帮您寻找模特艺人",
            ((TextView) prompt.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void searchWithoutHitsShowsNothing() {
        logIn("10003");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressSearchActivity.class)
            .putExtra("loaction", "116.443108,39.921470").putExtra("adcode", "110100");
        AddressSearchActivity search = device.launch(AddressSearchActivity.class, intent);
        RecyclerView found = search.findViewById(R.id.recycler_view);
        ((EditText) search.findViewById(R.id.search_ediit)).setText("望京");
        // A hit for the first term must appear first, so the empty list that follows proves the
        // old hit was removed and not merely never shown.
        assertTrue(waitFor(() -> rows(found) == 1));
        ((EditText) search.findViewById(R.id.search_ediit)).setText("游泳馆");

        assertTrue("the hit of 望京 is gone", waitFor(() -> rows(found) == 0));
    }

    /** The venue list as the booking page opens it for the category 街拍 (AMap kind 咖啡厅). */
    private GoToAddressActivity openVenues() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoToAddressActivity.class).putExtra("GaoDeKW", "咖啡厅");
        return device.launch(GoToAddressActivity.class, intent);
    }

    private static View latestPopup() {
        // Takes the content of the most recent popup window the app showed, which is where both
        // the filter and the sort menus appear.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String name(RecyclerView rv, int position) {
        // Reads a row's venue name through the shared cell helper. A null result means the row is
        // not yet bound, which the waits above test for.
        return cell(rv, position, R.id.business_item_name);
    }

}
