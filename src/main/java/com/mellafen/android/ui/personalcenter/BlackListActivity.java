/*
 * Lists the current user's blocked contacts and lets them unblock one. initData wires the
 * RecyclerView, adapter and pull-to-refresh, then getBlackList fetches the list from the server,
 * refills mDatas and redraws. Tapping a row opens a confirmation dialog. Confirming calls
 * blackDelete; on server code 0 it also removes the contact from the RongIM blacklist, and only
 * that success shows a notice whose button reloads the list. mDatas is the one list the adapter
 * was built on, so it is cleared and refilled in place rather than replaced.
 */
package com.mellafen.android.ui.personalcenter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.BlackListAdapter;
import com.mellafen.android.entity.BlackListEntity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.BGACustomRefreshViewHolder;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BlackListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    @ViewInject(R.id.rv)
    private RecyclerView rv;
    @ViewInject(R.id.refresh_layout)
    private BGARefreshLayout refreshLayout;
    /**
     * One span, so the grid lays rows out as a single-column list.
     */
    private GridLayoutManager gManager;
    private BlackListAdapter mAdapter;
    /**
     * Shared with BlackListAdapter by reference; getBlackList clears and refills this same
     * instance so the adapter keeps seeing it.
     */
    private List<BlackListEntity> mDatas = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_black_list;
    }

    @Override
    protected void initView() {
        init("黑名单", true);
    }

    @Override
    protected void initData() {
        gManager = new GridLayoutManager(this, 1);
        rv.setLayoutManager(gManager);
        rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter = new BlackListAdapter(this, mDatas);
        rv.setAdapter(mAdapter);
        refreshLayout.setDelegate(this);
        BGACustomRefreshViewHolder refreshViewHolder;
        // 设置下拉刷新
        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        refreshViewHolder = new BGACustomRefreshViewHolder(this, false);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);

        // The position indexes mDatas, the same list the adapter was built on, so this list must
        // stay in step with what is displayed. The dialog opens only when Util.isClickAllowed()
        // returns true.
        mAdapter.setOnItemClickListener((view, position) -> {
            if (Util.isClickAllowed()){
                dialogShows("确定要移除黑名单？", mDatas.get(position).getServer_id());
            }
        });
        // The first load comes last, after the adapter and refresh layout are set up, because its
        // callback writes into mDatas and ends refreshing on refreshLayout.
        getBlackList();
    }


    @Override
    protected void initListener() {

    }

    /**
     * 点击弹框按钮事件
     * @param message
     */
    private void dialogShows(String message, String serverId){
        // The positive button starts the server-side removal for serverId, and the negative button
        // only closes. Button colors are set after show() because getButton returns the buttons
        // only once the dialog has been shown.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", (dialogInterface, i) -> {
                    blackDelete(serverId);
                    dialogInterface.dismiss();
                }).setNegativeButton("取消", null)
                .create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    /**
     * 移除融云黑名单
     */
    private void removeRongCloudBlackList(String serverId){
        // RongIM keys users by the id Util.userToIM derives from the server id, so the id is
        // converted before removal. This runs only after the server accepted the release. A
        // failure here only shows a toast, and the list is not reloaded.
        String imId = Util.userToIM(serverId);
        RongIM.getInstance().removeFromBlacklist(imId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                dialogShow("移除黑名单成功");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                showToastMsgLong("移除黑名单失败");
            }
        });
    }

    /**
     * 点击弹框按钮事件
     * @param message
     */
    private void   dialogShow(String message){
        // Back and outside touches cannot dismiss this notice, so the only way out is its button,
        // which reloads the list to drop the removed row.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("知道了", (dialogInterface, i) -> {
                    getBlackList();
                    dialogInterface.dismiss();
                }).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
    }

    private void getBlackList(){
        // The LinkedHashMap keeps insertion order for the entries passed to Util.encryptionString,
        // which with the token builds the Authorization header. The same operate value is also
        // sent as a parameter.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "getblacklist");
        RequestParams params = new RequestParams("https://api.app.example/1.0/index.php");
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map),
                AppSPUtils.getUserToken(this), 0));
        params.addParameter("operate", "getblacklist");

        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.i("黑名单列表：" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // For code 0 the list is cleared first, then refilled from body. An empty JSON
                    // array leaves it empty and only shows a toast, and a null parse result adds
                    // nothing.
                    if(object.getInt("code") == 0){
                        String body = object.getString("body");
                        mDatas.clear();
                        Gson gson = new Gson();
                        if(body.equals("[]")){
                            showToastMsgLong("没有更多数据");
                        }else {
                            List<BlackListEntity> list = gson.fromJson(body, new TypeToken<List<BlackListEntity>>(){}.getType());
                            if (list != null){
                            mDatas.addAll(list);
                            }
                        }

                    }else if (object.getInt("code") == 110) {
                        // Codes 110 and 109 take the same path: show the text ErrorCodeHandle
                        // gives for the code, call cleanInformation and close this screen. Any
                        // other code leaves mDatas as it was.
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(object.getInt("code")));
                        cleanInformation();
                        finish();
                    } else if (object.getInt("code") == 109) {
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(object.getInt("code")));
                        cleanInformation();
                        finish();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs once the request has ended, whatever the outcome, so the list is redrawn
                // and the refresh spinner stops even when nothing changed.
                mAdapter.notifyDataSetChanged();
                refreshLayout.endRefreshing();
            }
        });
    }

    /**
     * Asks the server to release server_id from the blacklist, with operate and target both in the
     * signed map and in the request parameters. Only a code 0 reply goes on to the RongIM removal.
     * Any other code, a request error or an unparseable reply shows a toast and stops there.
     */
    private void blackDelete(final String server_id){
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "releaseblacklist");
        map.put("target", server_id);
        RequestParams params = new RequestParams("https://api.app.example/1.0/index.php");
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map),
                AppSPUtils.getUserToken(this), 0));
        params.addBodyParameter("operate","releaseblacklist");
        params.addBodyParameter("target", server_id);

        x.http().get(params, new Callback.CommonCallback<String>() {

            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i(result);
                try {
                    JSONObject object = new JSONObject(result);
                    if(object.getInt("code") == 0){
                        removeRongCloudBlackList(server_id);
                    }else {
                        showToastMsgLong("移除黑名单失败");
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToastMsgLong("移除黑名单失败");

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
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
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        LogUtils.i("下拉刷新");
        // With no connection the spinner is stopped at once and no request is made; otherwise
        // onFinished in getBlackList stops it.
        if (!Util.isNetworkAvailable(this)) {
            showToastMsgShort(getString(R.string.no_network_tips));
            refreshLayout.endRefreshing();
            return;
        }
        getBlackList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        LogUtils.i("上拉加载");
        // Returning false starts no load-more, so the list is always fetched whole, matching the
        // view holder built without load-more.
        return false;
    }
}
