/*
 * Has user 10001 send a picture and a clip to 10003 over the IM, switches this phone to 10003, and
 * checks how the received media show and behave in the chat. herChatWithHim does the two-user
 * setup that both tests share. photo builds the image message whose remote address the image
 * loader fetches and keeps in its disk cache. The first test checks that the thumbnails stay
 * smaller than half the screen width and that tapping the clip opens the pager at the clip. The
 * second opens the picture full screen, saves it with a long press, and compares the saved file
 * with the cached download.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.mellafen.android.ui.rongim.ConversationActivity;
import com.mellafen.android.ui.rongim.dragclose.MyPictureSightPagerActivity;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A picture or a clip another user sent shows in the chat as a thumbnail and opens in the pager; a picture
 * is saved to the phone.
 */
public class ChatMediaTest extends ChatTestCase {
    /**
     * This one address serves as the message's image URI, as its remote URI, and as the image
     * loader's disk-cache key.
     */
    private static final Uri PHOTO = Uri.parse("http://api.service.example/files/20002.png");

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the thumbnail is decoded as a phone does
    public void chatPictureAndClipFromAnotherUserShowAsThumbnailsAndOpenThePager() {
        // on her phone she sends him a photo and an 8-second clip
        SightMessage clip = SightMessage.obtain(Uri.parse("file:///sdcard/DCIM/v1001.mp4"), 8);
        // The file URI exists only on the sender's phone, so the receiver plays the clip from this
        // remote media URL.
        clip.setMediaUrl("http://api.service.example/files/v1001.mp4");
        ConversationActivity chat = herChatWithHim(photo(), clip);
        // until polls the device's loop until the condition holds or the timeout runs out, and
        // returns whether it held; the rows arrive from the IM store.
        assertTrue(device.until(() -> list(chat).getChildCount() == 2, Duration.ofSeconds(5)));

        View pictureRow = list(chat).getChildAt(0);
        ImageView thumbnail = find(pictureRow, ImageView.class);
        assertTrue("the picture's thumbnail is fetched", device.until(() -> thumbnail.getDrawable() != null,
            Duration.ofSeconds(15)));
        View clipRow = list(chat).getChildAt(1);
        // For example, a display 1080 pixels wide gives a bound of 540, so each thumbnail side
        // must be between 1 and 539 pixels.
        int bound = chat.getResources().getDisplayMetrics().widthPixels / 2;
        for (View row : new View[] {pictureRow, clipRow}) {
            ImageView shown = find(row, ImageView.class);
            assertTrue("a thumbnail, not the screen's width", shown.getWidth() > 0 && shown.getWidth() < bound
                && shown.getHeight() > 0 && shown.getHeight() < bound);
        }
        // The clip's 8 seconds are shown as 00:08, next to a play mark.
        assertTrue("the clip's play mark and length",
            findText(clipRow, "▶") != null && findText(clipRow, "00:08") != null);

        // The pager gets both media of the chat, so current item 1 means it opened at the clip
        // rather than at the picture.
        tap(clipRow);
        Activity pager = device.follow();
        assertEquals(MyPictureSightPagerActivity.class, pager.getClass());
        ViewPager pages = pager.findViewById(R.id.viewpager);
        assertTrue("the picture and the clip, at the clip", device.until(() -> pages.getAdapter() != null
            && pages.getAdapter().getCount() == 2 && pages.getCurrentItem() == 1, Duration.ofSeconds(15)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the viewer decodes the picture as a phone does
    public void chatPictureFromAnotherUserOpensFullScreenAndSaves() {
        // on her phone she sends him a photo of her album
        ConversationActivity chat = herChatWithHim(photo());
        // rows counts the conversation adapter's items, which are the messages the IM store
        // delivered.
        assertTrue("it came through the IM service", device.until(() -> rows(chat) == 1, Duration.ofSeconds(5)));
        assertTrue(message(chat, 0) instanceof ImageMessage);

        tap(row(chat, 0));
        Activity viewer = device.follow();
        assertEquals(MyPictureSightPagerActivity.class, viewer.getClass());
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        // The wait covers the disk-cache entry as well as the page, because the final size check
        // reads the cached file.
        assertTrue("the picture is fetched", device.until(() -> pager.getChildCount() == 1
            && ImageLoader.getInstance().getDiskCache().get(PHOTO.toString()) != null, Duration.ofSeconds(15)));
        ImageView picture = pager.getChildAt(0).findViewById(R.id.rc_photoView);
        assertTrue("the picture shows with a size", device.until(() -> picture.getDrawable() != null
            && picture.getWidth() > 0 && picture.getHeight() > 0, Duration.ofSeconds(15)));

        assertTrue(picture.performLongClick());
        // Item 0 of the long-press menu is the save action.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 保存图片
        // A short pause lets the save finish and post its toast.
        device.pass(Duration.ofMillis(200));
        assertEquals(viewer.getString(R.string.rc_save_picture_at), ShadowToast.getTextOfLatestToast());
        // The save goes to a fixed path under external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "NewFace/RongCloud/RongCloud.png");
        // Equal byte lengths show that the saved file is the whole cached download.
        assertEquals(ImageLoader.getInstance().getDiskCache().get(PHOTO.toString()).length(), saved.length());
    }

    /** On her phone (10001) she sends him (10003) these; then he, on this phone, opens their chat. */
    private ConversationActivity herChatWithHim(MessageContent... contents) {
        // The sender logs in and opens the chat first, so the IM is connected and the talk exists
        // before anything is sent.
        logIn("10001");
        openChat("10003", "阿杰");
        for (MessageContent content : contents) {
            // Each message goes to 10003's IM id in the order given, with no callbacks, so the
            // pager and the list see them in that order.
            RongIM.getInstance().sendMessage(Message.obtain(im("10003"), Conversation.ConversationType.PRIVATE, content),
                null, null, null);
        }
        // Switching user closes the screens and ends the sender's IM session, so on this phone the
        // messages arrive as incoming ones for 10003.
        changeUser("10003");
        return openChat("10001", "小雨");
    }

    /** A photo of her album, as the chat sends it. */
    private static ImageMessage photo() {
        // The local URI and the remote URI are the same http address; no thumbnail URI is given,
        // so the chat has to fetch the image itself.
        ImageMessage image = ImageMessage.obtain(PHOTO, null);
        image.setRemoteUri(PHOTO);
        return image;
    }
}
