/*
 * Drives the provider-side question screens for provider 10002 against the in-process test server.
 * The path runs from the list of three platform questions, to the answer details screen where
 * option chips are toggled and confirmed, to edit-mode deletion, and finally to the public profile
 * that reflects what remains. Each step waits with device.until for the asynchronous round trip.
 * It then checks both the screen and the server's stored answers, which are read through answers()
 * while holding the server state's lock. The second test covers the refusal when every option is
 * left unticked.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellafen.android.ui.answer.AnswerDetailsActivity;
import com.mellafen.android.ui.answer.QuestionAnswerListActivity;
import com.mellafen.android.ui.personalcenter.InformationDetailsActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ProviderSideOps;

/** The provider answers the platform's questions and deletes answers. */
public class ProviderQuestionsTest extends AccountTestCase {

    @Test
    public void answerAQuestionThenDeleteAnAnswer() {
        logIn("10002");
        QuestionAnswerListActivity list = device.launch(QuestionAnswerListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv);
        // The list loads asynchronously, so the count is polled for up to 15 seconds before any
        // row is read. Row 0 already has an answer, so its button offers an edit, while row 2 has
        // none and offers to answer.
        assertTrue(device.until(() -> rv.getAdapter().getItemCount() == 3, Duration.ofSeconds(15)));
        assertEquals("时尚", cell(rv, 0, R.id.answer));
        assertEquals("修改", cell(rv, 0, R.id.tvBtn));
        assertEquals("回答", cell(rv, 2, R.id.tvBtn));

        tap(row(rv, 2).findViewById(R.id.tvBtn));
        Activity details = device.follow();
        assertEquals(AnswerDetailsActivity.class, details.getClass());
        assertTrue(device.until(() -> "你通常什么时间有空？".equals(
            ((TextView) details.findViewById(R.id.questionTitle)).getText().toString()), Duration.ofSeconds(15)));
        // Confirming before any chip has changed only toasts. Ticking two chips and confirming
        // then stores both as q3's answers on the server.
        tap(details, R.id.tvConfirm);
        assertEquals("没有修改", ShadowToast.getTextOfLatestToast());
        tap(chip(details, "周末"));
        tap(chip(details, "晚上"));
        tap(details, R.id.tvConfirm);
        assertTrue(device.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(15)));
        // The server's map is read under the same lock the server state is guarded by, so the
        // check does not race a request still being handled.
        synchronized (server.state()) {
            assertEquals(Arrays.asList("a8", "a9"), answers().get("q3"));
        }

        // back on the list: edit mode, tick the first answer, delete it
        details.onBackPressed();
        // Gives the back navigation time to return to the list before its edit button is tapped.
        device.pass(Duration.ofMillis(300));
        tap(list, R.id.right_btn);
        tap(list, R.id.delete);
        // Delete with nothing ticked only toasts. The tick circles appear once edit mode redraws
        // the rows, which the next wait covers.
        assertEquals("请至少选中一个", ShadowToast.getTextOfLatestToast());
        assertTrue("the rows show their ticks", device.until(() -> row(rv, 0) != null
            && row(rv, 0).findViewById(R.id.circleCheck).getVisibility() == View.VISIBLE, Duration.ofSeconds(15)));
        // Ticking row 0 and deleting clears q1's answer on the server. That row's button then
        // reverts to the answer label, q1 has no entry, and q2 keeps its single answer.
        tap(row(rv, 0).findViewById(R.id.circleCheck));
        tap(list, R.id.delete);
        assertTrue(device.until(() -> "问题删除成功".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(15)));
        assertTrue(device.until(() -> "回答".equals(cell(rv, 0, R.id.tvBtn)), Duration.ofSeconds(15)));
        synchronized (server.state()) {
            assertEquals(null, answers().get("q1"));
            assertEquals(Arrays.asList("a5"), answers().get("q2"));
        }

        // her page shows what she answers now
        logIn("10003");
        // A different account opens 10002's page by searchId. Its container should then hold two
        // answered questions, including the newly answered one, and not the question whose answer
        // was deleted.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationDetailsActivity.class)
            .putExtra("activityType", "1").putExtra("searchId", "10002");
        Activity page = device.launch(InformationDetailsActivity.class, intent);
        ViewGroup shown = page.findViewById(R.id.questionContainer);
        assertTrue(device.until(() -> shown.getChildCount() == 2, Duration.ofSeconds(15)));
        assertTrue(findText(shown, "周末、晚上") != null);
        assertTrue(findText(shown, "你擅长哪种拍摄风格？") == null);
    }

    @Test
    public void aRefusedAnswerKeepsTheQuestionOpen() {
        logIn("10002");
        QuestionAnswerListActivity list = device.launch(QuestionAnswerListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv);
        assertTrue(device.until(() -> rv.getAdapter().getItemCount() == 3, Duration.ofSeconds(15)));
        tap(row(rv, 0).findViewById(R.id.tvBtn));
        Activity details = device.follow();
        // This question already has an option ticked, so tapping that chip unticks it and leaves
        // none.
        assertTrue(device.until(() -> chip(details, "时尚") != null, Duration.ofSeconds(15)));

        // no answer left ticked: the server refuses it, and the screen stays for another choice
        tap(chip(details, "时尚"));
        tap(details, R.id.tvConfirm);
        // The server's refusal arrives as a toast. The details screen must not finish, and q1
        // keeps its stored answer a2.
        assertTrue(device.until(() -> "答案ids不能为空".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(15)));
        assertFalse(details.isFinishing());
        synchronized (server.state()) {
            assertEquals(Arrays.asList("a2"), answers().get("q1"));
        }
    }

    // --- the provider's side ---

    Map<String, java.util.List<String>> answers() {
        // Answers of provider 10002 keyed by question id, each a list of answer ids; callers hold
        // the server state lock while reading it.
        return ProviderSideOps.of(server.state()).answers.get("10002");
    }

    /** The answer option with this text. */
    static View chip(Activity details, String text) {
        // Searches only the answer container, so views with the same text elsewhere on the screen
        // are not matched. It returns null until the options have loaded, which the wait in the
        // second test relies on.
        return findText(details.findViewById(R.id.container), text);
    }

}
