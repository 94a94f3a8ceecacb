/*
 * Shows a two-column grid of the videos for the service named by the "service_id" extra and lets
 * the user delete a video, open the add-video screen or play a video. getVideoList runs on every
 * onStart and parses the server list into mDatas. It copies the visible entries into showData, the
 * list the adapter draws, and starts a worker thread that fills in thumbnails. isBreak is the stop
 * flag shared with that worker: onStop, back, home, finish paths and onDestroy set it, and
 * onRestart clears it. A child screen that returns result 250 closes this screen with result 200.
 */
package com.mellafen.android.ui.abouthair;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.VideoSetAdapter;
import com.mellafen.android.app.App;
import com.mellafen.android.entity.VideoSetEntity;
import com.mellafen.android.ui.applyservice.VideoIntroductionActivity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 视频集页面
 */
public class VideoSetActivity extends BaseActivity {

    /**
     * Filled by xUtils view injection from the swipe_target id; initData dereferences it directly.
     */
    @ViewInject(R.id.swipe_target)
    private RecyclerView mRecyclerView;

    private GridLayoutManager gManager;
    private VideoSetAdapter mAdapter;
    /**
     * Full server list, including entries hidden by status; onDestroy nulls it, which the guard in
     * onSuccess relies on.
     */
    private List<VideoSetEntity> mDatas = new ArrayList<>();
    /**
     * The same list object the adapter got in initData, so every reload clears and refills it in
     * place; assigning a new list here would leave the adapter drawing the old one.
     */
    private List<VideoSetEntity> showData = new ArrayList<>();
    /**
     * Current thumbnail worker, replaced on each successful non-empty load and interrupted before
     * replacement.
     */
    private Thread mThread = null;
    /**
     * Read by the worker thread after each item; true makes it return early.
     */
    private boolean isBreak = false;
    //显示类型
    private String isShowType = "0";

    @Override
    protected int getContentViewId() {
        // Grid layout whose RecyclerView has the id swipe_target.
        return R.layout.activity_collections;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("视频集");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("视频集");
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back marks this screen with result 300 and stops the worker before finishing; other keys
        // keep default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(300);
            isBreak = true;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every menu item, so unhandled items are reported as consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Hides the soft keyboard from whichever view has focus before closing, so it does
                // not stay open over the previous screen.
                View v = getCurrentFocus();
                if (v != null) {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            v.getWindowToken(), 0);
                }
                isBreak = true;
                setResult(300);
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void initView() {
        init("视频集", true);
        // Stores the int "type" extra as text, so a missing extra gives "0" and type 3 gives "3";
        // the adapter and the click handler compare against these strings.
        isShowType = getIntent().getIntExtra("type", 0) + "";
    }

    @Override
    protected void initData() {
        // Two columns per row.
        gManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(gManager);

        mAdapter = new VideoSetAdapter(VideoSetActivity.this, showData, isShowType);
        mRecyclerView.setAdapter(mAdapter);

        // The adapter reports an action code with the position: 0 asks to confirm a delete, 1
        // opens the add screen, 2 plays the video. Nothing happens when Util.isClickAllowed
        // returns false.
        mAdapter.setOnItemClickLitener(((view, position, type) -> {
            if (Util.isClickAllowed()) {
                switch (type) {
                    case 0:
                        dialogShow("确定删除该视频吗？", showData.get(position).getVideo_id());
                        break;
                    case 1:
                        Intent intent = new Intent(this, VideoIntroductionActivity.class);
                        // Display type "3" sends 250 as the child's type, every other display type
                        // sends 300.
                        if (isShowType.equals("3")) {
                            intent.putExtra("type", 250);
                        } else {
                            intent.putExtra("type", 300);
                        }
                        // Request code 250 is what onActivityResult checks before closing this
                        // screen.
                        openReenterActivityByIntent(intent, 250);
                        break;
                    case 2:
                        Intent videoIntent = new Intent(this, ShowVideoActivity.class);
                        // The player gets the URL, the display type as a string and the video id
                        // of the tapped entry.
                        videoIntent.putExtra("url", showData.get(position).getVideo_url());
                        videoIntent.putExtra("type", isShowType);
                        videoIntent.putExtra("id", showData.get(position).getVideo_id());
                        openReenterActivityByIntent(videoIntent, 250);
                        break;
                }
            }
        }));
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading on every onStart refreshes the grid when the user comes back from the add or
        // play screens.
        getVideoList();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clears the flag that onStop set. onStart follows and reloads; if the flag stayed true,
        // the new worker would return after its first item, often the add tile, and draw no
        // thumbnails at all.
        isBreak = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the worker at its next item boundary while the screen is hidden.
        isBreak = true;
    }

    private void dialogShow(String mess, String videoId) {
        // The positive button deletes the given video id; the negative button has no listener and
        // only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示").setMessage(mess)
                .setPositiveButton("确定", (dialog1, which) -> {
                    deleteVideo(videoId);
                    dialog1.dismiss();
                }).setNegativeButton("取消", null).create();
        dialog.show();
        // Colours are set after show because AlertDialog.getButton returns null before the dialog
        // is shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    private void getVideoList() {
        // LinkedHashMap keeps put order, so Util.encryptionString sees operate before target; its
        // output and the stored userToken form the Authorization header.
        Map<String, String> maps = new LinkedHashMap<>();
        maps.put("operate", "getvideolist");
        maps.put("target", getIntent().getStringExtra("service_id"));

        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(maps),
                App.sharedPreferences.getString("userToken", ""), 0));
        // The same two values also go out as request parameters.
        params.addParameter("operate", "getvideolist");
        params.addParameter("target", getIntent().getStringExtra("service_id"));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("LJL", result);
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    // Code 0 is success; 110 and 109 log the user out; any other code only reaches
                    // onFinished, which redraws the current showData.
                    if (object.getInt("code") == 0) {
                        // A reply that arrives after onDestroy finds mDatas null and is dropped.
                        if (mDatas == null) return;
                        mDatas.clear();
                        String str = object.getString("body");
                        Gson gson = new Gson();
                        // On an empty list, showData keeps only the "add video" tile where shown.
                        if (str.equals("[]")) {
                            showToastMsgLong("没有更多数据");
                            showData.clear();
                            if (!isShowType.equals("2"))
                                showData.add(new VideoSetEntity(true));//添加视频项
                        } else {
                            Log.i("LJL", "开始解析数据");
                            List<VideoSetEntity> addData = gson.fromJson(str, new TypeToken<List<VideoSetEntity>>() {
                            }.getType());
                            // The whole list goes into mDatas; only showData is filtered.
                            mDatas.addAll(addData);

                            showData.clear();
                            // Display type "2" has no add tile, so its first grid cell is a real
                            // video.
                            if (!isShowType.equals("2"))
                                showData.add(new VideoSetEntity(true));//添加视频项

                            // Entries with status 3, 4 or 5 are left out; e.g. statuses "1", "4",
                            // "2" show two videos after the add tile.
                            for (VideoSetEntity entity : mDatas) {
                                if (!entity.getStatus().equals("3") && !entity.getStatus().equals("4") &&
                                        !entity.getStatus().equals("5"))
                                    showData.add(entity);
                                Log.i("LJL", "123");
                            }

                            Log.i("LJL", "解析数据完成");

                            // The previous worker sees the interrupt flag after its current item
                            // and returns.
                            if (mThread != null) {
                                mThread.interrupt();
                                mThread = null;
                            }

                            // Builds thumbnails off the main thread, one per listed video,
                            // refreshing the grid after each. The loop works on a copy of showData
                            // and checks isBreak and the interrupt flag after each item, so leaving
                            // the screen or a reload stops it at the next item boundary.
                            final List<VideoSetEntity> items = new ArrayList<>(showData);
                            // The copy is shallow, so setBitmap on an item updates the same entity
                            // that showData and the adapter hold.
                            mThread = new Thread(() -> {
                                if (showData == null) return;
                                for (int i = 0; i < items.size(); i++) {
                                    if (!items.get(i).isAddVideo()) {
                                        Log.i("LJL", "123456");
                                        Bitmap bitmap = Util.createVideoThumbnail(items.get(i).getVideo_url());
                                        items.get(i).setBitmap(bitmap);

                                        // Adapter updates must run on the main thread, so each
                                        // refresh is posted there.
                                        runOnUiThread(() -> mAdapter.notifyDataSetChanged());
                                    }

                                    if (isBreak || Thread.currentThread().isInterrupted())
                                        return;
                                }
                            });
                            mThread.start();
                        }
                    } else if (object.getInt("code") == 110) {
                        showToastMsgLong("此帐户在其他设备上登录");
                        // Both logout codes clear stored login data through cleanInformation, stop
                        // the worker and close the screen.
                        cleanInformation();
                        isBreak = true;
                        finish();
                    } else if (object.getInt("code") == 109) {
                        showToastMsgLong("无效的token");
                        cleanInformation();
                        isBreak = true;
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i("LJL", "异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only HTTP errors are logged; other failures pass silently, and onFinished still
                // runs.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("LJL", "responseCode=" + responseCode + " responseMsg=" + responseMsg +
                            " errorResult=" + errorResult);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error and redraws with whatever showData holds, such as
                // the add tile alone for an empty list.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void deleteVideo(String id) {
        // Signed the same way as getVideoList, with operate first and the video id second.
        Map<String, String> maps = new LinkedHashMap<>();
        maps.put("operate", "removeservervideo");
        maps.put("video_id", id);
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(maps),
                App.sharedPreferences.getString("userToken", ""), 0));
        // The values go in as body parameters while the request is sent with get.
        params.addBodyParameter("operate", "removeservervideo");
        params.addBodyParameter("video_id", id);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("LJL", result);
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    // On success the result becomes 300 so the caller sees a change, and the list
                    // reloads, which restarts the thumbnail worker.
                    if (object.getInt("code") == 0) {
                        showToastMsgLong("删除成功");
                        VideoSetActivity.this.setResult(300);
                        getVideoList();
                    } else if (object.getInt("code") == 204) {
                        showToastMsgLong("该视频为默认视频，删除失败");
                    } else {
                        showToastMsgLong("删除视频失败");
                    }
                } catch (JSONException e) {
                    // An unparsable reply shows a data error toast and leaves the list unchanged.
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("LJL", "responseCode=" + responseCode + " responseMsg=" + responseMsg +
                            " errorResult=" + errorResult);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Runs even when no worker was started; the try only guards the cleanup below.
        super.onDestroy();
        try {
            if (mThread != null) {
                mThread.interrupt();
                // The thread ends after the thumbnail in progress; the main thread does not wait.
                // mDatas is cleared and nulled only when a thread was ever started.
                isBreak = true;
                mThread = null;
                mDatas.clear();
                mDatas = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 250 answered with result 250 closes this screen, passing the child's data
        // up with result 200.
        if (requestCode == 250 && resultCode == 250) {
            setResult(200, data);
            isBreak = true;
            finish();
        }
    }
}
