/*
 * Stamps a logo drawable onto image files and saves the results as PNG files in a public pictures
 * folder, then posts the list of saved files on the Rong event bus. addPictureWaterMark runs the
 * whole chain on a new thread. addImageWatermark decodes each file and draws the logo onto a
 * mutable copy. save clears the output folder, writes each bitmap and recycles it. Because the
 * folder is shared, each save call removes the files written by the one before.
 */
package com.mellafen.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;

import com.mellafen.android.R;
import com.mellafen.android.entity.EventMsg;

import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imkit.RongContext;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PictureWaterMarkUtils {

    /**
     * 为图片添加水印
     *
     * @param picFiles 图片集合
     */
    public static void addPictureWaterMark(Context context, ArrayList<File> picFiles) {

        // The work runs off the calling thread, and any exception is printed and swallowed, so
        // callers learn of success only through the posted event.
        new Thread(() -> {
            Bitmap logo = null;
            try {
                logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.water_mark);

                // When this returns null, save receives null and does nothing.
                ArrayList<Bitmap> imageList = addImageWatermark(picFiles, logo);

                save(imageList, Bitmap.CompressFormat.PNG, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();


    }

    /**
     * 添加水印
     *
     * @param picFiles 图片路径列表
     * @param logo     水印的位图
     */
    public static ArrayList<Bitmap> addImageWatermark(ArrayList<File> picFiles, Bitmap logo) {
        try {
            if (picFiles != null && picFiles.size() > 0) {

                ArrayList<Bitmap> imageList = new ArrayList<>();

                for (int i = 0; i < picFiles.size(); i++) {

                    Bitmap bmp;
                    try (FileInputStream in = new FileInputStream(picFiles.get(i))) {
                        bmp = BitmapFactory.decodeStream(in);
                    }
                    // decodeStream returns an immutable bitmap, so it is copied as mutable before
                    // a Canvas can draw on it.
                    Bitmap bitmap = bmp.copy(bmp.getConfig(), true);
                    Canvas canvas = new Canvas(bitmap);
                    // The logo's top-left corner sits 20 dp from the left edge and 52 dp above the
                    // bottom edge, converted to pixels by Util.dp2px.
                    canvas.drawBitmap(logo, Util.dp2px(20), (bmp.getHeight()) - Util.dp2px(52), null);
                    imageList.add(bitmap);
                }

                return imageList;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached for a null or empty list, or after an IOException while reading a file.
        return null;

    }

    /**
     * 保存文件方法
     */
    public static boolean save(ArrayList<Bitmap> imageList, Bitmap.CompressFormat format, boolean recycle) {
        boolean result = false;
        try {

            if (imageList != null) {

                ArrayList<File> images = new ArrayList<>();
                String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/NewFace/WaterMark";

                File dir = new File(savePath);
                if (!dir.exists()) {
                    // mkdirs creates any missing parent folders, and its result is only logged.
                    LogUtils.i("mkdirResult:" + dir.mkdirs());
                } else {
                    // Plain files already in the folder are deleted first, so each call leaves
                    // only the files it writes; subfolders are kept.
                    File[] files = dir.listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            File file = files[i];
                            if (file != null && file.isFile() && file.exists()) {
                                file.delete();
                            }
                        }
                    }
                }

                for (int i = 0; i < imageList.size(); i++) {

                    Bitmap src = imageList.get(i);

                    // Null or zero-sized bitmaps are skipped and leave result unchanged.
                    if (isEmptyBitmap(src)) {
                        continue;
                    }

                    File saveFile = new File(savePath, System.currentTimeMillis() + ".png");

                    LogUtils.i("saveFile:" + saveFile.getAbsolutePath());

                    if (!saveFile.exists()) {
                        boolean createFileResult = saveFile.createNewFile();
                        LogUtils.i("createFileResult:" + createFileResult);
                    }

                    // 关闭输出流以写出缓冲区中的剩余数据
                    try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(saveFile))) {
                        // result holds the compress outcome of the last bitmap written, and that
                        // value is what the method returns. PNG is lossless, so it ignores the
                        // quality of 100.
                        result = src.compress(format, 100, out);
                    }

                    if (result) {
                        images.add(saveFile);
                    }

                    LogUtils.i("save:" + result);

                    // With recycle set to true, each source bitmap is freed right after it is
                    // written, so callers must not use the list's bitmaps afterwards.
                    if (recycle && !src.isRecycled()) src.recycle();

                }

                // The event is posted only when at least one file was written, and it carries the
                // list of saved files under the PICTURE_WATER_MARK key.
                if (images.size() > 0) {
                    RongContext.getInstance().getEventBus().post(new EventMsg("PICTURE_WATER_MARK", images));
                }

            }

        } catch (IOException e) {
            LogUtils.i("IOException");
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isEmptyBitmap(Bitmap src) {
        return src == null || src.getWidth() == 0 || src.getHeight() == 0;
    }
}
