/*
 * Shows a provider's videos in a two-column grid that is one page of a ViewPagerForScrollView.
 * Loading is asynchronous. getVideoListSet sends a VIDEO_LIST_SET request, and the reply comes
 * back through the event bus to onEventMainThread. setVideoListResult then filters the entries
 * into videoPreviewSetList, which the grid's adapter is built over. A background thread makes
 * thumbnails for videos that have no photo_url, and the UI thread uploads those files. The
 * MEDIA_FILES_UPLOAD_VIDEO_COVER reply pairs each returned id with its video and sends the covers.
 * Add and delete replies trigger a reload, and event delivery lasts from onViewCreated to
 * onDestroyView.
 */
package com.mellafen.android.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.VideoPreviewAdapter;
import com.mellafen.android.entity.BundleView;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.NoVideoCoverEntity;
import com.mellafen.android.entity.UploadMediaFilesEntity;
import com.mellafen.android.entity.VideoSetEntity;
import com.mellafen.android.ui.applyservice.TCVideoRecordActivity;
import com.mellafen.android.ui.imchat.immessagetype.FileUtil;
import com.mellafen.android.ui.personalcenter.VideoShowConfig;
import com.mellafen.android.ui.personalcenter.VideoViewPagerShowActivity;
import com.mellafen.android.util.CommonDialogUtils;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.Util;
import com.mellafen.android.util.VideoUtils;
import com.mellafen.android.widget.ViewPagerForScrollView;

import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imkit.RongContext;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;

public class InforVideoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Counts the entries kept by the status filter in the last load. It is reset on every load and
     * is posted as UPDATE_VIDEO_NUM only when it is greater than zero.
     */
    int videoNum = 0;

    /***********视图************/
    @ViewInject(R.id.rlRecordVideo)
    private RelativeLayout rlRecordVideo;

    /**
     * Built over videoPreviewSetList, so the code changes that list in place and then calls
     * notifyDataSetChanged instead of handing the adapter new data.
     */
    VideoPreviewAdapter videoPreviewAdapter;

    @ViewInject(R.id.rvVideo)
    RecyclerView rvVideo;
    /***********视图************/

    private ViewPagerForScrollView viewPager;
    /**
     * Sent as the "target" of the list request; it stays empty if the argument is missing.
     */
    private String serviceId = "";
    /**
     * "0" turns on editing, shows the record button and lets status "1" videos through; any other
     * value gives the read-only view.
     */
    String activityType;
    /**
     * The current thumbnail worker, replaced on each load. The worker's UI callback compares
     * itself against this field, so a batch from a replaced worker is thrown away.
     */
    private Thread videoPreviewThread = null;

    /************数据************/
    private ArrayList<VideoSetEntity> videoPreviewSetList = new ArrayList<>();
    /**
     * Rebuilt from videoPreviewSetList each time a video is played.
     */
    private ArrayList<String> videoUrlList = new ArrayList<>();
    /**
     * noVideoCoverList and fileList list the same cover-less videos in the same order.
     * uploadMediaFilesIdResult relies on that to pair upload ids with videos by index.
     */
    ArrayList<NoVideoCoverEntity> noVideoCoverList = new ArrayList<>();
    ArrayList<File> fileList = new ArrayList<>();
    /************数据************/
    private boolean canEdit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the argument bundle that newInstance builds; the pager reaches this fragment
        // inside a BundleView parcelable.
        BundleView bundleView = getArguments().getParcelable("bundleView");
        viewPager = bundleView != null ? (ViewPagerForScrollView) bundleView.getView() : null;
        serviceId = getArguments().getString("serviceId", "");
        // A missing activityType falls back to "1", the read-only mode.
        activityType = getArguments().getString("activityType", "1");
    }

    /**
     * 获取视频相册集
     */
    private void getVideoListSet() {
        // The request is tagged "VIDEO_LIST_SET", and its JSON string reply arrives as an EventMsg
        // of the same name in onEventMainThread.
        Map<String, String> dataMap = new LinkedHashMap<>();
        dataMap.put("operate", "getvideolist");
        dataMap.put("target", serviceId);
        CommonNetworkUtils.getInstance().getNetworkData("VIDEO_LIST_SET", getActivity(), dataMap, 1, 0);
    }

    /**
     * Packs the pager holder, the mode and the target id into arguments, which onCreate reads
     * back.
     */
    public static InforVideoFragment newInstance(BundleView bundleView, String activityType, String serviceId) {
        Bundle args = new Bundle();
        args.putParcelable("bundleView", bundleView);
        args.putString("serviceId", serviceId);
        args.putString("activityType", activityType);
        InforVideoFragment fragment = new InforVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public InforVideoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_video, container, false);
        // Registers this page's view with the pager for position 2.
        viewPager.setObjectForPosition(view, 2);
        LogUtils.i("onCreateView()");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering before init matters: init fires the list request, and the reply event has to
        // find this fragment already subscribed.
        RongContext.getInstance().getEventBus().register(this);
        LogUtils.i("onViewCreated()");
        init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register in onViewCreated, so events stop arriving once the view is
        // gone.
        RongContext.getInstance().getEventBus().unregister(this);
    }

    public void onEventMainThread(EventMsg msg) {
        // Both add and delete replies just reload the whole list rather than editing it locally.
        if ("ADD_SERVER_VIDEO".equals(msg.getMsg())) {
            getVideoListSet();
        } else if ("DELETE_VIDEO".equals(msg.getMsg())) {
            getVideoListSet();
        } else if ("VIDEO_LIST_SET".equals(msg.getMsg())) {
            setVideoListResult((String) msg.getObj());
        } else if ("MEDIA_FILES_UPLOAD_VIDEO_COVER".equals(msg.getMsg())) {
            // Upload results that arrive while isActive is false are ignored, so those covers are
            // not sent.
            if (isActive) {
                uploadMediaFilesIdResult((ArrayList<UploadMediaFilesEntity>) msg.getObj());
            }
        }
    }

    /**
     * 上传视频封面Id
     */
    private void uploadMediaFilesIdResult(ArrayList<UploadMediaFilesEntity> data) {
        // Results that don't match the current cover-less videos one for one (the list was
        // rebuilt by a reload while they were uploaded) are dropped; the next load uploads again.
        if (data.size() != noVideoCoverList.size()) {
            return;
        }
        for (int i = 0; i < noVideoCoverList.size(); i++) {
            // Pairs each cover-less video with an upload result by index. The results come back
            // in the same order as fileList.
            noVideoCoverList.get(i).setCover_media_id(data.get(i).getId());
        }
        // Sends a copy, so a later clear of noVideoCoverList during a reload doesn't change what
        // is being sent.
        CommonNetworkUtils.getInstance().uploadVideoCover(getActivity(), new ArrayList<>(noVideoCoverList));
    }

    /**
     * 设置视频集数据
     */
    private void setVideoListResult(String result) {
        // All three lists are cleared up front. After a non-empty reply the grid is not told about
        // the change until the thumbnail worker reports back.
        videoPreviewSetList.clear();
        noVideoCoverList.clear();
        fileList.clear();
        Gson gson = new Gson();
        // A literal "[]" skips parsing and the thumbnail thread. It resets videoNum, drops any
        // running thumbnail thread and refreshes the grid.
        if (result.equals("[]")) {
            LogUtils.i("相册没有更多数据");
            videoNum = 0;
            if (videoPreviewThread != null) {
                videoPreviewThread.interrupt();
                videoPreviewThread = null;
            }
            if (videoPreviewAdapter != null) {
                setNoVideoView();
                videoPreviewAdapter.notifyDataSetChanged();
            }
        } else {
            // Gson returns null for a "null" body, and in that case the lists stay empty and
            // nothing is refreshed.
            List<VideoSetEntity> data = gson.fromJson(result, new TypeToken<List<VideoSetEntity>>() {
            }.getType());
            if (data != null) {
                videoNum = 0;
                for (VideoSetEntity m : data) {
                    String status = m.getStatus();
                    // Example: for statuses "1", "2" and "3", mode "0" keeps two videos (videoNum
                    // 2), while any other mode keeps only the "2" one (videoNum 1).
                    if ("0".equals(activityType))   //自己的主页与模特的主页显示的视频规则不同
                    {
                        if ("1".equals(status) || "2".equals(status))
                        {
                            videoNum++;
                            videoPreviewSetList.add(m);
                        }
                    } else {

                        if ("2".equals(status))
                        {
                            videoNum++;
                            videoPreviewSetList.add(m);
                        }
                    }

                }

                // Interrupting stops the old worker at its next per-item check. If it has already
                // posted to the UI thread, the identity check there drops its batch.
                if (videoPreviewThread != null) {
                    videoPreviewThread.interrupt();
                    videoPreviewThread = null;
                }
                // The worker walks its own copy of the list, but the entries are the same objects,
                // so the bitmaps it sets show up in the adapter's items.
                final ArrayList<VideoSetEntity> previewList = new ArrayList<>(videoPreviewSetList);
                // Results are collected in worker-local lists and only moved into the shared
                // fields on the UI thread.
                final ArrayList<NoVideoCoverEntity> coverList = new ArrayList<>();
                final ArrayList<File> files = new ArrayList<>();
                videoPreviewThread = new Thread(() -> {
                    if (previewList != null) {
                        for (int i = 0; i < previewList.size(); i++) {
                            if (Thread.currentThread().isInterrupted()) {
                                return;
                            }

                            // Only videos with an empty photo_url get a generated thumbnail. Each
                            // one adds entries to coverList and files in the same step,
                            // so index i means the same video in both lists.
                            if (TextUtils.isEmpty(previewList.get(i).getPhoto_url()))   //没有视频封面的，需要截图
                            {
                                // Frame extraction runs here on the worker thread, not on the main
                                // thread.
                                Bitmap bitmap = VideoUtils.getVideoThumb(previewList.get(i).getVideo_url());
                                LogUtils.i("截图：" + bitmap + ",i:" + i);
                                previewList.get(i).setBitmap(bitmap);
                                previewList.get(i).setAddVideo(false);
                                NoVideoCoverEntity noVideoCoverEntity = new NoVideoCoverEntity();
                                noVideoCoverEntity.setBitmap(bitmap);
                                noVideoCoverEntity.setVideo_id(previewList.get(i).getVideo_id());
                                noVideoCoverEntity.setFile(FileUtil.createFile(bitmap));
                                coverList.add(noVideoCoverEntity);
                                files.add(noVideoCoverEntity.getFile());
                            }
                        }
                        // Checked once more after the loop, so a worker interrupted during its
                        // last thumbnail never posts results.
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                        // Captured so the UI runnable can tell whether this worker is still the
                        // current one.
                        final Thread worker = Thread.currentThread();
                        // When the fragment is no longer attached, getActivity is null and the
                        // finished batch is simply dropped.
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: load A starts worker A, then load B replaces
                                    // videoPreviewThread with worker B. When A's runnable runs, it
                                    // sees it is not current and returns, so only B's covers reach
                                    // the shared lists.
                                    if (worker != videoPreviewThread) {
                                        return;
                                    }
                                    noVideoCoverList.clear();
                                    noVideoCoverList.addAll(coverList);
                                    fileList.clear();
                                    fileList.addAll(files);
                                    if (videoPreviewAdapter != null) {
                                        // The count is posted only when videos remain; an empty
                                        // result shows the empty view instead.
                                        if (videoNum > 0) {
                                            RongContext.getInstance().getEventBus().post(new EventMsg("UPDATE_VIDEO_NUM", videoNum));
                                        } else {
                                            setNoVideoView();
                                        }
                                        videoPreviewAdapter.notifyDataSetChanged();
                                        LogUtils.i("视频集数量：" + videoNum);
                                        // An upload is started only when at least one video needed
                                        // a generated thumbnail.
                                        if (noVideoCoverList.size() > 0) {
                                            // Clears the shared upload file list before queuing
                                            // a copy of this batch, which the upload empties as
                                            // it goes, so a reload can't empty it. The result
                                            // comes back as MEDIA_FILES_UPLOAD_VIDEO_COVER in
                                            // onEventMainThread.
                                            CommonNetworkUtils.getInstance().clearnFileList();
                                            CommonNetworkUtils.getInstance().uploadMediaFiles(getActivity(), new ArrayList<>(fileList), "MEDIA_FILES_UPLOAD_VIDEO_COVER");
                                        }
                                    }
                                }
                            });

                    }
                });
                videoPreviewThread.start();
            }
        }
    }

    @Override
    protected void init() {
        rlRecordVideo.setOnClickListener(this);
        setVideoRecyclerView();
        // The record entry is visible only in mode "0".
        if (!"0".equals(activityType)) {
            rlRecordVideo.setVisibility(View.GONE);
        }
    }

    /**
     * 设置视频预览的RecyclerView
     */
    private void setVideoRecyclerView() {
        // canEdit is true only in mode "0" and goes to the adapter's constructor.
        canEdit = "0".equals(activityType);
        // The request goes out before the adapter exists, but the reply is asynchronous, so the
        // adapter is set by the time it is handled.
        getVideoListSet();
        // Two columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        rvVideo.setLayoutManager(layoutManager);
        videoPreviewAdapter = new VideoPreviewAdapter(R.layout.item_preview_video, videoPreviewSetList, canEdit);
        rvVideo.setAdapter(videoPreviewAdapter);
        videoPreviewAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.ivDelete) {
                    // The position indexes videoPreviewSetList directly, because that list backs
                    // the adapter.
                    deleteVideo(videoPreviewSetList.get(position).getVideo_id());
                }
            }
        });
        videoPreviewAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                playVideo(position);
            }
        });
    }

    /** On another user's page, an empty grid says that the provider has no videos yet. */
    private void setNoVideoView() {
        // The empty view is set only for another user's page; in mode "0" an empty grid stays
        // blank.
        if (!"0".equals(activityType)) {
            View emptyView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) rvVideo.getParent(), false);
            TextView tvEmpty = (TextView) emptyView.findViewById(R.id.tvEmpty);
            tvEmpty.setText("模特暂未发布视频");
            videoPreviewAdapter.setEmptyView(emptyView);
        }
    }

    /**
     * 播放视频
     *
     * @param position 视频下标
     */
    private void playVideo(int position) {
        // The URL list is rebuilt from videoPreviewSetList on every call.
        videoUrlList = new ArrayList<>();
        for (int i = 0; i < videoPreviewSetList.size(); i++) {
            videoUrlList.add(videoPreviewSetList.get(i).getVideo_url());
        }
        // Playback opens at the tapped position inside the full URL list, so the viewer can page
        // through every video.
        VideoShowConfig config = new VideoShowConfig.Builder()
                .setIsShowNumber(true)
                .setPosition(position)
                .setListData(videoUrlList)
                .isShowWaterMark(true)
                .build();
        VideoViewPagerShowActivity.startActivity(getActivity(), config);
    }

    /***
     * 删除视频
     */
    private void deleteVideo(String video_id) {
        // Only the confirm button sends the removal. Its DELETE_VIDEO reply makes
        // onEventMainThread reload the list.
        CommonDialogUtils.getInstance().tipsDialog(getActivity(), "删除视频", "是否确认删除", "取消", "确认", new CommonDialogUtils.MyDialogClickListener() {
            @Override
            public void rightBtn(View view) {
                Map<String, String> dataMap = new LinkedHashMap<>();
                dataMap.put("operate", "removeservervideo");
                dataMap.put("video_id", video_id);
                CommonNetworkUtils.getInstance().getNetworkData("DELETE_VIDEO", getActivity(), dataMap, 1, 0);
            }

            @Override
            public void leftBtn(View view) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are only handled when isClickAllowed returns true.
        if (!Util.isClickAllowed()) {
            return;
        }
        switch (v.getId()) {
            //录制视频
            case R.id.rlRecordVideo:
                recordVideo();
                break;
        }
    }

    /**
     * 录制视频
     */
    private void recordVideo() {
        Intent recordIntent = new Intent(getActivity(), TCVideoRecordActivity.class);
        // Recording length is limited to between 6,000 and 30,000 milliseconds.
        recordIntent.putExtra("record_config_min_duration", 6 * 1000);
        recordIntent.putExtra("record_config_max_duration", 30 * 1000);
        recordIntent.putExtra("mpurl", "");
        recordIntent.putExtra("record_config_aspect_ratio", 0);
        recordIntent.putExtra("record_config_recommend_quality", 2);
        recordIntent.putExtra("type", 300);
        // Started from the host activity with request code 200, so the recording result goes to
        // that activity's onActivityResult, not to this fragment.
        getActivity().startActivityForResult(recordIntent, 200);
    }

    private void uploadVideoCover() {
    }
}
