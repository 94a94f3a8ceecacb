/*
 * Shows a photo album as a two-column grid of date headers and photos, and lets the user add
 * photos from the gallery or camera or delete them when the "activityType" argument is "0".
 * Network requests go through CommonNetworkUtils, and their results come back as EventMsg posts on
 * the RongContext event bus, handled in onEventMainThread. Adding, deleting or uploading always
 * ends in a new list request, so the grid is rebuilt from the server. The flow is: upload picked
 * files, get a MEDIA_FILES_UPLOAD event, send their ids with addserverphoto, then reload. The list
 * showAlbumList is shared by the adapter, the click handlers and the viewer index lookup, so it
 * must exist before any result arrives.
 */
package com.mellafen.android.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.bigkoo.alertview.AlertView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.donkingliang.imageselector.utils.ImageSelectorUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.AlbumPreviewAdapter;
import com.mellafen.android.decoration.GridSectionAverageGapItemDecoration;
import com.mellafen.android.entity.AlbumEntity;
import com.mellafen.android.entity.AlbumSectionEntity;
import com.mellafen.android.entity.BundleView;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.UploadMediaFilesEntity;
import com.mellafen.android.util.CommonDialogUtils;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.RxPermissionUtils;
import com.mellafen.android.util.SDcardSavePathUtils;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ViewPagerForScrollView;

import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imkit.RongContext;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;

public class InforAlbumFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Button that opens the add-photo action sheet; it is hidden in init unless activityType is
     * "0".
     */
    @ViewInject(R.id.rlAddAlbum)
    private RelativeLayout rlAddAlbum;
    @ViewInject(R.id.rvPicture)
    private RecyclerView rvPicture;
    /**
     * Flat adapter data mixing header rows (isHeader true, holding a date) with photo rows (t
     * holds the PhotoInfo); adapter positions index straight into it.
     */
    private List<AlbumSectionEntity> showAlbumList;
    private AlbumPreviewAdapter adapter;
    private boolean canEdit = false;
    /**
     * Counts only photo rows from the last list result, never headers.
     */
    private int albumNum = 0;
    private String serviceId;
    /**
     * Taken from the parcelable BundleView argument; onCreateView hands it this fragment's root
     * view for page index 1.
     */
    private ViewPagerForScrollView viewPager;
    /**
     * Camera output file; it is set before the capture intent starts and read back in
     * onActivityResult for request code 1001.
     */
    private File tempFile;
    private Uri fileUri;
    /**
     * Files for the next upload; it is cleared before each camera or gallery result is added.
     */
    private ArrayList<File> pictureList = new ArrayList<>();
    /**
     * Photo URLs in display order without headers, which the picture viewer pages through.
     */
    private ArrayList<String> pictureShowList;
    /**
     * Marks pictureShowList as built from the current showAlbumList; setAlbumListResult clears it
     * so the list is rebuilt after each reload.
     */
    private boolean hasGetPicutreUrl = false;
    /**
     * "0" turns on edit mode (add, delete and select); any other value, including the default "1",
     * shows only status-"2" photos read-only.
     */
    private String activityType;

    @Override
    protected void init() {
        rlAddAlbum.setOnClickListener(this);
        setAlbumRecyclerView();
        // Hiding happens after setAlbumRecyclerView, so the list request is sent in both modes.
        if (!"0".equals(activityType)) {
            rlAddAlbum.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from newInstance; serviceId defaults to "" and activityType to "1" when
        // absent.
        BundleView bundleView = getArguments().getParcelable("bundleView");
        viewPager = bundleView !=null ? (ViewPagerForScrollView)bundleView.getView(): null;
        serviceId = getArguments().getString("serviceId", "");
        activityType = getArguments().getString("activityType", "1");
    }

    public static InforAlbumFragment newInstance(BundleView bundleView, String type, String serviceId) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("bundleView", bundleView);
        bundle.putString("serviceId", serviceId);
        bundle.putString("activityType", type);
        InforAlbumFragment fragment = new InforAlbumFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_album, container, false);
        // Registers this view with the parent pager for position 1.
        viewPager.setObjectForPosition(view, 1);
        LogUtils.i("onCreateView()");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration is tied to the view lifetime and undone in onDestroyView, so events that
        // would touch rvPicture or adapter only arrive while the view exists.
        RongContext.getInstance().getEventBus().register(this);
        LogUtils.i("onViewCreated()");
        init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RongContext.getInstance().getEventBus().unregister(this);
    }

    /**
     * Dispatches bus events by message string; both add and delete results trigger a full list
     * reload rather than local edits.
     */
    public void onEventMainThread(EventMsg eventMsg) {
        String msg = eventMsg.getMsg();
        if ("ADD_ALBUM_PICUTRE".equals(msg)) {
            getAlbumListSet();
        } else if ("DELETE_ALBUM".equals(msg)) {
            getAlbumListSet();
        } else if ("ALBUM_LIST_SET".equals(msg)) {
            setAlbumListResult((String) eventMsg.getObj());
        } else if ("MEDIA_FILES_UPLOAD".equals(msg)) {
            // Upload results are only handled while isActive is set, so another screen's upload
            // completing doesn't add photos to this album.
            if (isActive) {
                uploadMediaFilesIdResult((ArrayList<UploadMediaFilesEntity>) eventMsg.getObj());
            }
        }
    }

    /**
     * Joins the uploaded ids with "||": ids a, b, c give "a||b||c". Because the check is on the
     * running string being empty, leading empty ids are dropped, and an empty list sends "". The
     * ADD_ALBUM_PICUTRE tag makes the reply reload the list.
     */
    private void uploadMediaFilesIdResult(ArrayList<UploadMediaFilesEntity> fileList) {
        String media_id = "";
        for (UploadMediaFilesEntity entity : fileList) {
            if (TextUtils.isEmpty(media_id)) {
                media_id = entity.getId();
            } else {
                media_id = media_id + "||" + entity.getId();
            }
        }
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "addserverphoto");
        map.put("media_id", media_id);
        CommonNetworkUtils.getInstance().getNetworkData("ADD_ALBUM_PICUTRE", getActivity(), map, 1, 0);
    }

    /**
     * Rebuilds showAlbumList from the JSON list result and notifies the adapter. The literal "[]"
     * skips parsing; anything else is parsed by Gson as a list of AlbumEntity.
     */
    private void setAlbumListResult(String result) {
        hasGetPicutreUrl = false;
        // Cleared in place rather than replaced, because the adapter holds this same list object.
        showAlbumList.clear();
        albumNum = 0;
        Gson gson = new Gson();
        if (result.equals("[]")) {
            LogUtils.i("相册没有更多数据");
        } else {
            List<AlbumEntity> albumList = gson.fromJson(result, new TypeToken<List<AlbumEntity>>() {
            }.getType());
            if (albumList != null) {
                albumNum = 0;
                for (AlbumEntity entity : albumList) {
                    ArrayList<AlbumEntity.PhotoInfo> photo_info = entity.getPhoto_info();
                    if (photo_info != null) {
                        AlbumSectionEntity albumSectionEntity;
                        // Reset per album entity, so each date gets one header, added just before
                        // its first qualifying photo; an entity with no qualifying photo adds no
                        // header.
                        boolean headFlag = true;
                        for (AlbumEntity.PhotoInfo info : photo_info) {
                            String status = info.getStatus();
                            //区分自己的相册和模特的相册
                            if ("0".equals(activityType)) {
                                // Edit mode shows status "1" and "2". For example, photos with
                                // status 1, 2, 0 give a header plus two rows and albumNum 2, while
                                // read-only mode shows a header plus one row.
                                if ("1".equals(status) || "2".equals(status)) {
                                    if (headFlag) {
                                        headFlag = false;
                                        String date = entity.getDate_time();
                                        albumSectionEntity = new AlbumSectionEntity(true, date);
                                        showAlbumList.add(albumSectionEntity);
                                    }
                                    // Selection state from any earlier load is reset so every
                                    // photo starts unselected.
                                    info.setSelect(false);
                                    albumSectionEntity = new AlbumSectionEntity(info);
                                    showAlbumList.add(albumSectionEntity);
                                    albumNum++;
                                }
                            } else {
                                if ("2".equals(status)) {
                                    if (headFlag) {
                                        headFlag = false;
                                        String date = entity.getDate_time();
                                        albumSectionEntity = new AlbumSectionEntity(true, date);
                                        showAlbumList.add(albumSectionEntity);
                                    }
                                    info.setSelect(false);
                                    albumSectionEntity = new AlbumSectionEntity(info);
                                    showAlbumList.add(albumSectionEntity);
                                    albumNum++;
                                }
                            }
                        }
                    }
                }
            }
        }
        LogUtils.i("相册数量：" + albumNum);
        // The count is posted only when positive; zero posts nothing. In read-only mode an
        // empty-view message is set instead.
        if (albumNum > 0) {
            RongContext.getInstance().getEventBus().post(new EventMsg("UPDATE_ALBUM_NUM", albumNum));
        } else {
            if (!"0".equals(activityType)) {
                View view = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) rvPicture.getParent(), false);
                TextView tvText = view.findViewById(R.id.tvEmpty);
                tvText.setText("模特暂未发布相册");
                adapter.setEmptyView(view);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void getAlbumListSet() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "getphotolist");
        map.put("target", serviceId);
        // The ALBUM_LIST_SET tag routes the reply back to setAlbumListResult through
        // onEventMainThread.
        CommonNetworkUtils.getInstance().getNetworkData("ALBUM_LIST_SET", getActivity(), map, 1, 0);
    }

    /**
     * Opens the full-screen viewer on the flat URL list, starting at the photo matching the tapped
     * adapter row.
     */
    private void showImage(int position) {
        int realPosition = getPictureIndex(position);
        PictureConfig config = new PictureConfig.Builder()
                .setListData(pictureShowList)//图片集合
                .setPosition(realPosition)  //图片下标
                .setDownloadPath("pictureviewer")//图片保存路径
                .setIsShowNumber(true)//是否显示条目数
                .setPlacrHolder(R.drawable.default_man_head_image) // 占位图
                .isShowWaterMark(true)
                .build();
        ImagePagerActivity.startActivity(getActivity(), config);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Maps an adapter position, which counts headers, to the photo's index in pictureShowList.
     * With rows [H, p1, p2, H, p3], position 4 finds p3's URL and returns 2. The first equal URL
     * wins, so duplicate URLs open at the first copy. A header or an unmatched URL falls back to
     * the raw position.
     */
    private int getPictureIndex(int position) {
        if (!hasGetPicutreUrl) {
            if (pictureShowList == null) {
                pictureShowList = new ArrayList<>();
            }
            pictureShowList.clear();
            for (int i = 0; i < showAlbumList.size(); i++) {
                if (!showAlbumList.get(i).isHeader) {
                    pictureShowList.add(showAlbumList.get(i).t.getPhoto_url());
                }
            }
            hasGetPicutreUrl = true;
        }
        if (pictureShowList != null && !showAlbumList.get(position).isHeader) {
            String thisUrl = showAlbumList.get(position).t.getPhoto_url();
            for (int i = 0; i < pictureShowList.size(); i++) {
                if (thisUrl != null && thisUrl.equals(pictureShowList.get(i))) {
                    return i;
                }
            }
        }
        return position;
    }


    private void setAlbumRecyclerView() {
        // Created before the request goes out because setAlbumListResult clears this list when the
        // reply arrives.
        showAlbumList = new ArrayList<>();
        getAlbumListSet();
        canEdit = "0".equals(activityType);
        adapter = new AlbumPreviewAdapter(R.layout.item_album_more, R.layout.item_album_more_head, showAlbumList, canEdit);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        rvPicture.setLayoutManager(manager);
        // Spacing decoration for the two-column grid; its numeric arguments are passed through
        // unchanged.
        rvPicture.addItemDecoration(new GridSectionAverageGapItemDecoration(4, 5, 0, 0));
        rvPicture.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Header rows have no photo, so taps on them are ignored; photo taps open the
                // viewer only when Util.isClickAllowed() returns true.
                if (!showAlbumList.get(position).isHeader) {
                    if (Util.isClickAllowed()) {
                        showImage(position);
                    }
                }
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.ivDelete:
                        // The delete icon's photo id is captured now and passed to the confirm
                        // dialog, which sends it only if the user confirms.
                        deleteAlbumDialog(showAlbumList.get(position).t.getPhoto_id());
                        break;
                    case R.id.ivSelect:
                        // Flips the stored flag and swaps the icon directly on the clicked view
                        // without notifying the adapter; the icon chosen matches the new state, so
                        // a photo that was selected gets album_select.
                        boolean select = showAlbumList.get(position).t.isSelect();
                        showAlbumList.get(position).t.setSelect(!select);
                        if (select) {
                            ((ImageView) view).setImageResource(R.drawable.album_select);
                        } else {
                            ((ImageView) view).setImageResource(R.drawable.album_selected);
                        }
                        break;
                }
            }
        });
    }

    private void deleteAlbumDialog(final String photoId) {
        // The left (cancel) button closes without action. The right button sends
        // removeserverphoto, whose DELETE_ALBUM reply reloads the list.
        CommonDialogUtils.getInstance().tipsDialog(getActivity(), "删除图片", "是否确认删除", "取消", "确认", new CommonDialogUtils.MyDialogClickListener() {
            @Override
            public void leftBtn(View v) {

            }

            @Override
            public void rightBtn(View v) {
                Map<String, String> map = new LinkedHashMap<>();
                map.put("operate", "removeserverphoto");
                map.put("photo_id", photoId);
                CommonNetworkUtils.getInstance().getNetworkData("DELETE_ALBUM", getActivity(), map, 1, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // All clicks pass the same Util.isClickAllowed() gate before dispatch.
        if (Util.isClickAllowed()) {
            switch (v.getId()) {
                case R.id.rlAddAlbum:
                    addAlbum();
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result: the image was written to tempFile through EXTRA_OUTPUT, so the file is
        // uploaded directly and the intent data is not read.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            pictureList.clear();
            pictureList.add(tempFile);

            // The shared upload helper's file list is cleared before each upload; the upload
            // result comes back as MEDIA_FILES_UPLOAD.
            CommonNetworkUtils.getInstance().clearnFileList();
            CommonNetworkUtils.getInstance().uploadMediaFiles(getActivity(), pictureList, "");
        } else if (requestCode == 1000 && data != null) {
            pictureList.clear();
            // 用户选择的图片路径List
            ArrayList<String> images = data.getStringArrayListExtra("select_result");
            for (String imgPath : images) {
                File file = new File(imgPath);
                pictureList.add(file);
            }
            CommonNetworkUtils.getInstance().clearnFileList();
            CommonNetworkUtils.getInstance().uploadMediaFiles(getActivity(), pictureList, "");
        }
    }

    private void addAlbum() {
        String[] strList = {"相册", "相机"};
        // Options are matched by their label text, so renaming an entry in strList also needs its
        // case label changed. Positions below zero, such as cancel, do nothing.
        AlertView alertView = new AlertView("图片添加方式", null, "取消", new String[]{}, strList, getActivity(), AlertView.Style.ActionSheet, (o, position) -> {
            if (position > -1) {
                switch (strList[position]) {
                    case "相册":
                        // Request code 1000 matches the gallery branch in onActivityResult.
                        ImageSelectorUtils.openPhoto(getActivity(), 1000, false, 3);
                        break;
                    case "相机":
                        checkPermission();
                        break;
                }
            }
        });
        alertView.show();
    }


    private void checkPermission() {
        // Camera access plus external storage read and write are requested together before the
        // capture intent is built.
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        RxPermissionUtils.checkPermissionRequest(getActivity(), new RxPermissionUtils.ApplyPermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                // 启动系统相机
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                tempFile = null;
                // A fresh path is made on every capture so that tempFile always points at the file
                // this capture writes.
                tempFile = new File(SDcardSavePathUtils.getSDCardPath(File.separator + "CameraPicture", "CameraPicture", ".png"));
                LogUtils.i(tempFile.getPath());
                // 兼容：Android 7.0 及以上需通过 FileProvider 获取 Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fileUri = FileProvider.getUriForFile(getActivity(), "com.mellafen.android.fileProvider", tempFile);
                } else {
                    // 获取 拍照后得到的图片 的 原文件uri
                    fileUri = Uri.fromFile(tempFile);
                }
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                // Lets the camera app write through the content URI it was given.
                captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Request code 1001 matches the camera branch in onActivityResult.
                getActivity().startActivityForResult(captureIntent, 1001);
            }

            @Override
            public void onPermissionsDenied() {
                // If permission is denied, no capture starts and a dialog explains the denial.
                CommonDialogUtils.getInstance().showDeniedPermissionDialog(getActivity());
            }
        }, perms);

    }


}
