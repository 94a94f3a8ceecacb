/*
 * Drives InformationDetailsActivity as logged-in provider 10001 against a fake server whose state
 * the test reads and edits, each access synchronized on server.state(). openOwnPage logs in and
 * launches the page; openOwnAlbum switches to the album tab and waits for four rows. Each test
 * then taps like a user, waits for the list or server state to change, and checks the server's
 * photo, media and review records.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.mellafen.android.ui.personalcenter.InformationDetailsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import server.State;

/** A provider adds a camera photo to her own album and deletes photos from it; her videos without a cover get one. */
public class AlbumTest extends ProviderTestCase {

    /** The phone has its SD card in; its FileProvider knows this test's storage (support's FileProvider caches the roots). */
    @Before
    public void sdCard() throws ReflectiveOperationException {
        // Reports the card as mounted so the camera path goes to external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The cache is a static map, so clearing it in each test stops roots built for an earlier
        // test's storage from being reused.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void sheAddsACameraPhotoToHerAlbum() throws IOException {
        Activity page = openOwnAlbum();
        RecyclerView album = page.findViewById(R.id.rvPicture);
        // The add button opens a chooser dialog; its camera entry starts the capture intent.
        tap(page.findViewById(R.id.rlAddAlbum));
        tap(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相机"));

        // The shadow records the capture intent instead of running a camera, so the test plays the
        // camera's part.
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The FileProvider's "external" root is the SD card.
        File file = new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external/".length()));
        try (FileOutputStream f = new FileOutputStream(file)) {
            f.write(PhotoJobsTest.photo(0x40A040));
        }
        // Returns RESULT_OK to the page as the camera would, which makes it upload the written
        // file.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, new Intent());

        // The list grows from the 4 rows seen in openOwnAlbum to 6 once the new photo is listed.
        assertTrue("today's photo heads the album", waitFor(() -> rows(album) == 6));
        synchronized (server.state()) {
            java.util.List<String> photos = server.state().users.get("10001").server.photos;
            // The server now holds three photos, the new one last, owned by her and with review
            // status "1".
            assertEquals(3, photos.size());
            String added = photos.get(2);
            assertEquals("10001", server.state().media.get(added).owner);
            assertEquals("1", ops().photos.get(added).status);
        }
    }

    @Test
    public void sheDeletesAPhoto() {
        Activity page = openOwnAlbum();
        RecyclerView album = page.findViewById(R.id.rvPicture);
        // Position 1 holds 20002, since deleting it leaves only 20003 on the server.
        tap(album.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivDelete));
        assertEquals("删除图片", text(onDialog(R.id.tvTitle), R.id.tvTitle));
        tap(onDialog(R.id.tvRightBtn));
        // The confirmed delete shrinks the list from 4 rows to 2.
        assertTrue(waitFor(() -> rows(album) == 2));
        synchronized (server.state()) {
            assertEquals(Arrays.asList("20003"), server.state().users.get("10001").server.photos);
        }
    }

    @Test
    public void aPhotoAlreadyGoneIsNotDeleted() {
        Activity page = openOwnAlbum();
        RecyclerView album = page.findViewById(R.id.rvPicture);
        synchronized (server.state()) {
            // Removing the photo on the server first makes the app's delete request refer to a
            // photo that is no longer hers, so the server's refusal is shown as a toast.
            server.state().users.get("10001").server.photos.remove("20002");
        }
        tap(album.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivDelete));
        tap(onDialog(R.id.tvRightBtn));
        assertTrue(toasted("该图片不是您的文件"));
    }

    @Test
    public void aVideoWithoutACoverGetsItsFirstFrameAsCover() {
        synchronized (server.state()) {
            // An empty cover_id makes the page treat v1003 as having no cover.
            ops().videos.get("v1003").cover_id = "";
        }
        Bitmap frame = Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        // Registers the frame for the video's URL so the retriever returns it instead of decoding
        // a file.
        ShadowMediaMetadataRetriever.addFrame("https://api.service.example/files/v1003.mp4",
            new HashMap<String, String>(), 1, frame); // getFrameAtTime() reads the frame at 1 µs
        Activity page = openOwnPage();
        tap(page, R.id.indicatorVideo);
        // The page must extract the frame, upload it and set it as cover without any tap on the
        // video tab.
        assertTrue("the cover is uploaded and set", waitFor(() -> {
            synchronized (server.state()) {
                return !ops().videos.get("v1003").cover_id.isEmpty();
            }
        }));
        synchronized (server.state()) {
            State.Media cover = server.state().media.get(ops().videos.get("v1003").cover_id);
            assertEquals("10001", cover.owner);
            assertEquals("image", cover.kind);
        }
    }

    /** Her own page (as the worktable opens it), on the album tab with its two photos. */
    private Activity openOwnAlbum() {
        Activity page = openOwnPage();
        tap(page, R.id.indicatorAlbum);
        RecyclerView album = page.findViewById(R.id.rvPicture);
        // Four rows plus a view holder at position 1 means the list is laid out and its items can
        // be tapped.
        assertTrue(waitFor(() -> rows(album) == 4 && album.findViewHolderForAdapterPosition(1) != null));
        return page;
    }

    private Activity openOwnPage() {
        logIn("10001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationDetailsActivity.class);
        // Opens the page for her own id, with the extras the worktable passes.
        intent.putExtra("activityType", "0");
        intent.putExtra("searchId", "10001");
        Activity page = device.launch(InformationDetailsActivity.class, intent);
        // A non-empty video count shows the page's data has loaded before any tab is tapped.
        assertTrue(waitFor(() -> !text(page, R.id.tvVideoNum).isEmpty()));
        return page;
    }
}
