// Stand-in for PictureViewer (com.SuperKotlin.pictureviewer), written from the app's calls.
package com.SuperKotlin.pictureviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Full-screen image viewer: pages through the configured images (Glide), tap closes; optionally a
 * "page/count" label, a save button and the app's name as a watermark.
 */
public class ImagePagerActivity extends Activity {

    private static final String EXTRA_LIST = "pv_list";
    private static final String EXTRA_POSITION = "pv_position";
    private static final String EXTRA_DOWNLOAD_PATH = "pv_download_path";
    private static final String EXTRA_SHOW_NUMBER = "pv_show_number";
    private static final String EXTRA_NEED_DOWNLOAD = "pv_need_download";
    private static final String EXTRA_WATER_MARK = "pv_water_mark";
    private static final String EXTRA_PLACE_HOLDER = "pv_place_holder";

    private ArrayList<String> urls;
    private ViewPager pager;
    private TextView number;

    /** Opens the viewer on {@code config}'s images. */
    public static void startActivity(Context context, PictureConfig config) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putStringArrayListExtra(EXTRA_LIST, config.listData);
        intent.putExtra(EXTRA_POSITION, config.position);
        intent.putExtra(EXTRA_DOWNLOAD_PATH, config.downloadPath);
        intent.putExtra(EXTRA_SHOW_NUMBER, config.isShowNumber);
        intent.putExtra(EXTRA_NEED_DOWNLOAD, config.needDownload);
        intent.putExtra(EXTRA_WATER_MARK, config.isShowWaterMark);
        intent.putExtra(EXTRA_PLACE_HOLDER, config.placeHolder);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        urls = intent.getStringArrayListExtra(EXTRA_LIST);
        if (urls == null) {
            urls = new ArrayList<>();
        }
        final int placeHolder = intent.getIntExtra(EXTRA_PLACE_HOLDER, 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePagerActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                RequestOptions options = new RequestOptions();
                if (placeHolder != 0) {
                    options = options.placeholder(placeHolder).error(placeHolder);
                }
                Glide.with(ImagePagerActivity.this).load(urls.get(position)).apply(options).into(image);
                container.addView(image, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        number = label();
        number.setVisibility(intent.getBooleanExtra(EXTRA_SHOW_NUMBER, true) ? View.VISIBLE : View.GONE);
        root.addView(number, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        if (intent.getBooleanExtra(EXTRA_WATER_MARK, false)) {
            TextView mark = label();
            mark.setText(getApplicationInfo().loadLabel(getPackageManager()));
            mark.setAlpha(0.5f);
            root.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        }
        if (intent.getBooleanExtra(EXTRA_NEED_DOWNLOAD, false)) {
            final String folder = intent.getStringExtra(EXTRA_DOWNLOAD_PATH);
            TextView save = label();
            save.setText("保存");
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!urls.isEmpty()) {
                        download(urls.get(pager.getCurrentItem()), folder);
                    }
                }
            });
            root.addView(save, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        }
        setContentView(root);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showNumber(position);
            }
        });
        int start = Math.max(0, Math.min(intent.getIntExtra(EXTRA_POSITION, 0), urls.size() - 1));
        pager.setCurrentItem(start, false);
        showNumber(start);
    }

    private TextView label() {
        TextView view = new TextView(this);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return view;
    }

    private void showNumber(int position) {
        number.setText(urls.isEmpty() ? "" : (position + 1) + "/" + urls.size());
    }

    /** Copies the image (through Glide's cache) into Pictures/{@code folder} and tells the media scanner. */
    private void download(final String url, final String folder) {
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File saved = null;
                try {
                    File cached = Glide.with(context).asFile().load(url).submit().get();
                    File dir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), folder == null ? "" : folder);
                    if (dir.isDirectory() || dir.mkdirs()) {
                        File target = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                        try (InputStream in = new FileInputStream(cached);
                             OutputStream out = new FileOutputStream(target)) {
                            byte[] buffer = new byte[8192];
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                            }
                        }
                        saved = target;
                        MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, null, null);
                    }
                } catch (IOException | java.util.concurrent.ExecutionException e) {
                    saved = null;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                final String message = saved != null ? "已保存到 " + saved.getAbsolutePath() : "保存失败";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
}
