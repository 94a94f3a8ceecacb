/*
 * Wraps a picture message whose first element is an image element holding a local file path.
 * showMessage draws the file into a square thumbnail inside the bubble. A tap copies the file into
 * the cache folder, if it is not already there, then opens the full-screen viewer by file name.
 * save inserts the same file into the device gallery.
 */
package com.mellafen.android.ui.imchat.immessagetype;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.mellafen.android.app.App;
import com.mellafen.android.ui.imchat.ChatAdapter;
import com.mellafen.android.ui.imchat.ImageViewActivity;
import com.tencent.TIMImageElem;
import com.tencent.TIMMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A picture message; tapping it opens the picture full screen. */
public class ImageMessage extends Message {

    /**
     * Wraps a message that was received or loaded. path() expects element 0 to be a TIMImageElem.
     */
    public ImageMessage(TIMMessage message) {
        this.message = message;
    }

    /** isOri: the user asked to send the original; the file is sent as it is either way. */
    public ImageMessage(String path, boolean isOri) {
        // A new outgoing message holds exactly one image element pointing at the local path.
        message = new TIMMessage();
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(path);
        message.addElement(elem);
    }

    private String path() {
        // The cast throws ClassCastException if the first element is not an image element.
        return ((TIMImageElem) message.getElement(0)).getPath();
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);
        ImageView image = new ImageView(context);
        // Gives a 120 dp square; for example, density 3 gives 360 by 360 pixels.
        int size = (int) (120 * context.getResources().getDisplayMetrics().density);
        image.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(new File(path())).into(image);
        // Removes the bubble background, so only the cropped picture shows.
        getBubbleView(viewHolder).setBackgroundResource(0);
        getBubbleView(viewHolder).addView(image);
        getBubbleView(viewHolder).setOnClickListener(v -> {
            // ImageViewActivity opens a file of the cache folder by name.
            File file = new File(path());
            // Skips the copy when the file already is the cache file: opening a FileOutputStream
            // on the same file would truncate it before it is read.
            if (!new File(FileUtil.getCacheFilePath(file.getName())).getAbsoluteFile().equals(file.getAbsoluteFile())) {
                copy(file, new File(FileUtil.getCacheFilePath(file.getName())));
            }
            Intent intent = new Intent(context, ImageViewActivity.class);
            intent.putExtra("filename", file.getName());
            context.startActivity(intent);
        });
        showStatus(viewHolder);
    }

    private static void copy(File from, File to) {
        // Overwrites any earlier cache file with the same name. Copying stops at end of stream.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException ignored) {
            // ImageViewActivity reports the missing file.
        }
    }

    @Override
    public String getSummary() {
        return "[图片]";
    }

    /** Adds the picture to the device's gallery. */
    @Override
    public void save() {
        File file = new File(path());
        try {
            // Passes a null description. The gallery copy takes the file's name as its title.
            MediaStore.Images.Media.insertImage(App.getContext().getContentResolver(), file.getPath(), file.getName(), null);
        } catch (FileNotFoundException ignored) {
            // The picture is gone; there is nothing to save.
        }
    }
}
