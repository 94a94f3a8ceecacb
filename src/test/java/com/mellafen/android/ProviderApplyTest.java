/*
 * Walks a user through applying as a model against the test server: the apply page's banner and
 * agreement check, the intro video screen, and the basic information form that sends the
 * application. Videos come from ShadowVideoFile.add, whose bytes the server stores as they are, so
 * the stored data equals "video:" plus the given name. pickVideo answers the record screen's
 * gallery request with a registered content Uri; it is static so other tests can use it.
 * signWithPrompt fills the signature through its own screen and hands it back.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.mellafen.android.ui.MainActivity;
import com.mellafen.android.ui.applyservice.BasicInformationActivity;
import com.mellafen.android.ui.applyservice.TCVideoRecordActivity;
import com.mellafen.android.ui.applyservice.VideoIntroductionActivity;
import com.mellafen.android.ui.beservice.ApplyServiceActivity;
import com.mellafen.android.ui.personalcenter.InforDetailsActivity;
import com.mellafen.android.ui.personalcenter.SignNameActivity;

import io.rong.callkit.newface.utils.AppSPUtils;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** A user applies to become a model (apply page, intro video, basic information). */
@Config(shadows = ShadowVideoFile.class)
public class ProviderApplyTest extends AccountTestCase {

    @Test
    public void applyPageShowsTheBannerAndNeedsTheAgreement() {
        logIn("10003");
        MainActivity home = device.launch(MainActivity.class);
        tap(home, R.id.apply_service_view);
        Activity apply = device.follow();
        assertEquals(ApplyServiceActivity.class, apply.getClass());
        // The banner titles arrive from the server; the indicator has one dot per banner page, two
        // here.
        assertTrue(device.until(() -> "向平台提交申请".equals(text(apply, R.id.tvTitle1)), Duration.ofSeconds(15)));
        assertEquals("技能品类认证", text(apply, R.id.tvTitle2));
        assertEquals(2, ((LinearLayout) apply.findViewById(R.id.indicatorContainer)).getChildCount());

        tap(apply, R.id.llProtocal); // the agreement unticked
        // With the agreement unticked, rl1 only toasts and starts nothing, so follow() returns
        // null.
        tap(apply, R.id.rl1);
        assertEquals("请勾选新脸孔模特协议即可认证新脸孔模特", ShadowToast.getTextOfLatestToast());
        assertEquals(null, device.follow());

        // A second tap ticks the agreement again, and rl1 then opens the intro video screen.
        tap(apply, R.id.llProtocal);
        tap(apply, R.id.rl1);
        assertEquals(VideoIntroductionActivity.class, device.follow().getClass());
    }

    @Test
    public void introVideoAndBasicInformationSendTheApplication() {
        logIn("10003");
        VideoIntroductionActivity intro = device.launch(VideoIntroductionActivity.class);
        ViewPager samples = intro.findViewById(R.id.view_pager);
        // The pager gets its adapter only once the sample videos have loaded.
        assertTrue("the sample videos show", device.until(() -> samples.getAdapter() != null, Duration.ofSeconds(15)));

        tap(intro, R.id.llRecordVideo);
        Activity record = device.follow();
        assertEquals(TCVideoRecordActivity.class, record.getClass());
        // 12 s lies inside the 6–30 s range that aVideoOfTheWrongLengthIsRefused sets explicitly.
        pickVideo(this, record, ShadowVideoFile.add("intro-12s", 12_000, Color.RED));

        // The upload and the add take time; peek waits for the next screen without consuming it,
        // so follow can take it.
        assertTrue("the video is uploaded and added", device.until(() -> shadowOf(RuntimeEnvironment.getApplication())
            .peekNextStartedActivity() != null, Duration.ofSeconds(15)));
        Activity basic = device.follow();
        assertEquals(BasicInformationActivity.class, basic.getClass());
        type(basic, R.id.basic_ingor_username, "阿杰模特");
        type(basic, R.id.basic_ingor_weight, "70");
        type(basic, R.id.basic_ingor_stature, "178");
        tap(basic, R.id.basic_ingor_age);
        // The date picker returns 1990-01-01, and the age field shows the whole years between that
        // date and today, computed the same way as Period.getYears.
        tap(findText(basic.findViewById(android.R.id.content), "确定")); // the picker opens on 1990-01-01
        assertEquals(String.valueOf(Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears()),
            text(basic, R.id.basic_ingor_age));
        // Row 1 of the three suggestions loaded on the signature screen.
        signWithPrompt(basic, 1, "镜头前的我最自信");

        tap(basic, R.id.right_btn);
        // The save uploads and sends the application, so the wait is longer here.
        assertTrue("the details page opens after the application", device.until(() ->
            shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, Duration.ofSeconds(20)));
        assertEquals("模特申请已提交", ShadowToast.getTextOfLatestToast());
        // The details page is taken off the queue here rather than followed.
        assertEquals(InforDetailsActivity.class.getName(),
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        synchronized (server.state()) {
            State.User u = server.state().users.get("10003");
            // After applying, the user has a server record with status "1", the chosen signature,
            // nickname and birthday, a head portrait stored as image media, and exactly the one
            // uploaded video.
            assertNotNull("10003 applied", u.server);
            assertEquals("1", u.server.server_status);
            assertEquals("镜头前的我最自信", u.server.server_sign);
            assertEquals("阿杰模特", u.nickname);
            assertEquals("1990-01-01", u.birthday);
            assertEquals("image", server.state().media.get(u.headportrait).kind);
            assertEquals(1, u.server.videos.size());
            assertEquals("video:intro-12s", new String(server.state().media.get(u.server.videos.get(0)).data));
        }
        // The app also keeps the new user type "1" in its local preferences.
        assertEquals("1", AppSPUtils.getUserType(basic));
    }

    @Test
    public void aVideoOfTheWrongLengthIsRefused() {
        logIn("10003");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TCVideoRecordActivity.class);
        // Durations are in milliseconds: 6000 to 30000, so a 3 s video is below the minimum.
        intent.putExtra("record_config_min_duration", 6 * 1000);
        intent.putExtra("record_config_max_duration", 30 * 1000);
        Activity record = device.launch(TCVideoRecordActivity.class, intent);
        pickVideo(this, record, ShadowVideoFile.add("short-3s", 3_000, Color.BLUE));

        assertTrue(device.until(() -> "视频时长需在 6–30 秒之间".equals(ShadowToast.getTextOfLatestToast()),
            Duration.ofSeconds(15)));
        synchronized (server.state()) {
            // Any media owned by 10003 would mean the short video was uploaded anyway.
            for (State.Media m : server.state().media.values()) {
                assertTrue("nothing uploaded", !"10003".equals(m.owner));
            }
        }
    }

    // --- the user's side ---

    /** The gallery app returns this video to the picker the screen opened. */
    static void pickVideo(AccountTestCase user, Activity record, byte[] video) {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*").addCategory(Intent.CATEGORY_OPENABLE);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.gallery";
        info.activityInfo.name = "com.android.gallery.Picker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(gallery, info);
        user.tap(record, R.id.record_pick_video);
        // The record screen asked for a result; the same start is also queued on the application
        // and drained just below, so a later follow or peek doesn't pick it up.
        ShadowActivity.IntentForResult asked = shadowOf(record).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the gallery took it
        Uri uri = Uri.parse("content://media/external/video/media/7");
        // openInputStream on this Uri returns the video bytes; a ByteArrayInputStream can be read
        // only once, so each pick registers its own.
        shadowOf(record.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(video));
        // The chosen video is returned as the result's data Uri, as a gallery app would.
        shadowOf(record).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Opens the signature screen, taps a suggested signature, confirms, and hands the result back. */
    void signWithPrompt(Activity basic, int row, String expected) {
        tap(basic, R.id.fill_in_autograph);
        Activity sign = device.follow();
        assertEquals(SignNameActivity.class, sign.getClass());
        RecyclerView prompts = sign.findViewById(R.id.recycler_view);
        // Three suggestions are loaded before a row can be tapped.
        assertTrue(device.until(() -> prompts.getAdapter().getItemCount() == 3, Duration.ofSeconds(15)));
        // Scrolling binds the row first; findViewHolderForAdapterPosition returns null for a row
        // that is not laid out.
        prompts.scrollToPosition(row);
        device.pass(Duration.ofMillis(200));
        // Tapping a suggestion copies its text into the signature field.
        tap(prompts.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.money_item_view));
        assertEquals(expected, text(sign, R.id.basic_ingor_suggest));
        tap(sign, R.id.right_btn);
        // Hands the signature screen's result back, and the form then shows the same text.
        returnResult(sign, basic);
        assertEquals(expected, text(basic, R.id.basic_ingor_suggest));
    }

}
