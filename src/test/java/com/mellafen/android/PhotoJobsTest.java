/*
 * Drives the real-name verification and feedback screens end to end, playing the part of the
 * camera and crop apps: each photo step writes a one-colour JPEG to the output Uri the app's
 * request names, then returns RESULT_OK to the calling activity. takePhoto takes the next started
 * intent off the application's queue, so each call must come right after the tap that launched
 * that camera or crop request; idPhoto chains the photo sheet, the camera and the crop in that
 * order. Server-side results are read while holding the lock of server.state().
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mellafen.android.ui.personalcenter.AccountInfoActivity;
import com.mellafen.android.ui.personalcenter.IdentityAuthenticationActivity;
import com.mellafen.android.ui.personalcenter.SettingActivity;
import com.mellafen.android.ui.personalcenter.ShowImageActivity;
import com.mellafen.android.ui.personalcenter.UserFeedbackActivity;
import com.mellafen.android.ui.MainActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.WalletOps;

/** Real-name verification with two ID photos, and feedback with photos; the photos come from the camera. */
public class PhotoJobsTest extends WalletTestCase {

    /** The phone has its SD card in; its FileProvider knows this test's storage (support's FileProvider caches the roots in a static). */
    @Before
    public void sdCard() throws ReflectiveOperationException {
        // With a mounted state, Environment reports external storage as available, and fileOf
        // resolves provider Uris under that storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The field is private and static, so reflection is needed. Clearing the map makes the
        // next FileProvider lookup rebuild its roots from the current storage directory, instead
        // of reusing roots built for an earlier test in the same JVM.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** A JPEG of one colour, as the camera writes it. */
    static byte[] photo(int rgb) throws IOException {
        // Every pixel gets the same colour, so after JPEG loss any pixel of the decoded image,
        // such as the centre one the feedback test reads, still shows roughly that colour.
        BufferedImage img = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 90; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // These bytes are what takePhoto writes into the file the request names, in place of real
        // camera output.
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** The file behind a Uri the app hands to the camera or the crop screen (file: or this app's FileProvider). */
    static File fileOf(Uri uri) {
        // A file: Uri maps straight to its path. For any other Uri, only the last path segment is
        // kept and joined to the external storage root, so the app's provider must expose files
        // placed directly in that directory: for example, a Uri ending in /IMG_1.jpg maps to
        // <external>/IMG_1.jpg.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        return new File(Environment.getExternalStorageDirectory(), uri.getLastPathSegment());
    }

    /** The camera (or crop) app: writes the picture where the request says and returns RESULT_OK. */
    void takePhoto(Activity caller, int rgb) throws IOException {
        // getNextStartedActivity removes the intent from the queue, so a second call sees the next
        // request; idPhoto relies on this to reach the crop request.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The request must carry EXTRA_OUTPUT, because the file to write is derived from it.
        Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream f = new FileOutputStream(fileOf(out))) {
            f.write(photo(rgb));
        }
        // The result's data intent is empty, so the app must read the picture from the file it
        // named itself. The 200 ms of device time lets the work it posts on return run before the
        // next step.
        shadowOf(caller).receiveResult(request, Activity.RESULT_OK, new Intent());
        device.pass(Duration.ofMillis(200));
    }

    /** Camera, then the crop screen, for one ID photo. */
    void idPhoto(Activity ident, int imageView, int rgb) throws IOException {
        // Tapping the image view shows a photo-source sheet, which is the newest dialog at this
        // point.
        tap(ident, imageView);
        Dialog sheet = ShadowDialog.getLatestDialog();
        tap(sheet.findViewById(R.id.dialog_photograph));
        takePhoto(ident, rgb);
        // peek leaves the crop request queued, so the second takePhoto consumes it and writes the
        // cropped result into the crop's own output Uri.
        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        takePhoto(ident, rgb);
    }

    IdentityAuthenticationActivity openVerification() {
        logIn("10003"); // 1000.00, not verified
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountInfoActivity.class);
        AccountInfoActivity wallet = device.launch(AccountInfoActivity.class, intent);
        // Waits up to 15 s of device time for the balance, so the account data has arrived before
        // the cash tap.
        assertTrue(device.until(() -> "1000.00".equals(((TextView) wallet.findViewById(R.id.accountBalance)).getText().toString()),
            Duration.ofSeconds(15)));
        // Keeps the current dialog so that dialogAfter can tell the new verification prompt apart
        // from any older one.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(wallet, R.id.svCash);
        Dialog auth = dialogAfter(before);
        positive(auth); // 马上认证
        // The screen that the prompt's positive button started.
        Activity ident = device.follow();
        assertEquals(IdentityAuthenticationActivity.class, ident.getClass());
        return (IdentityAuthenticationActivity) ident;
    }

    @Test
    public void verificationSendsNameNumberAndTwoIdPhotos() throws IOException {
        server.stopHttp();
        IdentityAuthenticationActivity ident = openVerification();
        // The two photos use different colours, so the two uploads are different images.
        idPhoto(ident, R.id.id_caid_oneimage, 0xE0C0A0);
        idPhoto(ident, R.id.id_caid_twoimage, 0x3050A0);
        type(ident, R.id.real_user_name, "张伟");
        type(ident, R.id.real_id_code, "110101199003071234");
        Dialog before = ShadowDialog.getLatestDialog();
        tap(ident, R.id.identity_submit);
        Dialog done = dialogAfter(before);
        assertEquals("上传成功，新脸孔将在一个工作日内完成审核", message(done));
        synchronized (server.state()) {
            // The server holds the submitted name and two media ids, the second owned by 10003,
            // and the user's realname_idented set to "2".
            WalletOps.Ident i = wallet().ident("10003");
            assertEquals("张伟", i.name);
            assertEquals(2, i.images.size());
            assertEquals("10003", server.state().media.get(i.images.get(1)).owner);
            assertEquals("2", server.state().users.get("10003").realname_idented);
        }
        // Dismissing the success dialog is what finishes the verification screen.
        positive(done);
        assertTrue(ident.isFinishing());
    }

    @Test
    public void verificationNeedsBothPhotos() throws IOException {
        IdentityAuthenticationActivity ident = openVerification();
        // Only the front photo is supplied, so the submit is stopped with a toast before any
        // request is made.
        idPhoto(ident, R.id.id_caid_oneimage, 0xE0C0A0);
        type(ident, R.id.real_user_name, "张伟");
        type(ident, R.id.real_id_code, "110101199003071234");
        tap(ident, R.id.identity_submit);
        assertEquals("请完善证件照片信息。", toast());
    }

    @Test
    public void verificationRefusesABadIdNumber() throws IOException {
        IdentityAuthenticationActivity ident = openVerification();
        idPhoto(ident, R.id.id_caid_oneimage, 0xE0C0A0);
        idPhoto(ident, R.id.id_caid_twoimage, 0x3050A0);
        type(ident, R.id.real_user_name, "张伟");
        // A five-digit number; the request is refused and the user's realname_idented stays "0".
        type(ident, R.id.real_id_code, "12345");
        tap(ident, R.id.identity_submit);
        assertEquals("无效的实名认证请求", toast());
        synchronized (server.state()) {
            assertEquals("0", server.state().users.get("10003").realname_idented);
        }
    }

    @Test
    public void verificationNeedsAName() {
        IdentityAuthenticationActivity ident = openVerification();
        // No name, photos or number: the name check answers first, since its toast shows rather
        // than the photo one.
        tap(ident, R.id.identity_submit);
        assertEquals("请填写姓名", toast());
    }

    UserFeedbackActivity openFeedback() {
        logIn("10002");
        MainActivity home = device.launch(MainActivity.class);
        tap(home, R.id.main_service_setting);
        SettingActivity settings = (SettingActivity) device.follow();
        tap(settings, R.id.setting_appeal_btn);
        Activity feedback = device.follow();
        assertEquals(UserFeedbackActivity.class, feedback.getClass());
        // The settings entry passes an int extra "type" of 1; the default 0 means a missing extra
        // fails this check.
        assertEquals(1, feedback.getIntent().getIntExtra("type", 0));
        return (UserFeedbackActivity) feedback;
    }

    @Test
    public void feedbackIsSentWithAPhotoAfterAPreviewedOneIsRemoved() throws IOException {
        UserFeedbackActivity feedback = openFeedback();
        RecyclerView photos = feedback.findViewById(R.id.image_list);
        // Waits for the single add-entry row to exist and be bound, because holder returns null
        // for a row that is not laid out.
        assertTrue(device.until(() -> rows(photos) == 1 && holder(photos, 0) != null,
            Duration.ofSeconds(5)));
        // Row 0 stays the add entry, so each photo is appended after it in the order taken: row 1
        // is green, row 2 is red.
        for (int rgb : new int[] {0x40A040, 0xC03030}) {
            tap(holder(photos, 0).itemView.findViewById(R.id.feedback_show_image));
            // Chooses the camera from the source dialog the add entry opens.
            tap(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相机"));
            takePhoto(feedback, rgb);
            device.pass(Duration.ofSeconds(1)); // the app names a photo's file by the second
        }
        // Two photos out of the three allowed.
        assertEquals("添加照片 (2/3)", ((TextView) feedback.findViewById(R.id.show_image_copywriting)).getText().toString());

        // the green one, previewed and removed
        tap(holder(photos, 1).itemView.findViewById(R.id.feedback_show_image));
        // Tapping a photo row, unlike the add entry, opens a preview screen.
        Activity preview = device.follow();
        assertEquals(ShowImageActivity.class, preview.getClass());
        tap(preview, R.id.show_image_delete);
        // Hands the preview's result back to the feedback screen, which drops the photo; the 200
        // ms lets the list redraw.
        returnResult(preview, feedback);
        device.pass(Duration.ofMillis(200));
        assertEquals("添加照片 (1/3)", ((TextView) feedback.findViewById(R.id.show_image_copywriting)).getText().toString());
        // One photo plus the add entry.
        assertEquals(2, rows(photos));

        type(feedback, R.id.etTitle, "预约时间");
        type(feedback, R.id.basic_ingor_suggest, "希望可以在预约时选择更精确的时间段");
        Dialog before = ShadowDialog.getLatestDialog();
        tap(feedback, R.id.submit);
        Dialog done = dialogAfter(before);
        assertEquals("感谢您的意见和反馈", message(done));
        synchronized (server.state()) {
            WalletOps.Feedback f = wallet().feedback.get(0);
            assertEquals("10002", f.user_id);
            assertEquals("预约时间", f.title);
            assertEquals(1, f.images.size());
            BufferedImage sent = ImageIO.read(new ByteArrayInputStream(server.state().media.get(f.images.get(0)).data));
            // (rgb >> 16 & 0xff) is the red channel. The red photo 0xC03030 gives about 0xC0 =
            // 192, which is over 0x90 = 144, while the green one gives about 0x40 = 64, so the
            // check shows which photo was sent despite JPEG loss.
            assertTrue("the red one is sent", (sent.getRGB(sent.getWidth() / 2, sent.getHeight() / 2) >> 16 & 0xff) > 0x90);
        }
        positive(done);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackNeedsFifteenCharacters() {
        UserFeedbackActivity feedback = openFeedback();
        type(feedback, R.id.etTitle, "建议");
        // Three characters, well under the 15 required; the title's characters don't count toward
        // it.
        type(feedback, R.id.basic_ingor_suggest, "太短了");
        tap(feedback, R.id.submit);
        assertEquals("反馈内容不能低于15个字", toast());
    }
}
