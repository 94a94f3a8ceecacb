/*
 * Shows a user's photos grouped by date in a two-column grid and lets the owner select and delete
 * them. Data comes back through the event bus. initData asks CommonNetworkUtils for the list under
 * the tag "ALBUM_LIST_SET", and onEventMainThread passes the returned JSON to setAlbumListResult,
 * which rebuilds showAlbumList as header and photo entries and refreshes the adapter. A delete,
 * either one photo from its icon or every selected photo joined by "||", is sent under the tag
 * "DELETE_ALBUM". The event for that tag starts a new fetch with the same request map. Edit state
 * lives in isEditStatus and isSelectAll and is copied to the adapter before each redraw.
 */
package com.mellafen.android.ui.personalcenter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.AlbumMoreAdapter;
import com.mellafen.android.decoration.GridSectionAverageGapItemDecoration;
import com.mellafen.android.entity.AlbumEntity;
import com.mellafen.android.entity.AlbumSectionEntity;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.CommonDialogUtils;
import com.mellafen.android.util.CommonNetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;

/**
 * 更多相册
 */
public class AlbumMoreActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.rv)
    private RecyclerView rv;
    @ViewInject(R.id.right_btn)
    private TextView rightBtn;
    @ViewInject(R.id.tvDelete)
    private TextView tvDelete;
    @ViewInject(R.id.tvSelectAll)
    private TextView tvSelectAll;
    @ViewInject(R.id.rlEdit)
    private RelativeLayout rlEdit;
    private AlbumMoreAdapter adapter;
    /**
     * Flat list shown by the adapter: header entries carry a date, the others wrap a photo in t.
     * It is the instance passed to the adapter's constructor, so it is cleared and refilled in
     * place rather than reassigned.
     */
    private List<AlbumSectionEntity> showAlbumList;
    /**
     * Read from the "canEdit" extra, false by default; when false the edit button is hidden, so
     * edit mode cannot be entered.
     */
    private boolean canEdit = false;
    private boolean isEditStatus = false;
    private boolean isSelectAll = false;
    /**
     * Request parameters for the list fetch, kept so the DELETE_ALBUM handler can repeat the same
     * request.
     */
    private Map<String, String> map;

    /**
     * 友盟统计
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {

        init("相册", true, 0);
    }

    @Override
    protected void initData() {

        // The target extra goes into the request unchanged; getStringExtra gives null when it is
        // absent.
        canEdit = this.getIntent().getBooleanExtra("canEdit", false);
        String target = this.getIntent().getStringExtra("target");

        if (canEdit) {
            rightBtn.setText("编辑");
        } else {
            rightBtn.setVisibility(View.GONE);
        }

        map = new LinkedHashMap<>();
        map.put("operate","getphotolist");
        map.put("target",target);

        // The result is not returned here; it comes back as an EventMsg with this tag in
        // onEventMainThread.
        CommonNetworkUtils.getInstance().getNetworkData("ALBUM_LIST_SET",this,map,1,0);

        showAlbumList = new ArrayList<>();
        adapter = new AlbumMoreAdapter(R.layout.item_album_more, R.layout.item_album_more_head,showAlbumList,canEdit);
        GridLayoutManager manager = new GridLayoutManager(this,2);
        rv.setLayoutManager(manager);
        GridSectionAverageGapItemDecoration itemDecoration = new GridSectionAverageGapItemDecoration(2,5,12,0);
        rv.addItemDecoration(itemDecoration);
        rv.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Header rows ignore taps; a photo row opens the full image from its URL.
                if (!showAlbumList.get(position).isHeader) {
                    ShowImageActivity.openActivity(AlbumMoreActivity.this,null,showAlbumList.get(position).t.getPhoto_url(),-1,-1);
                }
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                switch (view.getId()) {
                    case R.id.ivSelect:  //选择
                        // Flips the photo's flag and swaps the icon on the tapped view directly,
                        // without notifying the adapter. For example, an unselected photo becomes
                        // selected and gets album_selected.
                        boolean isChecked = showAlbumList.get(position).t.isSelect();
                        showAlbumList.get(position).t.setSelect(!isChecked);
                        if (isChecked) {
                            ((ImageView)view).setImageResource(R.drawable.album_select);
                        } else {
                            ((ImageView)view).setImageResource(R.drawable.album_selected);
                        }
                        break;
                    case R.id.ivDelete:  //删除
                        String photoId = showAlbumList.get(position).t.getPhoto_id();
                        // A single-photo delete goes through the same confirmation dialog as the
                        // batch delete, with one id instead of a joined list.
                        deleteAlbumDialog(photoId);
                        break;
                }
            }
        });
    }

    /**
     *
     * @param isSelect 全选
     */
    private void selectAll(boolean isSelect) {

        // Sets every photo entry's flag to isSelect; headers have no photo and are skipped.
        for (AlbumSectionEntity entity : showAlbumList) {
            if (!entity.isHeader) {
                if (isSelect) {
                    entity.t.setSelect(true);
                } else {
                    entity.t.setSelect(false);
                }
            }
        }
        // Passes the current edit state to the adapter before the redraw. Leaving edit mode calls
        // this with false, which also clears every pick.
        adapter.setEditStatus(isEditStatus);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initListener() {

        tvSelectAll.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
    }

    private void deleteMore() {

        // Joins the ids of the selected photos with "||"; for example, selected ids 12 and 15 give
        // "12||15". An empty result means nothing is selected, so the toast appears and no dialog
        // opens.
        String photoIds = "";
        for (int i = 0; i < showAlbumList.size(); i ++) {
            if (!showAlbumList.get(i).isHeader) {
                if (showAlbumList.get(i).t.isSelect()) {
                    if (TextUtils.isEmpty(photoIds)) {
                        photoIds = showAlbumList.get(i).t.getPhoto_id();
                    } else {
                        photoIds = photoIds + "||" + showAlbumList.get(i).t.getPhoto_id();
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(photoIds)) {
            deleteAlbumDialog(photoIds);
        } else {
            showToastMsgShort("请至少选中一个");
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.right_btn:
                // Entering edit mode resets the select-all toggle and its label; leaving it goes
                // through selectAll(false), which clears the per-photo flags.
                isEditStatus = !isEditStatus;
                if (isEditStatus) {
                    rightBtn.setText("取消");
                    rlEdit.setVisibility(View.VISIBLE);
                    adapter.setEditStatus(isEditStatus);
                    tvSelectAll.setText("全选");
                    isSelectAll = false;
                    adapter.notifyDataSetChanged();
                } else {
                    rightBtn.setText("编辑");
                    rlEdit.setVisibility(View.GONE);
                    selectAll(false);
                }
                break;
            case R.id.tvSelectAll:
                // The label shows what the next tap will do: "取消" while everything is selected,
                // "全选" otherwise.
                isSelectAll = !isSelectAll;
                if (isSelectAll) {
                    tvSelectAll.setText("取消");
                } else {
                    tvSelectAll.setText("全选");
                }
                selectAll(isSelectAll);
                break;
            case R.id.tvDelete:
                deleteMore();
                break;
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_album_more;
    }

    @Override
    public boolean useEventBus() {
        // Returns true so the screen takes part in the event bus that carries the network results
        // to onEventMainThread.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(EventMsg event) {

        if ("ALBUM_LIST_SET".equals(event.getMsg())) { //相册列表
            // A fresh list always drops out of edit mode, so selections never survive a reload.
            isEditStatus = false;
            rightBtn.setText("编辑");
            rlEdit.setVisibility(View.GONE);
            adapter.setEditStatus(false);
            setAlbumListResult((String)event.getObj());
        } else if ("DELETE_ALBUM".equals(event.getMsg())) { //删除相册

            // Any delete result reloads the list with the original request map; the response
            // itself does not touch showAlbumList.
            CommonNetworkUtils.getInstance().getNetworkData("ALBUM_LIST_SET",this,map,1,0);
        }
    }

    /**
     *
     * @describe 删除相册
     */
    private void deleteAlbumDialog(final String photoId) {

        CommonDialogUtils.getInstance().tipsDialog(this, "删除图片",
                "是否确认删除", "取消","确认", new CommonDialogUtils
                .MyDialogClickListener() {
            @Override
            public void rightBtn(View view) {


                // This local map shadows the field, so the field keeps the list request for later
                // reloads.
                Map<String, String> map = new LinkedHashMap<>();
                map.put("operate", "removeserverphoto");
                map.put("photo_id", photoId);
                CommonNetworkUtils.getInstance().getNetworkData("DELETE_ALBUM",AlbumMoreActivity.this,map,1,0);
            }

            @Override
            public void leftBtn(View view) {

            }
        });
    }

    /**
     *
     * @param result
     * @describe 相册列表
     */
    private void setAlbumListResult(String result) {

        // Cleared before parsing, so an empty "[]" result leaves the grid empty and shows the
        // toast.
        showAlbumList.clear();
        Gson gson = new Gson();
        if (result.equals("[]")) {
            showToastMsgLong("没有更多数据");
        } else {
            Type albumListType = new TypeToken<List<AlbumEntity>>() {
            }.getType();
            List<AlbumEntity> albumList = gson.fromJson(result, albumListType);
            for (AlbumEntity album : albumList) {
                ArrayList<AlbumEntity.PhotoInfo> photoInfos = album.getPhoto_info();
                if (photoInfos != null) {
                    boolean isAdd = true;
                    for (AlbumEntity.PhotoInfo photoInfo : photoInfos) {
                        // Only photos with status "1" or "2" are listed, and an album gets one
                        // header, added just before its first such photo. For example, statuses
                        // "0", "1", "2" give a header plus two photos; an album with all "0" adds
                        // nothing.
                        if ("1".equals(photoInfo.getStatus()) || "2".equals(photoInfo.getStatus())) {
                            if (isAdd) {
                                AlbumSectionEntity head = new AlbumSectionEntity(true, album.getDate_time());
                                showAlbumList.add(head);
                                isAdd = false;
                            }
                            // Resets the flag so reloaded photos start unselected.
                            photoInfo.setSelect(false);
                            AlbumSectionEntity normal = new AlbumSectionEntity(photoInfo);
                            showAlbumList.add(normal);
                        }
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
