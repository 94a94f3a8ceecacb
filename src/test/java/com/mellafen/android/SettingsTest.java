/*
 * Opens the settings screen through the home screen's settings entry for a logged-in user, then
 * checks its rows. These cover the order-taking switches, which are saved to the server and shown
 * again, their absence for a non-provider, and the expired-session path. They also cover the
 * blocked list with its confirm and result dialogs, cache clearing, the system app-details page
 * and the agreement pages. A dialog is found as the next one shown after a remembered earlier
 * dialog, and server state is read under its lock or polled with serverHas.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mellafen.android.ui.MainActivity;
import com.mellafen.android.ui.personalcenter.BlackListActivity;
import com.mellafen.android.ui.personalcenter.CommonWebviewActivity;
import com.mellafen.android.ui.personalcenter.OrdersSettingActivity;
import com.mellafen.android.ui.personalcenter.SettingActivity;

import io.rong.callkit.newface.utils.AppSPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ProviderOps;

/** Order-taking settings, the blocked list, and the settings screen's cache, notification and agreement rows. */
public class SettingsTest extends WalletTestCase {

    /** The settings screen, as the home screen's settings entry opens it for a logged-in user. */
    SettingActivity openSettings(String userId) {
        // Logging in first means every test reaches the screen with that user's session stored.
        logIn(userId);
        MainActivity home = device.launch(MainActivity.class);
        tap(home, R.id.main_service_setting);
        Activity settings = device.follow();
        assertEquals(SettingActivity.class, settings.getClass());
        return (SettingActivity) settings;
    }

    @Test
    public void orderTakingSwitchesAreSavedAndShownAgain() {
        server.stopHttp();
        SettingActivity settings = openSettings("10002");
        tap(settings, R.id.order_setting);
        Activity orders = device.follow();
        assertEquals(OrdersSettingActivity.class, orders.getClass());
        // The video switch starts on. One tap shows it off at once, and the server's RECIEVE_VIDEO
        // flag for 10002 becomes FALSE once the request lands.
        assertTrue(device.until(() -> "视频聊天(已开启)".equals(text(orders, R.id.video_tips_text)), Duration.ofSeconds(15)));

        tap(orders, R.id.setting_on_line_view);
        assertEquals("视频聊天(已关闭)", text(orders, R.id.video_tips_text));
        // getOrDefault with an empty map keeps the check false, rather than throwing, while the
        // user has no settings entry yet.
        assertTrue(serverHas(() -> Boolean.FALSE.equals(
            wallet().settings.getOrDefault("10002", new java.util.HashMap<>()).get("RECIEVE_VIDEO"))));

        // Reopening from the settings screen reloads the switches, showing video off while the
        // offline-order switch stays on.
        tap(settings, R.id.order_setting);
        Activity again = device.follow();
        assertTrue(device.until(() -> "视频聊天(已关闭)".equals(text(again, R.id.video_tips_text)), Duration.ofSeconds(15)));
        assertEquals("线下订单(已开启)", text(again, R.id.ordrt_tips_text));
    }

    @Test
    public void orderTakingSettingsAreOnlyForProviders() {
        SettingActivity settings = openSettings("10003");
        // User 10003 is not a provider, so both the order-setting row and the appeal row are
        // hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.order_setting).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.setting_appeal_btn).getVisibility());
    }

    @Test
    public void orderTakingSettingsCloseWhenTheLoginHasExpired() {
        SettingActivity settings = openSettings("10002");
        // Replacing the stored token makes the next request fail. The order settings screen then
        // finishes, toasts the expired-login message and clears the stored token to an empty
        // string.
        AppSPUtils.put(settings, "USER_TOKEN", "0123456789abcdef0123456789abcdef"); // a session the server no longer has
        tap(settings, R.id.order_setting);
        Activity orders = device.follow();
        assertTrue(device.until(orders::isFinishing, Duration.ofSeconds(15)));
        assertEquals("登陆已过期，请重新登陆", toast());
        assertEquals("", AppSPUtils.getUserToken(orders));
    }

    @Test
    public void blockedUserIsReleased() {
        synchronized (server.state()) {
            // Seeds two blocked ids for 10003; the list shows each entry with its name and a
            // release button.
            ProviderOps.of(server.state()).blacklists.put("10003", new ArrayList<>(Arrays.asList("10005", "10007")));
        }
        SettingActivity settings = openSettings("10003");
        tap(settings, R.id.black_list_btn);
        Activity list = device.follow();
        assertEquals(BlackListActivity.class, list.getClass());
        RecyclerView rv = list.findViewById(R.id.rv);
        // Waits for both rows and for row 1's texts, since the names can appear after the rows do.
        assertTrue(device.until(() -> rows(rv) == 2 && !texts(rv, 1).isEmpty(), Duration.ofSeconds(15)));
        assertEquals(Arrays.asList("安琪", "移出黑名单"), texts(rv, 0));

        // Remembers the latest dialog before the tap, so dialogAfter can tell the confirm dialog
        // from older ones.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(holder(rv, 0).itemView.findViewById(R.id.black_delete_btn));
        Dialog confirm = dialogAfter(before);
        assertEquals("确定要移除黑名单？", message(confirm));
        // Confirming sends the release and a result dialog follows. Once that is dismissed, the
        // list reloads with only the remaining entry, matching the server's list of 10007.
        positive(confirm);
        Dialog done = dialogAfter(confirm);
        assertEquals("移除黑名单成功", message(done));
        positive(done);
        assertTrue(device.until(() -> rows(rv) == 1 && !texts(rv, 0).isEmpty()
            && "思思".equals(texts(rv, 0).get(0)), Duration.ofSeconds(15)));
        synchronized (server.state()) {
            assertEquals(Arrays.asList("10007"), ProviderOps.of(server.state()).blacklists.get("10003"));
        }
    }

    @Test
    public void emptyBlockedListSaysSo() {
        SettingActivity settings = openSettings("10003");
        tap(settings, R.id.black_list_btn);
        device.follow();
        // the home screen's follows tab may toast its own empty page after it
        assertTrue(device.until(() -> ShadowToast.showedToast("没有更多数据"), Duration.ofSeconds(15)));
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws IOException {
        // A 2048-byte file under the cache directory should show as 2.00KB, since 2048 / 1024 =
        // 2.00.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img/cached.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        SettingActivity settings = openSettings("10003");
        assertEquals("2.00KB", text(settings, R.id.cache_size));

        Dialog before = ShadowDialog.getLatestDialog();
        tap(settings, R.id.clear_cache);
        // Clearing shows a success dialog; after confirming it, the size reads 0K and the file no
        // longer exists.
        Dialog done = dialogAfter(before);
        assertEquals("清除缓存成功", message(done));
        positive(done);
        assertEquals("0K", text(settings, R.id.cache_size));
        assertTrue(!cached.exists());
    }

    @Test
    public void notificationRowOpensTheSystemAppSettings() {
        SettingActivity settings = openSettings("10003");
        tap(settings, R.id.user_message_btn);
        // The notification row's intent is read from Robolectric's queue of started activities,
        // which holds the system app-details action and this package's URI.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals(Uri.fromParts("package", "com.mellafen.android", null), next.getData());
    }

    @Test
    public void agreementRowsOpenTheirPages() {
        SettingActivity settings = openSettings("10003");
        // Each agreement row opens the web view screen with its page in loadUrl. The second tap
        // works because the settings screen is still there underneath.
        tap(settings, R.id.setting_agreement);
        Activity privacy = device.follow();
        assertEquals(CommonWebviewActivity.class, privacy.getClass());
        assertEquals("http://app.example/ysbhinfo.html", privacy.getIntent().getStringExtra("loadUrl"));
        tap(settings, R.id.llUserProtocal);
        Activity agreement = device.follow();
        assertEquals("http://www.app.example/user_agreement.html", agreement.getIntent().getStringExtra("loadUrl"));
    }
}
