/*
 * Shows a target's videos in a two-column grid, fetched by a VIDEO_LIST_SET request whose reply
 * arrives as an EventMsg on the main thread. The reply is parsed with Gson and filtered by status
 * into videoList, the list the adapter renders. A background thread then builds thumbnails for
 * entries without a photo URL and refreshes the grid when done. Deleting asks for confirmation and
 * sends DELETE_VIDEO, and that event triggers a new VIDEO_LIST_SET request with the stored
 * parameters.
 */
package com.mellafen.android.ui.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.VideoMoreAdapter;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.VideoSetEntity;
import com.mellafen.android.ui.abouthair.ShowVideoActivity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.CommonDialogUtils;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.VideoUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;

public class VideoMoreActivity extends BaseActivity {
    @ViewInject(R.id.rv)
    private RecyclerView rv;
    /**
     * Passed to VideoMoreAdapter at construction; the code changes its contents and calls
     * notifyDataSetChanged rather than replacing the list.
     */
    private List<VideoSetEntity> videoList = new ArrayList<>();
    /**
     * Kept as a field so the DELETE_VIDEO handler can resend the same operate and target
     * parameters to reload the list.
     */
    private Map<String, String> map = new LinkedHashMap<>();
    /**
     * Thumbnail worker for the latest list; onDestroy interrupts it.
     */
    private Thread thread = null;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_video_more;
    }

    @Override
    protected void initView() {
        init("视频集",true);
    }

    @Override
    protected void initListener() {

    }

    /**
     * Read once from the intent; passed to the adapter and to ShowVideoActivity, and decides which
     * statuses the list keeps.
     */
    private boolean canEdit;
    VideoMoreAdapter adapter;

    @Override
    protected void initData() {
        canEdit = getIntent().getBooleanExtra("canEdit", false);
        String target = getIntent().getStringExtra("target");
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        rv.setLayoutManager(gridLayoutManager);
        adapter = new VideoMoreAdapter(R.layout.item_video_more, videoList, canEdit);
        rv.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.ivDelete:
                        // position indexes videoList directly, which matches the adapter's rows
                        // because the adapter holds that same list.
                        deleteVideo(videoList.get(position).getVideo_id());
                        break;
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ShowVideoActivity.openActivity(VideoMoreActivity.this,canEdit, videoList.get(position).getVideo_url(), videoList.get(position).getVideo_id(), videoList.get(position).getIs_def());
            }
        });
        map.put("operate", "getvideolist");
        map.put("target", target);
        // The reply comes back later through onEventMainThread under the same VIDEO_LIST_SET key.
        CommonNetworkUtils.getInstance().getNetworkData("VIDEO_LIST_SET", this, map, 1, 0);
    }

    private void deleteVideo(String video_id) {
        CommonDialogUtils.getInstance().tipsDialog(this, "删除视频", "是否确认删除", "取消", "确认", new CommonDialogUtils.MyDialogClickListener() {
            @Override
            public void rightBtn(View view) {
                // A separate local map, so the stored list request in the field stays intact for
                // the reload after deletion.
                Map<String, String> map = new LinkedHashMap<>();
                map.put("operate", "removeservervideo");
                map.put("video_id", video_id);
                CommonNetworkUtils.getInstance().getNetworkData("DELETE_VIDEO", VideoMoreActivity.this, map, 1, 0);
            }

            @Override
            public void leftBtn(View view) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is paired, with onPageStart here and onPageEnd in onPause, both keyed by
        // the class's simple name.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (thread != null) {
            thread.interrupt();
            // The thread ends after the thumbnail in progress; the main thread does not wait.
            thread = null;
        }
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void onEventMainThread(EventMsg event) {
        // Only these two message keys are handled; any other event is ignored.
        if ("VIDEO_LIST_SET".equals(event.getMsg())) {
            String data = (String) event.getObj();
            setVideoListResult(data);
        } else if ("DELETE_VIDEO".equals(event.getMsg())) {
            CommonNetworkUtils.getInstance().getNetworkData("VIDEO_LIST_SET", this, map, 1, 0);
        }
    }

    private void setVideoListResult(String data) {
        videoList.clear();
        Gson gs = new Gson();
        // Only the exact text [] counts as empty; the cleared list is shown and no thumbnail
        // thread starts.
        if (data.equals("[]")) {
            adapter.notifyDataSetChanged();
            showToastMsgLong("没有更多数据");
        } else {
            List<VideoSetEntity> videos = gs.fromJson(data, new TypeToken<List<VideoSetEntity>>() {
            }.getType());
            for (VideoSetEntity entity : videos) {
                String status = entity.getStatus();
                // Editors keep entries with status 1 or 2, while viewers keep only status 2. For
                // statuses 1, 2, 3, an editor sees two entries and a viewer sees one.
                if (canEdit) {
                    if ("1".equals(status) || "2".equals(status)) {
                        videoList.add(entity);
                    }
                } else {
                    if ("2".equals(status)) {
                        videoList.add(entity);
                    }
                }
            }
            adapter.notifyDataSetChanged();

            // Any previous worker is interrupted so that only the newest list's worker goes on to
            // refresh the grid.
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
            showProgressBar("加载中...");
            // Build thumbnails off the main thread for videos without a cover photo
            final List<VideoSetEntity> items = new ArrayList<>(videoList);
            // The copy made just above fixes which entries this worker walks, even if a later
            // reply clears videoList. The entity objects are shared with videoList, so bitmaps set
            // here appear in the grid on the next refresh.
            thread = new Thread(() -> {
                if (videoList != null) {
                    for (int i = 0; i < items.size(); i++) {
                        // Checked before each video, because a thumbnail already in progress is
                        // not cut short. An interrupted worker returns without refreshing the grid
                        // or hiding the progress bar.
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                        if (TextUtils.isEmpty(items.get(i).getPhoto_url())) {
                            Bitmap videoThumb = VideoUtils.getVideoThumb(items.get(i).getVideo_url());
                            items.get(i).setBitmap(videoThumb);
                        }
                    }
                }
                // The progress bar and adapter must be touched on the main thread, and only after
                // every thumbnail in the copy has been set.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressBar();
                        adapter.notifyDataSetChanged();
                    }
                });

            });

            thread.start();
        }
    }

    /**
     * Supplies the canEdit and target extras that initData reads.
     */
    public static void openActivity(Activity activity,String target,boolean canEdit){
        Intent intent = new Intent(activity, VideoMoreActivity.class);
        intent.putExtra("canEdit",canEdit);
        intent.putExtra("target",target);
        activity.startActivity(intent);
    }

}
