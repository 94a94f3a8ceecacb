/*
 * Opens the profile screen with activityType "1" and a searchId while logged in as 10003. One test
 * waits for user 10002's data to load, checks the shown fields and that exactly two answers
 * appear, then follows a tap on the avatar into the picture viewer. The other opens an id the
 * server does not know and expects an error toast, with the title left at its default.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.mellafen.android.ui.personalcenter.InforDetailsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A user's profile, as the chat title and the order lists open it. */
public class UserProfileTest extends ProviderTestCase {

    @Test
    public void aUsersProfileShowsHisDataAndAnswers() {
        logIn("10003");
        Activity profile = open("10002");
        // Only the nickname is waited for; the field checks that follow read at once and rely on
        // the data having arrived with it.
        assertTrue(waitFor(() -> "Lily".equals(text(profile, R.id.tvNickname))));
        assertEquals("Lily", text(profile, R.id.title_name));
        assertEquals("北京", text(profile, R.id.tvAdderss));
        assertEquals("舞蹈老师", text(profile, R.id.tvPersonalIntroduce));
        assertEquals("172cm | 50kg", text(profile, R.id.tvStature));
        assertEquals(View.GONE, profile.findViewById(R.id.ivVipIdentification).getVisibility());
        // The answers get a wait of their own, for exactly two child rows.
        assertTrue(waitFor(() -> ((LinearLayout) profile.findViewById(R.id.questionContainer)).getChildCount() == 2));

        tap(profile, R.id.headImage);
        Activity picture = device.follow();
        assertEquals(com.SuperKotlin.pictureviewer.ImagePagerActivity.class, picture.getClass());
    }

    @Test
    public void anUnknownUserIsReported() {
        logIn("10003");
        Activity profile = open("99999");
        assertTrue(toasted("无效的用户ID"));
        assertEquals("个人信息", text(profile, R.id.title_name));
    }

    private Activity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InforDetailsActivity.class);
        intent.putExtra("activityType", "1");
        intent.putExtra("searchId", id);
        return device.launch(InforDetailsActivity.class, intent);
    }
}
