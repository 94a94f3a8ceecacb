// Stand-in for CompressHelper (com.nanchen.compresshelper), written from the app's calls.
package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shrinks an image for upload: decodes it at most 720 x 960 (keeping the aspect ratio and the EXIF
 * orientation) and writes it as a JPEG (quality 80) into the app's cache directory.
 */
public class CompressHelper {

    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 960;
    private static final int QUALITY = 80;

    private static volatile CompressHelper instance;

    private final Context context;

    private CompressHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static CompressHelper getDefault(Context context) {
        if (instance == null) {
            synchronized (CompressHelper.class) {
                if (instance == null) {
                    instance = new CompressHelper(context);
                }
            }
        }
        return instance;
    }

    /** Returns the compressed copy, or the original file when it cannot be decoded or written. */
    public File compressToFile(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(file, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return file;
        }
        int rotation = rotationOf(file);
        boolean sideways = rotation == 90 || rotation == 270;
        int width = sideways ? bounds.outHeight : bounds.outWidth;
        int height = sideways ? bounds.outWidth : bounds.outHeight;
        float ratio = Math.min(1f, Math.min((float) MAX_WIDTH / width, (float) MAX_HEIGHT / height));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (width / (options.inSampleSize * 2) >= width * ratio
                && height / (options.inSampleSize * 2) >= height * ratio) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = decode(file, options);
        if (decoded == null) {
            return file;
        }
        int targetWidth = Math.max(1, Math.round(width * ratio));
        int targetHeight = Math.max(1, Math.round(height * ratio));
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        float decodedWidth = sideways ? decoded.getHeight() : decoded.getWidth();
        float decodedHeight = sideways ? decoded.getWidth() : decoded.getHeight();
        matrix.postScale(targetWidth / decodedWidth, targetHeight / decodedHeight);
        Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);

        File dir = new File(context.getCacheDir(), "compress");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return file;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File out;
        try {
            out = File.createTempFile("cmp_" + (dot > 0 ? name.substring(0, dot) : name) + "_", ".jpg", dir);
        } catch (IOException e) {
            return file;
        }
        try (OutputStream stream = new FileOutputStream(out)) {
            if (!result.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream)) {
                return file;
            }
        } catch (IOException e) {
            return file;
        } finally {
            if (result != decoded) {
                result.recycle();
            }
            decoded.recycle();
        }
        return out;
    }

    private static Bitmap decode(File file, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static int rotationOf(File file) {
        try {
            int orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
