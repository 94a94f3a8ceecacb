/*
 * Covers the provider's own profile screens against the test server: applying for a skill
 * category, editing nickname, weight and signature in the basic information form, a nickname
 * clash, and the "my data" page with its video list, a new video and a new cover frame. Video
 * picks reuse ProviderApplyTest.pickVideo and need ShadowVideoFile, set on each test that uses it.
 * openProfile first copies the user's server profile into the app's saved preferences, so the
 * form, opened with type 0, starts from those values, as at login.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellafen.android.ui.abouthair.ProvideModInfoActivity;
import com.mellafen.android.ui.applyservice.BasicInformationActivity;
import com.mellafen.android.ui.applyservice.SelectVideoHeadImageActivity;
import com.mellafen.android.ui.applyservice.TCVideoRecordActivity;
import com.mellafen.android.ui.beservice.ApplyServiceActivity;
import com.mellafen.android.ui.beservice.ApplySkillCategoryActivity;
import com.mellafen.android.ui.personalcenter.SignNameActivity;

import io.rong.callkit.newface.utils.AppSPUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.ProviderSideOps;
import server.State;

/** Apply for a skill category; edit my profile and signature; the provider's "my data" page. */
public class ProviderProfileTest extends AccountTestCase {

    @Test
    public void applyForASkillCategory() {
        logIn("10003");
        Activity apply = device.launch(ApplyServiceActivity.class);
        tap(apply, R.id.rl2);
        Activity skill = device.follow();
        assertEquals(ApplySkillCategoryActivity.class, skill.getClass());
        RecyclerView categories = skill.findViewById(R.id.category_list);
        RecyclerView levels = skill.findViewById(R.id.level_list);
        // Four categories must load before a selection can be made.
        assertTrue(device.until(() -> categories.getAdapter().getItemCount() == 4, Duration.ofSeconds(15)));

        // Submitting with nothing selected is stopped by a toast.
        tap(skill, R.id.submit);
        assertEquals("请选择认证品类", ShadowToast.getTextOfLatestToast());

        tap(row(categories, 1)); // 街拍
        tap(row(levels, 2)); // 精通
        ((TextView) skill.findViewById(R.id.skill_describe)).setText("两年街拍经验");
        tap(skill, R.id.submit);
        // The screen finishes once the server accepts the application.
        assertTrue(device.until(skill::isFinishing, Duration.ofSeconds(15)));
        assertEquals("技能认证已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        synchronized (server.state()) {
            String[] a = ProviderSideOps.of(server.state()).skillApplications.get(0);
            // Stored as user, category, level and description; category row 1 is sent as "2".
            assertEquals("10003|2|精通|两年街拍经验", String.join("|", a));
        }
    }

    @Test
    public void editMyProfileAndSignature() {
        Activity basic = openProfile("10003");
        assertEquals("阿杰", text(basic, R.id.basic_ingor_username));
        type(basic, R.id.basic_ingor_username, "阿杰Jay");
        type(basic, R.id.basic_ingor_weight, "72");

        tap(basic, R.id.fill_in_autograph);
        Activity sign = device.follow();
        assertEquals(SignNameActivity.class, sign.getClass());
        RecyclerView prompts = sign.findViewById(R.id.recycler_view);
        assertTrue(device.until(() -> prompts.getAdapter().getItemCount() == 2, Duration.ofSeconds(15))); // user prompts
        // The signature screen opens on the current signature, the "USER_SIGN" value openProfile
        // saved.
        assertEquals("喜欢旅行和摄影", text(sign, R.id.basic_ingor_suggest));
        type(sign, R.id.basic_ingor_suggest, "喜欢篮球");
        tap(sign, R.id.right_btn);
        returnResult(sign, basic);

        tap(basic, R.id.right_btn);
        assertTrue(device.until(basic::isFinishing, Duration.ofSeconds(15)));
        assertEquals("信息修改成功", ShadowToast.getTextOfLatestToast());
        // The new nickname is also saved in local preferences, besides being sent to the server.
        assertEquals("阿杰Jay", AppSPUtils.getNickName(basic));
        synchronized (server.state()) {
            State.User u = server.state().users.get("10003");
            assertEquals("阿杰Jay", u.nickname);
            assertEquals("72", u.weight);
            assertEquals("喜欢篮球", u.user_sign);
            // The birthday is sent back unchanged from the saved profile.
            assertEquals("1992-08-20", u.birthday);
        }
    }

    @Test
    public void aNicknameInUseIsRefused() {
        Activity basic = openProfile("10003");
        type(basic, R.id.basic_ingor_username, "Lily");
        tap(basic, R.id.right_btn);
        // The server refuses a nickname another user holds; the form stays open and the stored
        // nickname keeps its old value.
        assertTrue(device.until(() -> "用户昵称已存在".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(15)));
        assertTrue(!basic.isFinishing());
        synchronized (server.state()) {
            assertEquals("阿杰", server.state().users.get("10003").nickname);
        }
    }

    @Test
    @Config(shadows = ShadowVideoFile.class)
    public void myDataPageShowsVideosAndAnswersAndAddsAVideo() {
        logIn("10002");
        Activity page = device.launch(ProvideModInfoActivity.class);
        RecyclerView videos = page.findViewById(R.id.recycler_view);
        ViewGroup answers = page.findViewById(R.id.questionContainer);
        assertTrue(device.until(() -> videos.getAdapter().getItemCount() == 2 && answers.getChildCount() == 1,
            Duration.ofSeconds(15))); // the add entry and her video; her first answer
        assertEquals("你擅长哪种拍摄风格？", ((TextView) answers.getChildAt(0).findViewById(R.id.question)).getText().toString());

        tap(row(videos, 0).findViewById(R.id.filter_view)); // the add entry
        Activity record = device.follow();
        assertEquals(TCVideoRecordActivity.class, record.getClass());
        // A 20 s video, picked the same way the apply flow does it.
        ProviderApplyTest.pickVideo(this, record, ShadowVideoFile.add("dance-20s", 20_000, 0xFF00FF00));
        assertTrue(device.until(record::isFinishing, Duration.ofSeconds(15)));
        assertEquals("添加视频成功", ShadowToast.getTextOfLatestToast());
        synchronized (server.state()) {
            java.util.List<String> mine = server.state().users.get("10002").server.videos;
            assertEquals(2, mine.size());
            // The new video is appended after her existing one.
            assertEquals("video:dance-20s", new String(server.state().media.get(mine.get(1)).data));
        }
    }

    @Test
    @Config(shadows = ShadowVideoFile.class)
    public void myDataReplacesTheCoverFrameOfHerIntroVideo() {
        synchronized (server.state()) { // her intro video as she recorded it
            // Her intro video's media becomes real video bytes, so the cover screen can draw
            // frames from it.
            server.state().media.get("v2001").data = ShadowVideoFile.add("intro-10s", 10_000, 0xFF3366CC);
        }
        logIn("10002");
        Activity page = device.launch(ProvideModInfoActivity.class);
        RecyclerView videos = page.findViewById(R.id.recycler_view);
        assertTrue(device.until(() -> videos.getAdapter().getItemCount() == 2, Duration.ofSeconds(15)));

        tap(page, R.id.replace_cover_head);
        Activity select = device.follow();
        assertEquals(SelectVideoHeadImageActivity.class, select.getClass());
        RecyclerView frames = select.findViewById(R.id.recycler_views);
        assertTrue("the video's frames show", device.until(() -> frames.getAdapter().getItemCount() > 0,
            Duration.ofSeconds(15)));
        // Picks the first frame as the new cover.
        tap(row(frames, 0));
        tap(select, R.id.right_btn);
        // The result appears as a dialog message, not a toast; before any dialog exists, d is null
        // and the check keeps waiting.
        assertTrue(device.until(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            TextView message = d == null ? null : d.findViewById(android.R.id.message);
            return message != null && "头像上传成功，等待审核".equals(message.getText().toString());
        }, Duration.ofSeconds(15)));
        synchronized (server.state()) {
            State.User u = server.state().users.get("10002");
            // The chosen frame is uploaded as an image owned by 10002 and becomes her head
            // portrait.
            State.Media cover = server.state().media.get(u.headportrait);
            assertEquals("10002", cover.owner);
            assertEquals("image", cover.kind);
            assertEquals("Lily", u.nickname); // the fields not sent stay
            assertEquals("2000-11-12", u.birthday);
        }
    }

    // --- the user's side ---

    /** The profile form as the user's detail page opens it (type 0), with the profile the app saved at login. */
    Activity openProfile(String userId) {
        logIn(userId);
        android.content.Context app = RuntimeEnvironment.getApplication();
        synchronized (server.state()) {
            State.User u = server.state().users.get(userId);
            // Saves the server's values under the preference keys the app writes at login, so the
            // form's fields match the server at the start.
            AppSPUtils.put(app, "NICK_NAME", u.nickname);
            AppSPUtils.put(app, "HEAD_PORTRAIT", "http://api.service.example/files/20001.png");
            AppSPUtils.put(app, "USER_BIRTHDAY", u.birthday);
            AppSPUtils.put(app, "USER_AGE", "34");
            AppSPUtils.put(app, "USER_HEIGHT", u.height);
            AppSPUtils.put(app, "USER_WEIGHT", u.weight);
            AppSPUtils.put(app, "USER_SIGN", "喜欢旅行和摄影");
        }
        // Type 0 is how the user's detail page opens this form, for editing rather than applying.
        Intent intent = new Intent(app, BasicInformationActivity.class).putExtra("type", 0);
        return device.launch(BasicInformationActivity.class, intent);
    }

}
