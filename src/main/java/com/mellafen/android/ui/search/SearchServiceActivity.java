/*
 * Lets the user look up a provider by an 8-character number, shows that provider's profile and
 * videos, toggles following, and keeps a search history. Pressing the search key calls
 * searchService, which sends a request. Results come back as EventMsg objects to
 * onEventMainThread, because useEventBus returns true. setSearchResult fills the header and
 * adapterVideoList filters the videos, makes thumbnails on a background thread, and then records
 * the number in history on the UI thread. The history is a single "|"-joined string stored through
 * AppSPUtils under SEARCH_HOSTORY; initData loads it and updateHostoryData rewrites it.
 */
package com.mellafen.android.ui.search;

import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mellafen.android.R;
import com.mellafen.android.adapter.SearchHostoryAdapter;
import com.mellafen.android.adapter.SearchResultVideoAdapter;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.ServiceInfoEntity;
import com.mellafen.android.entity.VideoEntity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.personalcenter.InformationDetailsActivity;
import com.mellafen.android.ui.personalcenter.VideoShowConfig;
import com.mellafen.android.ui.personalcenter.VideoViewPagerShowActivity;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.CornerTransform;
import com.mellafen.android.util.Util;
import com.mellafen.android.util.VideoUtils;
import com.mellafen.android.widget.TextViewBg;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;

public class SearchServiceActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    @ViewInject(R.id.ivClear)
    private ImageView ivClear;
    @ViewInject(R.id.tvCancel)
    private TextView tvCancel;
    @ViewInject(R.id.etSearch)
    private EditText etSearch;
    @ViewInject(R.id.rvSearchHostory)
    private RecyclerView rvSearchHostory;
    private SearchHostoryAdapter hostoryAdapter;
    @ViewInject(R.id.tvDrawableDeleteHostory)
    private TextViewBg tvDrawableDeleteHostory;
    /**
     * In-memory history in stored order, handed to hostoryAdapter as its data, so edits followed
     * by notifyDataSetChanged update the list on screen.
     */
    private ArrayList<String> searchHostoryList;
    @ViewInject(R.id.llSearchHostory)
    private LinearLayout llSearchHostory;
    @ViewInject(R.id.llSearchResult)
    private LinearLayout llSearchResult;
    @ViewInject(R.id.llEmpty)
    private LinearLayout llEmpty;
    @ViewInject(R.id.ivHead)
    private ImageView ivHead;
    @ViewInject(R.id.tvName)
    private TextView tvName;
    @ViewInject(R.id.tvSearchId)
    private TextView tvSearchId;
    @ViewInject(R.id.tvFansNum)
    private TextView tvFansNum;
    @ViewInject(R.id.tvCollect)
    private TextView tvCollect;
    @ViewInject(R.id.rvSearchResult)
    RecyclerView rvSearchResult;
    SearchResultVideoAdapter videoAdapter;
    /**
     * Videos currently shown; videoAdapter is built on this same instance, so it is cleared and
     * refilled in place rather than replaced.
     */
    List<VideoEntity> videoList;
    /**
     * Set only by a SEARCH_SERVER_BY_UID event; the follow, head and count-update code all read
     * and modify this object.
     */
    ServiceInfoEntity serviceInfoEntity;
    /**
     * True when the result's server id equals the logged-in user id; it decides which video
     * statuses are listed and the first argument passed to InformationDetailsActivity.
     */
    private boolean isSearchMe;
    private ArrayList<String> videoUrlList;
    /**
     * Tracks the latest thumbnail thread so that a new result can interrupt and drop the previous
     * one before starting another.
     */
    private Thread videoPreviewThread = null;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_search_service;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void initView() {
        // Resize keeps the layout above the keyboard, and the always-visible state opens the
        // keyboard as soon as the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    @Override
    protected void initData() {
        searchHostoryList = new ArrayList<>();
        String searchHostory = AppSPUtils.getSearchHostory(this);
        LogUtils.i("searchHostory:" + searchHostory);
        if (!TextUtils.isEmpty(searchHostory)) {
            // A stored value such as "12345678|87654321" splits into two entries; a value with no
            // "|" is kept as one entry.
            if (searchHostory.indexOf("|") > 0) {
                String[] array = searchHostory.split("\\|");
                if (array != null && array.length > 0) {
                    LogUtils.i("array:" + array);
                    List<String> strings = new ArrayList(Arrays.asList(array));
                    searchHostoryList.addAll(strings);
                }
            } else {
                searchHostoryList.add(searchHostory);
            }
        }
        // The history panel is shown only when at least one entry was loaded.
        if (searchHostoryList.size() > 0) {
            llSearchHostory.setVisibility(View.VISIBLE);
        } else {
            llSearchHostory.setVisibility(View.GONE);
        }
        LogUtils.i("searchHostoryList:" + searchHostoryList);
        hostoryAdapter = new SearchHostoryAdapter(R.layout.item_search_hostory,
                searchHostoryList);
        rvSearchHostory.setAdapter(hostoryAdapter);
        // A span count of 1 lays the rows out as a single column.
        rvSearchHostory.setLayoutManager(new GridLayoutManager(this, 1));
        // The activity handles both row taps (re-run the search) and child taps (the delete icon).
        hostoryAdapter.setOnItemClickListener(this);
        hostoryAdapter.setOnItemChildClickListener(this);
    }

    @Override
    protected void initListener() {
        ivClear.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvDrawableDeleteHostory.setOnClickListener(this);
        etSearch.setOnEditorActionListener(this);
        etSearch.addTextChangedListener(this);
        ivHead.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing the field also fires afterTextChanged, which brings the history panel back
            // if it has entries.
            case R.id.ivClear:
                etSearch.setText("");
                llSearchResult.setVisibility(View.GONE);
                llEmpty.setVisibility(View.GONE);
                break;
            case R.id.tvCancel:
                // The keyboard is hidden before finishing because the window forces it visible.
                Util.hideInput(this);
                finish();
                break;
            case R.id.tvDrawableDeleteHostory:
                updateHostoryData(3, "");
                showToastMsgShort("成功清除搜索历史");
                break;
            case R.id.tvCollect:
                // is_collect "1" means already followed, so the tap unfollows; any other value
                // follows.
                if ("1".equals(serviceInfoEntity.getIs_collect())) {
                    cancelCollect();
                } else {
                    collectServer();
                }
                break;
            case R.id.ivHead:
                // Passes "0" when viewing one's own profile and "1" otherwise, then closes the
                // search screen.
                InformationDetailsActivity.openActivity(this, isSearchMe ? "0" : "1", serviceInfoEntity.getServer_id(), -1);
                finish();
                break;
            default:

                break;
        }
    }

    //关注服务
    private void collectServer() {
        // The "COLLECT_SERVER" tag is the same string onEventMainThread matches to apply the
        // follow result.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "collectserver");
        map.put("server_id", serviceInfoEntity.getServer_id());
        CommonNetworkUtils.getInstance().getNetworkData("COLLECT_SERVER", this, map, 1, 0);
    }

    //取消关注服务
    private void cancelCollect() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("server_id", serviceInfoEntity.getServer_id());
        map.put("operate", "cancelcollectserver");
        CommonNetworkUtils.getInstance().getNetworkData("CANCEL_COLLECT_SERVER", this, map, 1, 0);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action starts a search; returning false leaves the event to
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchService();
        }
        return false;
    }

    @Override
    public void onEventMainThread(EventMsg eventMsg) {
        // Dispatches on the message string; a successful search carries the ServiceInfoEntity in
        // the event's object.
        if ("SEARCH_SERVER_BY_UID".equals(eventMsg.getMsg())) {
            Util.hideInput(this);
            serviceInfoEntity = (ServiceInfoEntity) eventMsg.getObj();
            setSearchResult();
        } else if ("CANCEL_COLLECT_SERVER".equals(eventMsg.getMsg())) {
            cancelCollectServerResult();
        } else if ("COLLECT_SERVER".equals(eventMsg.getMsg())) {
            collectServerResult();
        } else if ("SEARCH_SERVER_BY_UID_EMPTY".equals(eventMsg.getMsg())) {
            // No match hides both the history and result panels and shows the empty panel.
            Util.hideInput(this);
            llSearchHostory.setVisibility(View.GONE);
            llSearchResult.setVisibility(View.GONE);
            llEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void collectServerResult() {
        tvCollect.setSelected(true);
        tvCollect.setText("已关注");
        serviceInfoEntity.setIs_collect("1");
        // parseInt throws if collect_num is not a decimal integer. For example, "12" becomes 13
        // and is shown as "粉丝：13". It is written back so that a later unfollow starts from 13.
        int num = Integer.parseInt(serviceInfoEntity.getCollect_num());
        if (num >= 0) {
            num += 1;
            LogUtils.i("collectNum:" + num);
            tvFansNum.setText("粉丝：" + num);
            serviceInfoEntity.setCollect_num(num + "");
        }
    }

    private void cancelCollectServerResult() {
        tvCollect.setSelected(false);
        tvCollect.setText("关注");
        serviceInfoEntity.setIs_collect("0");
        // Counts never go below zero: "0" fails the check, so neither the label nor the stored
        // value changes.
        int num = Integer.parseInt(serviceInfoEntity.getCollect_num());
        if (num > 0) {
            num -= 1;
            LogUtils.i("collectNum:" + num);
            tvFansNum.setText("粉丝：" + num);
            serviceInfoEntity.setCollect_num(num + "");
        }
    }

    private void setSearchResult() {
        // A result replaces both the history panel and any empty-state panel.
        llSearchHostory.setVisibility(View.GONE);
        llSearchResult.setVisibility(View.VISIBLE);
        llEmpty.setVisibility(View.GONE);
        tvName.setText(serviceInfoEntity.getNickname());
        tvSearchId.setText("UID： " + serviceInfoEntity.getServer_number());
        tvFansNum.setText("粉丝：" + serviceInfoEntity.getCollect_num());
        CornerTransform transformation = new CornerTransform(this, Util.dp2px(28f));
        transformation.setExceptCorner(false, false, false, false);
        // CenterCrop runs before the corner transform, so rounding applies to the cropped image.
        Glide.with(this)
                .load(serviceInfoEntity.getHeadportrait())
                .transform(new CenterCrop(), transformation)
                .into(ivHead);
        String mAppUserId = AppSPUtils.getUserId(this);
        // equals is called on the stored user id, so that id must be non-null here.
        isSearchMe = mAppUserId.equals(serviceInfoEntity.getServer_id());
        if (isSearchMe) {
            tvCollect.setVisibility(View.GONE);
        } else {
            tvCollect.setVisibility(View.VISIBLE);
            if ("1".equals(serviceInfoEntity.getIs_collect())) {
                tvCollect.setSelected(true);
                tvCollect.setText("已关注");
            } else {
                tvCollect.setSelected(false);
                tvCollect.setText("关注");
            }
            // The follow listener is attached here, not in initListener, and only when the button
            // is shown.
            tvCollect.setOnClickListener(this);
        }
        List<VideoEntity> videos = serviceInfoEntity.getVideos();
        // Created once so the list instance videoAdapter holds stays the same across searches.
        if (videoList == null) {
            videoList = new ArrayList<>();
        }
        // With a null video list, the previous videos stay and adapterVideoList is not called, so
        // this search is not added to history either.
        if (videos != null) {
            videoList.clear();
            adapterVideoList(videos);
        }
    }

    private void adapterVideoList(List<VideoEntity> videos1) {
        // For your own profile, statuses "1" and "2" are listed; for others, only "2". For
        // example, statuses [1, 2, 3] give two videos for yourself and one for someone else.
        for (int i = 0; i < videos1.size(); i++) {
            VideoEntity videoEntity = videos1.get(i);
            String status = videoEntity.getStatus();
            if (isSearchMe) {
                if ("1".equals(status) || "2".equals(status)) {
                    videoList.add(videoEntity);
                }
            } else {
                if ("2".equals(status)) {
                    videoList.add(videoEntity);
                }
            }
        }

        // Refresh at once so the cleared and refilled list shows before any thumbnails are ready.
        if (videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
        }
        if (videoPreviewThread != null) {
            videoPreviewThread.interrupt();
            videoPreviewThread = null;
        }
        // The loop works on a snapshot of the list, but it holds the same VideoEntity objects, so
        // bitmaps set here are seen through videoList too.
        final List<VideoEntity> previewList = new ArrayList<>(videoList);
        videoPreviewThread = new Thread(() -> {
            if (videoList != null) {
                for (int i = 0; i < previewList.size(); i++) {
                    // A thumbnail is extracted from the video URL only when the entry has no photo
                    // URL.
                    if (TextUtils.isEmpty(previewList.get(i).getPhoto_url())) {
                        Bitmap b = VideoUtils.getVideoThumb(previewList.get(i).getVideo_url());
                        LogUtils.i("截图：" + b);
                        previewList.get(i).setBitmap(b);
                    }
                }
                // Adapter and view work must run on the UI thread once all thumbnails are done.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is created on the first result only; later searches reuse it
                        // with the refilled videoList.
                        if (videoAdapter == null) {
                            videoAdapter = new SearchResultVideoAdapter(R.layout.item_search_video, videoList);
                            rvSearchResult.setLayoutManager(new GridLayoutManager(SearchServiceActivity.this, 1));
                            rvSearchResult.setAdapter(videoAdapter);
                            // Video taps go through the same onItemClick as history rows, which
                            // tells them apart by the tapped view's id.
                            videoAdapter.setOnItemClickListener((adapter, view, position) -> SearchServiceActivity.this.onItemClick(adapter, view, position));
                            LogUtils.i("videoAdapter初始化");
                        }
                        videoAdapter.notifyDataSetChanged();
                        // History is recorded only here, after a result with videos has finished
                        // loading its thumbnails.
                        updateHostoryData(1, serviceInfoEntity.getServer_number());
                    }
                });

            }
        });
        videoPreviewThread.start();
    }

    /**
     * 历史搜索 记录
     * param type 1 添加  2删除  3 清除
     */
    final void updateHostoryData(int type, String searchId) {
        // After an add or remove, the whole list is written back as one string.
        LogUtils.i("type:" + type + ",searchId:" + searchId);
        if (type == 1) {
            boolean alreadyHad = false;
            for (int i = 0; i < searchHostoryList.size(); i++) {
                // The empty and length checks sit inside the loop, so they apply only when the
                // list already has entries. With an empty list, any searchId is appended.
                // Otherwise, a blank, non-8-character or duplicate id is skipped.
                if (TextUtils.isEmpty(searchId) || searchId.length() != 8 || searchId.equals(searchHostoryList.get(i))) {
                    alreadyHad = true;
                    break;
                }
            }
            if (!alreadyHad) {
                searchHostoryList.add(searchId);
            }
        } else if (type == 2) {
            // remove(Object) drops the first equal entry and reports whether one was found.
            boolean b = searchHostoryList.remove(searchId);
            LogUtils.i("removeResult:" + b);
        } else if (type == 3) {
            searchHostoryList.clear();
            AppSPUtils.put(this, "SEARCH_HOSTORY", "");
        }
        if (type == 1 || type == 2) {
            String searchHostory = "";
            AppSPUtils.put(this, "SEARCH_HOSTORY", "");
            // Joins entries with "|": [A, B] becomes "A|B", and an empty list stores "".
            for (int i = 0; i < searchHostoryList.size(); i++) {
                if (i == 0) {
                    searchHostory = searchHostoryList.get(0);
                } else {
                    searchHostory = searchHostory + "|" + searchHostoryList.get(i);
                }
            }
            AppSPUtils.put(this, "SEARCH_HOSTORY", searchHostory);
        }
        // An add does not refresh the panel; it reappears when the search field becomes empty.
        // After a remove or clear, an empty list hides the panel instead of redrawing it.
        if (type == 2 || type == 3) {
            if (searchHostoryList.size() > 0) {
                hostoryAdapter.notifyDataSetChanged();
            } else {
                llSearchHostory.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whenever the field is emptied, the history panel is shown again if there are entries.
        if (TextUtils.isEmpty(etSearch.getText().toString())) {
            if (searchHostoryList != null && searchHostoryList.size() > 0) {
                llSearchHostory.setVisibility(View.VISIBLE);
                hostoryAdapter.notifyDataSetChanged();
            }
        }
    }

    private void searchService() {
        String searchId = etSearch.getText().toString().trim();
        // The number must be exactly 8 characters after trimming; for example, " 1234567 " trims
        // to 7 characters and only shows the toast.
        if (TextUtils.isEmpty(searchId) || searchId.length() != 8) {
            showToastMsgShort("新脸孔模特编号为8位");
        } else {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("operate", "searchwaiter");
            map.put("newface_number", searchId);
            CommonNetworkUtils.getInstance().getNetworkData("SEARCH_SERVER_BY_UID", this, map, 1, 0);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.rlItemSearchHostory:
                LogUtils.i("点击搜索历史");
                // Tapping a history entry fills the field and searches right away.
                etSearch.setText(searchHostoryList.get(position));
                searchService();
                break;
            case R.id.flSearchVideo:
                playVideo(position);
                LogUtils.i("点击播放视频");
                break;
            default:

                break;
        }
    }


    private void playVideo(int position) {
        if (videoUrlList == null) {
            videoUrlList = new ArrayList<>();
        }
        // The URL list is rebuilt on each play, in videoList order, so a position indexes both
        // lists alike.
        videoUrlList = new ArrayList<>();
        for (int i = 0; i < videoList.size(); i++) {
            videoUrlList.add(videoList.get(i).getVideo_url());
        }
        // Opens the viewer with every URL and the tapped index, showing the number and a
        // watermark.
        VideoViewPagerShowActivity.startActivity(this, new VideoShowConfig.Builder()
                .setIsShowNumber(true)
                .setPosition(position)
                .setListData(videoUrlList)
                .isShowWaterMark(true)
                .build());
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.ivDelete:
                LogUtils.i("删除历史");
                // The delete icon removes that row's entry by value and saves the new history.
                updateHostoryData(2, searchHostoryList.get(position));
                break;
            default:
        }
    }
}
