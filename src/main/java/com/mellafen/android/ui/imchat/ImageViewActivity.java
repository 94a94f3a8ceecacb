/*
 * Shows a cached image full screen in a zoomable view: initView passes the "filename" extra
 * through FileUtil.getCacheFilePath, getImage decodes that file scaled down to about half the
 * display and turned by its EXIF orientation, and the result goes to MyZoomImageView. A double tap
 * closes the screen.
 */
package com.mellafen.android.ui.imchat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.media.ExifInterface;
import android.view.WindowManager;
import android.widget.Toast;

import com.mellafen.android.R;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.imchat.immessagetype.FileUtil;
import com.mellafen.android.ui.imchat.immessagetype.MyZoomImageView;

import io.rong.callkit.newface.utils.LogUtils;

import java.io.IOException;

public class ImageViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window is already fullscreen before the superclass does
        // any setup with it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_image_view;
    }

    @Override
    protected void initView() {
        String url = getIntent().getStringExtra("filename");
        MyZoomImageView myzoom = (MyZoomImageView) findViewById(R.id.image);

        // A double tap closes the viewer, while a single tap only writes a log line.
        myzoom.setOnDoubleClickListener(() -> {
                finish();
        });
        Bitmap bit = getImage(FileUtil.getCacheFilePath(url));
        // On null the view is left empty. getImage shows a toast when the file is missing or
        // cannot be decoded, but not when reading EXIF fails.
        if (bit != null)
            myzoom.setImageViews(bit);

        myzoom.setOnClickListener(v -> {
            LogUtils.i("onclickImageview");
        });
    }

    private Bitmap getImage(String url) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // Bounds-only pass: no bitmap is returned and only outWidth and outHeight are filled, so
        // the full image is not loaded just to measure it.
        Bitmap bitmap = BitmapFactory.decodeFile(url, opts);

        int imageWidth = opts.outWidth;
        int imageHeight = opts.outHeight;
        // a missing or unreadable file leaves the bounds unset
        if (imageWidth <= 0 || imageHeight <= 0) {
            Toast.makeText(ImageViewActivity.this, "未找到文件，请稍后重试", Toast.LENGTH_SHORT).show();
            return null;
        }
        int w = 0, h = 0;

        // The target box is half the display along the image's longer side, with the other side
        // kept in proportion. Example with a 1080x1920 display and a 4000x3000 photo: w = 540 and
        // h = 540*3000/4000 = 405.
        if (imageWidth > imageHeight) {
            w = getWindowManager().getDefaultDisplay().getWidth() / 2;
            h = w * imageHeight / imageWidth;
        } else {
            h = getWindowManager().getDefaultDisplay().getHeight() / 2;
            w = h * imageWidth / imageHeight;
        }
        int scale = 1;
        if (imageHeight > h || imageWidth > w) {
            int halfHeight = imageHeight / 2;
            int halfWidth = imageWidth / 2;
            // Doubles the sample size while both halved sides still exceed the target, so scale
            // stays a power of two. For 4000x3000 the halves are 2000x1500: scale goes 1 to 2 to
            // 4, then 1500/4 = 375 is not above 405, so decoding yields about 1000x750.
            while ((halfHeight / scale) > h && (halfWidth / scale) > w) {
                scale *= 2;
            }
        }

        try {
            opts.inSampleSize = scale;
            opts.inJustDecodeBounds = false;
            Matrix matrix = new Matrix();
            bitmap = BitmapFactory.decodeFile(url, opts);
            if (bitmap == null) {
                Toast.makeText(ImageViewActivity.this, "未找到文件，请稍后重试", Toast.LENGTH_SHORT).show();
                return null;
            }
            // Orientation is read from the file itself. A missing tag counts as normal, which
            // leaves the matrix as identity so createBitmap returns the image unrotated.
            ExifInterface exif = new ExifInterface(url);

            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
                default:
                    break;
            }
            // Applies the rotation with filtering; for 90 and 270 degrees the width and height
            // swap.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        } catch (IOException e) {
            // Only the EXIF read throws here. It returns null with no toast, so the viewer stays
            // blank.
            return null;
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
    }

}
