/*
 * Lists background tracks fetched from the server, previews tracks with a MediaPlayer, and
 * downloads a chosen track to a fixed file on external storage. loadData posts one request whose
 * result either replaces or extends two lists: allData keeps everything fetched, and myDataset is
 * what the adapter shows, narrowed by the search box. The previewing row is tracked by
 * listItemNumber together with each item's show flag. Most paths that end a preview clear both, so
 * the adapter draws no stale mark. Activity results for request code 200 are forwarded to the
 * caller and close this screen.
 */
package com.mellafen.android.ui.applicantforservice;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.ChoiceOfMusicAdapter;
import com.mellafen.android.app.App;
import com.mellafen.android.entity.ChoiceOfMUsic;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

@SuppressLint("Registered")
public class ChoiceOfMusicActivity extends BaseActivity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnPreparedListener,
        View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * 底部RecyclerView
     */
    private RecyclerView mRecyclerView;

    private TextView rightBtn;

    private EditText musicSearchEdit;

    private LinearLayout musicSearchLayout;

    private TextView musicSearchHint;

    /**
     * 下拉刷新
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * 下载音乐的保存路径
     */
    private static final String BASE_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "video.mp3";
    /**
     * 全部音乐数据
     */
    private List<ChoiceOfMUsic> allData = new ArrayList<>();
    /**
     * 提供适配器所需的数据源
     */
    private List<ChoiceOfMUsic> myDataset = new ArrayList<>();
    /**
     * 格列管理器
     */
    private GridLayoutManager mGridLayoutManager;
    /**
     * 适配器
     */
    private ChoiceOfMusicAdapter mAdapter;
    /**
     * 是否正在刷新
     */
    private boolean isLoadingMore = false;
    /**
     * 当前播放的条目位置
     */
    private int listItemNumber = -1;

    /**
     * 是否清除数据
     */
    private boolean isClean = true;

    private int mType = 200;

    /**
     * At most one player is held; it is null when nothing is previewing or after release.
     */
    private MediaPlayer mMediaPlayer;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_choice_of_music;
    }

    @Override
    protected void initView() {
        init("选择音乐", true);
        mType = getIntent().getIntExtra("type", 200);
        rightBtn = findView(R.id.right_btn);
        mRecyclerView = findViewById(R.id.myself_product_list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        musicSearchEdit = findView(R.id.music_search_edit);
        musicSearchLayout = findView(R.id.music_search_layout);
        musicSearchHint = findView(R.id.music_search_hint);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads the list from scratch, so appended pages and any search filtering
        // are replaced by a fresh response.
        isClean = true;
        loadData();
    }

    @Override
    protected void initData() {
        rightBtn.setText("直接录制");
        // improve performance if you know that changes in content
        // do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);
        // A one-column grid behaves as a vertical list; the scroll listener queries this same
        // manager for the last visible position.
        mGridLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mAdapter = new ChoiceOfMusicAdapter(this, myDataset);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
        /**
         * 顶部的刷新
         */
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
                // Pull-to-refresh asks loadData to clear both lists before adding the response.
                isClean = true;
                loadData();
        });

        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        /**
         * 底部的刷新
         */
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Near-end trigger: with 20 rows the load fires once the last visible position
                // reaches 16 while scrolling down (dy > 0), and isLoadingMore blocks repeats until
                // loadData resets it.
                int lastVisibleItemPosition = mGridLayoutManager.findLastVisibleItemPosition();
                if (lastVisibleItemPosition >= mAdapter.getItemCount() - 4
                        && dy > 0) {
                    if (isLoadingMore) {
                        Log.d("sss", "ignore manually update!");
                    } else {
                        isLoadingMore = true;
                        // An appended load must keep the existing rows, unlike resume and
                        // pull-to-refresh.
                        isClean = false;
                        loadData();
                    }
                }
            }
        });

        mAdapter.setOnItemClickListener((view, position) -> {
            Log.i("ChoiceOfMusic", position + "<====");
            // Rows respond only when Util.isClickAllowed() returns true; otherwise the tap is
            // ignored and nothing is redrawn.
            if (Util.isClickAllowed()) {
                // Tapping the row already tracked toggles it: if it is marked as showing, the
                // preview stops and tracking resets to -1; otherwise it is marked again and its
                // URL is played.
                if (listItemNumber == position) {
                    if (myDataset.get(listItemNumber).isShow()) {
                        myDataset.get(listItemNumber).setShow(false);
                        listItemNumber = -1;
                        stop();
                    } else {
                        myDataset.get(position).setShow(true);
                        listItemNumber = position;
                        playUrl(myDataset.get(listItemNumber).getUrl());
                    }
                } else {
                    // When another row is previewing, it is unmarked and its player released
                    // before the tapped row is marked and played, so one row at most carries the
                    // show flag.
                    if (listItemNumber > -1) {
                        myDataset.get(listItemNumber).setShow(false);
                        listItemNumber = -1;
                        stop();
                        if (listItemNumber != position) {
                            myDataset.get(position).setShow(true);
                            listItemNumber = position;
                            playUrl(myDataset.get(listItemNumber).getUrl());
                        }
                    } else {
                        myDataset.get(position).setShow(true);
                        listItemNumber = position;
                        playUrl(myDataset.get(listItemNumber).getUrl());
                    }
                }
                // A full redraw, because up to two rows changed their show flag.
                mAdapter.notifyDataSetChanged();
            }

        });
        // The download button ends any preview and clears the marks of both the tracked and the
        // tapped rows before fetching the tapped row's URL into BASE_PATH.
        mAdapter.setOnPaymentClickListener((view, position) -> {
                    if (Util.isClickAllowed()) {
                        if (listItemNumber > -1) {
                            myDataset.get(listItemNumber).setShow(false);
                        }
                        listItemNumber = -1;
                        myDataset.get(position).setShow(false);
                        stop();
                        mAdapter.notifyDataSetChanged();
                        downloadFile(myDataset.get(position).getUrl() ,BASE_PATH);
                    }
                }
        );

    }

    /**
     * Fetches the URL with an xUtils GET into fileSavePath. The dialog appears in onStarted,
     * follows the byte counts in onLoading and is dismissed on success or error; every track
     * passed from the list is saved to the same BASE_PATH.
     */
    private void downloadFile(String url, String fileSavePath) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);

        RequestParams requestParams = new RequestParams(url);
        requestParams.setSaveFilePath(fileSavePath);
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File file) {
                progressDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(ChoiceOfMusicActivity.this, "下载失败，请检查网络和SD卡", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
                progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage("加载中。。。");
                progressDialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Max and progress take the byte counts reported by xUtils, cast to int.
                progressDialog.setMax((int) total);
                progressDialog.setProgress((int) current);
            }
        });

    }

    @Override
    protected void initListener() {
        rightBtn.setOnClickListener(this);
        musicSearchEdit.setOnEditorActionListener(this);
        musicSearchLayout.setOnClickListener(this);
    }

    private void loadData() {
        Map<String, String> bodyParams = new LinkedHashMap<>();
        // The same operate value is signed into the Authorization header and also sent as a form
        // parameter.
        bodyParams.put("operate", "serverapplybgm");
        RequestParams requestParams = new RequestParams(Util.URL);
        // The header is built from the encrypted body map, the stored userToken (an empty string
        // when none is stored) and 0.
        requestParams.addHeader("Authorization", getHenderFile(Util.encryptionString(bodyParams),
                App.sharedPreferences.getString("userToken", ""),0));
        requestParams.addParameter("operate", "serverapplybgm");
        // The bar is hidden in onFinished, which runs after success and after error.
        showProgressBar("加载中...");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("ChoiceOfMusic", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Code 0 is the only success; any other code shows the server's msg text and
                    // leaves the lists untouched.
                    if (jsonObject.getInt("code") == 0) {
                        String body = jsonObject.getString("body");
                        // isClean chooses replace or append: true for resume and pull-to-refresh,
                        // false for the scroll-triggered load.
                        if(isClean){
                            allData.clear();
                            myDataset.clear();
                        }
                        Gson gson = new Gson();
                        // A literal empty JSON array means there are no further rows; the lists
                        // stay as they were, already emptied if isClean was true.
                        if(body.equals("[]")){
                            showToastMsgLong("没有更多数据");
                        }else{
                            List<ChoiceOfMUsic> list = gson.fromJson(body, new TypeToken<List<ChoiceOfMUsic>>() {
                            }.getType());
                            allData.addAll(list);
                            myDataset.addAll(list);
                            // The total size decides paging: a multiple of 10, such as 20,
                            // re-enables scroll loading, while any other size, such as 23, leaves
                            // isLoadingMore true so the scroll listener stops requesting more.
                            if(myDataset.size()%10==0){
                                isLoadingMore = false;
                            }else{
                                isLoadingMore = true;
                            }
                        }
                    } else {
                        showToastMsgLong(jsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    // Malformed JSON or a missing code or body key lands here, and the lists keep
                    // whatever was cleared or added before the exception.
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Clearing the flag lets the next scroll retry after a failed request.
                isLoadingMore = false;
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("NewFace", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Because onFinished follows both success and error, the adapter, the refresh
                // spinner and the progress bar are settled on either path.
                mAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);
                hideProgressBar();
            }
        });
    }

    /**
     * Does nothing when no player exists; otherwise it releases the player and drops the
     * reference.
     */
    public void stop() {
        if (mMediaPlayer != null) {
            // release() is valid in every state, also while prepareAsync() is pending.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the screen is destroyed, so playback does not outlive it.
        stop();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Any buffered percentage above zero hides the progress bar.
        if(percent>0){
            hideProgressBar();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback begins only when asynchronous preparation has finished.
        mp.start();
    }

    public void playUrl(String videoUrl) {
        try {
            // Each call creates a new player and assigns it to mMediaPlayer; the caller has
            // already marked the row before this runs.
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
                // Errors from a player that has since been replaced are ignored, and only the
                // current one is released and its row unmarked. Returning true marks the error as
                // handled.
                if (mp == mMediaPlayer) {
                    releaseFailedPlayer();
                }
                return true;
            });
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(videoUrl);
            // prepareAsync() returns at once and onPrepared starts playback. A failure releases
            // the player and clears the row's shown mark.
            mMediaPlayer.prepareAsync();// 准备播放
        } catch (IllegalArgumentException e) {
            // A failure while setting the source or starting preparation undoes the preview that
            // the caller just marked.
            e.printStackTrace();
            releaseFailedPlayer();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            releaseFailedPlayer();
        } catch (IOException e) {
            e.printStackTrace();
            releaseFailedPlayer();
        }
    }

    /**
     * Unlike stop(), this also resets the tracked row's show flag and the tracking index and
     * redraws, so the list stops showing a preview that never started.
     */
    private void releaseFailedPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (listItemNumber > -1) {
            myDataset.get(listItemNumber).setShow(false);
            listItemNumber = -1;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action filters; other actions return false so the default
        // handling continues.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String musicName = musicSearchEdit.getText().toString().trim();
            InputMethodManager imm = (InputMethodManager) musicSearchEdit.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard, then swaps the edit field for the hint, which now shows the
            // trimmed query.
            imm.hideSoftInputFromWindow(ChoiceOfMusicActivity.this.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            musicSearchEdit.setVisibility(View.GONE);
            musicSearchHint.setVisibility(View.VISIBLE);
            musicSearchHint.setText(musicSearchEdit.getText().toString().trim());
            // The preview is stopped first because filtering shifts positions, and listItemNumber
            // would otherwise point at a different row.
            if (listItemNumber > -1) {
                myDataset.get(listItemNumber).setShow(false);
                listItemNumber = -1;
                stop();
            }
            myDataset.clear();
            // Filters the full fetched list by name substring; an empty query matches every item,
            // since contains("") is true, which restores the unfiltered list.
            for (ChoiceOfMUsic choiceOfMUsic:allData){
                if(choiceOfMUsic.getName().contains(musicName)){
                    myDataset.add(choiceOfMUsic);
                }
            }
            mAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        if (Util.isClickAllowed()) {
            switch (v.getId()) {
                // The direct-record button only stops any preview here.
                case R.id.right_btn:
                    stop();
                    break;
                // Tapping the search area swaps the hint for the edit field, focuses it and
                // toggles the soft keyboard.
                case R.id.music_search_layout:
                    musicSearchEdit.setFocusable(true);
                    musicSearchEdit.setFocusableInTouchMode(true);
                    musicSearchEdit.setVisibility(View.VISIBLE);
                    musicSearchHint.setVisibility(View.GONE);
                    musicSearchEdit.requestFocus();
                    InputMethodManager inputManager =
                            (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 200 is passed on as a bare 200 and result 250 is passed on with its data Intent;
        // both close this screen, and other results leave it open.
        if(requestCode == 200 && resultCode == 200){
            setResult(200);
            finish();
        }else if(requestCode == 200 && resultCode == 250){
            setResult(250,data);
            finish();
        }
    }

}
