/*
 * Runs the login flows against the in-process server. The cases cover SMS-code and password
 * logins, WeChat authorization ending in a phone binding, a WeChat login the user cancels, and a
 * first login that leads to the profile form. They also cover the agreement links and two refused
 * inputs. Each case types and taps on the real screens and follows the activity each step starts.
 * It then checks what AppSPUtils stored on the phone and what server.state() holds, locking that
 * state while reading it. Network answers arrive asynchronously, so most checks poll with
 * device.until.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.mellafen.android.ui.login.ForgetPwdActivity;
import com.mellafen.android.ui.login.InfoCompleteActivity;
import com.mellafen.android.ui.personalcenter.CommonWebviewActivity;
import com.mellafen.android.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.rong.callkit.newface.utils.AppSPUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.State;
import server.WeChat;

/** Logging in from the login screen a guest opens: SMS code, password, WeChat, first login, agreement pages. */
public class LoginTest extends AccountTestCase {

    @Test
    public void smsCodeLogsInAndUserinitStoresTheProfile() {
        Activity login = openLogin();
        type(login, R.id.etPhoneNumber, "13800000003");
        tap(login, R.id.tvGetVcode);
        // The code is fetched only after the get-code tap, because that tap is what asks the
        // server for one.
        type(login, R.id.etVcodePwd, smsCode("13800000003"));
        tap(login, R.id.nextBtn);

        // Waiting on the stored user id lets the asserts below read the rest of the stored
        // profile.
        assertTrue("userinit stored the profile",
            device.until(() -> "10003".equals(AppSPUtils.getUserId(login)), Duration.ofSeconds(15)));
        synchronized (server.state()) {
            // The token the phone kept must map to a server session that belongs to 10003.
            assertEquals("10003", server.state().sessions.get(AppSPUtils.getUserToken(login)).user_id);
            // A null code for this number shows the code cannot be used a second time.
            assertNull("the code is used up", server.state().smsCodeFor("13800000003"));
        }
        assertEquals("阿杰", AppSPUtils.getNickName(login));
        assertEquals("13800000003", AppSPUtils.getUserPhone(login));
        assertEquals("1", AppSPUtils.getVipStatus(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void passwordLogsIn() {
        Activity login = openLogin();
        type(login, R.id.etPhoneNumber, "13800000002");
        // The switch brings up the password field, and the same nextBtn then sends a password
        // login.
        tap(login, R.id.switchPswLogin);
        type(login, R.id.etPsw, "123456");
        tap(login, R.id.nextBtn);

        assertTrue("userinit stored the profile",
            device.until(() -> "10002".equals(AppSPUtils.getUserId(login)), Duration.ofSeconds(15)));
        synchronized (server.state()) {
            assertEquals("10002", server.state().sessions.get(AppSPUtils.getUserToken(login)).user_id);
            // An empty SMS list shows that the password path never asked for a code.
            assertTrue("no SMS code was needed", server.state().sms.isEmpty());
        }
        assertEquals("Lily", AppSPUtils.getNickName(login));
        assertTrue(AppSPUtils.isService(login));
    }

    @Test
    public void weChatLoginBindsAPhoneAndOpensTheHomeScreen() throws IOException {
        Activity home = openHome();
        // Starting from the home screen's settings entry sends the guest to login, and the home
        // activity is kept so the test can check that it shows again at the end.
        tap(home, R.id.main_service_setting);
        Activity login = device.follow();
        tap(login, R.id.wxLogin);
        // The login screen finishes itself as soon as it hands over to WeChat.
        assertTrue(login.isFinishing());
        Activity entry = device.follow(); // WeChat on the phone: the user agrees
        assertEquals(WXEntryActivity.class, entry.getClass());
        assertTrue("WeChat's web API answered", device.until(entry::isFinishing, Duration.ofSeconds(15)));
        Activity bind = device.follow();
        assertEquals(ForgetPwdActivity.class, bind.getClass());
        // The same ForgetPwdActivity serves for binding, and its title shows which mode it opened
        // in.
        assertEquals("绑定手机号", ((TextView) bind.findViewById(R.id.title)).getText().toString());

        type(bind, R.id.etPhoneNumber, "13900000007");
        tap(bind, R.id.tvGetVcode);
        type(bind, R.id.etVcodePwd, smsCode("13900000007"));
        tap(bind, R.id.nextBtn);

        // The 20-second limit covers the bind request and the profile work that comes after it.
        assertTrue("the WeChat profile reached the server and the home screen saved it",
            device.until(() -> "小美".equals(AppSPUtils.getNickName(bind)), Duration.ofSeconds(20)));
        assertTrue(bind.isFinishing());
        assertFalse("the home screen shows again", home.isFinishing());
        synchronized (server.state()) {
            State.User user = server.state().userByPhone("13900000007");
            assertEquals(AppSPUtils.getUserId(bind), user.id);
            // The stored open_id must equal the one the fake WeChat derives for this account and
            // app id, which ties the new user to that WeChat identity.
            assertEquals(WeChat.openId("YOUR_WECHAT_APP_ID", server.weChat().account("wxid_xiaomei")), user.open_id);
            assertEquals("小美", user.nickname);
            assertEquals(2, user.gender);
            // Decoding the uploaded media bytes and finding a width of 132 shows that the avatar
            // image itself reached the server, not only a media key.
            assertEquals("the WeChat avatar, uploaded", 132,
                ImageIO.read(new ByteArrayInputStream(server.state().media.get(user.headportrait).data)).getWidth());
            assertEquals(user.id, server.state().sessions.get(AppSPUtils.getUserToken(bind)).user_id);
        }
    }

    @Test
    public void weChatUserWithoutSexOrAvatarBindsAPhoneWithTheDefaultHead() throws IOException {
        // The device's WeChat signs into an account that has no sex and no avatar, so the app has
        // to fill in both.
        device.signInWeChat("wxid_hidden");
        Activity login = openLogin();
        tap(login, R.id.wxLogin);
        Activity entry = device.follow();
        assertTrue(device.until(entry::isFinishing, Duration.ofSeconds(15)));

        Activity bind = device.follow();
        assertEquals(ForgetPwdActivity.class, bind.getClass());
        // The entry screen passes the WeChat profile to the bind screen as extras, and here sex
        // arrives as "0".
        assertEquals("路人甲", bind.getIntent().getStringExtra("nickname"));
        assertEquals("0", bind.getIntent().getStringExtra("sex"));

        type(bind, R.id.etPhoneNumber, "13900000008");
        tap(bind, R.id.tvGetVcode);
        type(bind, R.id.etVcodePwd, smsCode("13900000008"));
        tap(bind, R.id.nextBtn);
        // No phone-side value is awaited here, so the test polls the server under its lock until
        // the user exists with the nickname and a non-empty head key.
        assertTrue("the profile reached the server", device.until(() -> {
            synchronized (server.state()) {
                State.User user = server.state().userByPhone("13900000008");
                return user != null && "路人甲".equals(user.nickname) && !user.headportrait.isEmpty();
            }
        }, Duration.ofSeconds(20)));
        synchronized (server.state()) {
            State.User user = server.state().userByPhone("13900000008");
            assertEquals("sex unknown", 0, user.gender);
            // Any image that decodes is enough here, since the head comes from the app rather than
            // from WeChat.
            assertTrue("the app's default head, uploaded",
                ImageIO.read(new ByteArrayInputStream(server.state().media.get(user.headportrait).data)) != null);
        }
    }

    @Test
    public void weChatLoginThatTheUserCancelsLogsNobodyIn() {
        Activity login = openLogin();
        tap(login, R.id.wxLogin);
        // The test reads the intent the login started instead of following it, so WeChat is not
        // run and the test can answer in its place.
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The target package and the snsapi_userinfo scope show that the login asks WeChat for
        // profile access.
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", toWeChat.getStringExtra("_wxapi_sendauth_req_scope"));
        assertTrue(login.isFinishing());

        // WeChat's answer: the user turned the login down there.
        SendAuth.Resp resp = new SendAuth.Resp();
        // The response carries the cancel code, and toBundle writes it into the extras together
        // with the state string.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.state = "NewFace";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        // These extras copy the message fields a WeChat reply carries: content, SDK version,
        // sending package and a checksum built from those three values.
        Intent answer = new Intent(login, WXEntryActivity.class).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, Build.SDK_INT, "com.tencent.mm"));
        // Launching the entry activity directly with this intent plays the part of WeChat
        // delivering its answer.
        WXEntryActivity entry = device.launch(WXEntryActivity.class, answer);
        device.pass(Duration.ofSeconds(1));

        // A log line containing the cancel code shows the answer got as far as onResp.
        assertTrue("the answer reached onResp", ShadowLog.getLogs().stream()
            .anyMatch(log -> log.msg.equals("微信授权结果:1," + BaseResp.ErrCode.ERR_USER_CANCEL)));
        assertTrue(entry.isFinishing());
        // No activity started after the cancel, so no bind screen follows.
        assertNull("no phone binding follows", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // An empty token shows that nothing was saved on the phone.
        assertEquals("", AppSPUtils.getUserToken(entry));
        synchronized (server.state()) {
            assertTrue(server.state().sessions.isEmpty());
        }
    }

    @Test
    public void firstLoginOfANewPhoneCompletesTheProfile() {
        server.stopHttp();
        Activity login = openLogin();
        type(login, R.id.etPhoneNumber, "13900000009");
        tap(login, R.id.tvGetVcode);
        type(login, R.id.etVcodePwd, smsCode("13900000009"));
        tap(login, R.id.nextBtn);
        // For a number the server does not know yet, the login screen closes and the next activity
        // is checked to be the profile form.
        assertTrue(device.until(login::isFinishing, Duration.ofSeconds(15)));
        Activity info = device.follow();
        assertEquals(InfoCompleteActivity.class, info.getClass());

        type(info, R.id.info_username, "小新");
        type(info, R.id.info_password, "abc123");
        tap(info, R.id.info_woman);
        // Tapping info_woman sets the gender that is checked as 2 below.
        tap(info, R.id.info_btn_submit);

        assertTrue("userinit stored the profile",
            device.until(() -> "小新".equals(AppSPUtils.getNickName(info)), Duration.ofSeconds(15)));
        synchronized (server.state()) {
            State.User user = server.state().userByPhone("13900000009");
            assertEquals(user.id, AppSPUtils.getUserId(info));
            assertEquals(2, user.gender);
            assertEquals("e9a5b934db6905019371cfe0d9a9ede8", user.password); // md5("abc123")
            assertEquals(user.id, server.state().sessions.get(AppSPUtils.getUserToken(info)).user_id);
        }
        assertEquals(2, AppSPUtils.getUserGender(info));
        assertTrue(info.isFinishing());
    }

    @Test
    public void agreementLinksOpenTheUserAgreementAndThePrivacyPage() {
        Activity login = openLogin();
        TextView agreement = login.findViewById(R.id.serviceAgreement);

        // tapText presses the link over that phrase, and follow returns the web page the link
        // opened.
        tapText(agreement, "用户协议");
        Activity page = device.follow();
        assertEquals(CommonWebviewActivity.class, page.getClass());
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.title_name)).getText().toString());
        assertEquals("http://www.service.example/user_agreement.html",
            shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // The first page is finished before the second link is tapped.
        page.finish();

        tapText(agreement, "隐私保护");
        page = device.follow();
        assertEquals(CommonWebviewActivity.class, page.getClass());
        assertEquals("隐私保护说明", ((TextView) page.findViewById(R.id.title_name)).getText().toString());
        assertEquals("http://service.example/ysbhinfo.html",
            shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        Activity login = openLogin();
        type(login, R.id.etPhoneNumber, "13800000003");
        tap(login, R.id.tvGetVcode);
        String code = smsCode("13800000003");
        // Whatever the issued code is, this picks the other of the two fixed values, so the typed
        // code never matches.
        type(login, R.id.etVcodePwd, code.equals("000000") ? "111111" : "000000");
        tap(login, R.id.nextBtn);

        // The refusal comes as a toast after the server answers, so the test polls for it.
        assertTrue(device.until(() -> "无效的验证码".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(15)));
        assertFalse("the login screen stays", login.isFinishing());
        assertEquals("", AppSPUtils.getUserToken(login));
        synchronized (server.state()) {
            assertTrue(server.state().sessions.isEmpty());
        }
    }

    @Test
    public void emptyPhoneGetsNoSmsCode() {
        Activity login = openLogin();
        // No number has been typed when the code is requested.
        tap(login, R.id.tvGetVcode);

        assertEquals("请检查手机号填写是否正确", ShadowToast.getTextOfLatestToast());
        // The one-second pause gives any stray request time to reach the server before the SMS
        // list is checked.
        device.pass(Duration.ofSeconds(1));
        synchronized (server.state()) {
            assertTrue(server.state().sms.isEmpty());
        }
    }

    /** A tap on the link over that part of the text: what LinkMovementMethod does when the finger lifts there. */
    private void tapText(TextView view, String part) {
        // indexOf gives the first character of the phrase, and getSpans at that single offset
        // returns the links covering it; the test demands exactly one.
        int offset = view.getText().toString().indexOf(part);
        ClickableSpan[] links = ((Spanned) view.getText()).getSpans(offset, offset, ClickableSpan.class);
        assertEquals(1, links.length);
        // The span's onClick is called directly, then 200 ms pass so the started activity can be
        // followed.
        links[0].onClick(view);
        device.pass(Duration.ofMillis(200));
    }
}
