/*
 * Each test logs a user in, opens a provider's or user's page with the same intent a list uses,
 * and opens the title bar's "more" dialog to block or report. Results are checked on two sides: on
 * the screen (toasts, alert messages, the result code) and in the server's blacklists and
 * complaints, which are read only while holding the state's lock. openPage waits for the real
 * title before returning. more waits in both emulated and real time so that the tap gets past the
 * app's fast-click guard.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mellafen.android.ui.personalcenter.InforDetailsActivity;
import com.mellafen.android.ui.personalcenter.InformationDetailsActivity;
import com.mellafen.android.ui.personalcenter.UserComplaintActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.ProviderOps;

/** Block or report a provider (from her page) or a user (from his profile). */
public class BlockReportTest extends ProviderTestCase {

    @Test
    public void blockingAProviderKeepsHerOnTheBlacklistAndHerPageSaysSo() throws InterruptedException {
        // User 10003 opens provider 10001's page, so 10001 is the one expected on 10003's
        // blacklist.
        logIn("10003");
        Activity page = openPage(InformationDetailsActivity.class, "10001");
        more(page);
        tap(onDialog(R.id.info_bleak_btn));
        assertTrue(toasted("加入黑名单成功"));
        synchronized (server.state()) {
            // Exactly one entry means the block was stored once, for this provider only.
            assertEquals(Collections.singletonList("10001"), ops().blacklists.get("10003"));
        }

        // A second visit takes the already-blocked path: an alert on opening, and a different
        // toast when blocking again.
        Activity again = openPage(InformationDetailsActivity.class, "10001");
        assertEquals("该用户已经被你拉黑", alertMessage());
        more(again);
        tap(onDialog(R.id.info_bleak_btn));
        assertTrue(toasted("已经将该用户拉入黑名单"));
    }

    @Test
    public void reportingAUserSendsTheReasonAndText() throws InterruptedException {
        logIn("10001");
        Activity profile = openPage(InforDetailsActivity.class, "10003");
        more(profile);
        tap(onDialog(R.id.complaint_btn));
        // The complaint dialog's button starts the report screen; follow takes that started
        // activity.
        Activity report = device.follow();
        assertEquals(UserComplaintActivity.class, report.getClass());

        // Submitting before any reason is chosen must stop at the toast; the last test checks that
        // nothing reaches the server in a similar case.
        tap(report, R.id.submit);
        assertTrue(toasted("请选择举报原因"));

        RadioGroup reasons = report.findViewById(R.id.complaint_reasons);
        String reason = ((RadioButton) reasons.getChildAt(1)).getText().toString();
        reasons.getChildAt(1).performClick(); // a radio button has no click listener of its own
        assertTrue(((RadioButton) reasons.getChildAt(1)).isChecked());
        type(report, R.id.complaint_content, "约好的时间没来");
        // The counter reads typed length over limit: the content has 7 characters and the limit is
        // 240.
        assertEquals("7/240", text(report, R.id.complaint_len));
        tap(report, R.id.submit);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.complaint_done), alertMessage());
        tap(alert().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(report.isFinishing());
        // The report screen closes with RESULT_OK, which is what its caller gets back.
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        synchronized (server.state()) {
            ProviderOps.Complaint c = ops().complaints.get(0);
            // The stored fields are compared in this order: sender, type, target, the chosen
            // button's own text, and the typed content.
            assertEquals(Arrays.asList("10001", "1", "10003", reason, "约好的时间没来"),
                Arrays.asList(c.user_id, c.type, c.target, c.reason, c.content));
        }
    }

    @Test
    public void blockingAUserFromHisProfile() throws InterruptedException {
        logIn("10001");
        Activity profile = openPage(InforDetailsActivity.class, "10003");
        more(profile);
        tap(onDialog(R.id.info_bleak_btn));
        assertTrue(toasted("加入黑名单成功"));
        synchronized (server.state()) {
            assertEquals(Collections.singletonList("10003"), ops().blacklists.get("10001"));
        }
    }

    @Test
    public void aStaleLoginClosesTheReportWithoutSending() throws InterruptedException {
        logIn("10001");
        Activity profile = openPage(InforDetailsActivity.class, "10003");
        more(profile);
        tap(onDialog(R.id.complaint_btn));
        Activity report = device.follow();
        synchronized (server.state()) {
            server.state().sessions.clear(); // the server ended the session
        }
        ((RadioGroup) report.findViewById(R.id.complaint_reasons)).getChildAt(0).performClick();
        tap(report, R.id.submit);
        // Clearing every session makes the token stored by logIn stale, so submitting ends in the
        // expired-login toast instead of a complaint.
        assertTrue(toasted("登陆已过期，请重新登陆"));
        assertTrue(report.isFinishing());
        synchronized (server.state()) {
            assertTrue(ops().complaints.isEmpty());
        }
    }

    /** The page of a provider (InformationDetailsActivity) or user (InforDetailsActivity) as a list opens it. */
    private Activity openPage(Class<? extends Activity> screen, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // activityType and searchId are the extras the page reads; searchId is whose page it
        // shows.
        intent.putExtra("activityType", "1");
        intent.putExtra("searchId", id);
        Activity page = device.launch(screen, intent);
        // The title starts as the placeholder and changes once the profile has loaded, so this
        // waits for the load.
        assertTrue(waitFor(() -> !text(page, R.id.title_name).equals("个人信息")));
        // The extra 500 ms lets anything posted after the load settle before the menu is used.
        device.pass(Duration.ofMillis(500));
        return page;
    }

    /** The title bar's "more" item. */
    private void more(Activity page) throws InterruptedException {
        // Emulated time is moved on for queued work, while the real sleep below satisfies the
        // guard, which measures wall-clock time.
        device.pass(Duration.ofMillis(600));
        Thread.sleep(600); // the app's fast-click guard counts real time
        // clickMenuItem returns false when no item with this id handled the click, so the assert
        // catches a menu that is missing.
        assertTrue(shadowOf(page).clickMenuItem(R.id.more));
        device.pass(Duration.ofMillis(200));
    }
}
