/*
 * Lists the orders the server reports for one waiter id and reloads them on request. openActivity
 * passes the id as the "targetUserId" extra, initView stores it, and initData wires a one-column
 * RecyclerView to mDatas before calling progressingOrder. Each successful response clears mDatas
 * and refills it in place, and onFinished refreshes the adapter, so the list instance given to the
 * adapter is the one that changes. An UPDATE_ORDER string delivered to onEventMainThread repeats
 * the same request.
 */
package com.mellafen.android.ui.imchat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.OrderProgressAdapter;
import com.mellafen.android.entity.InviteEntity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.personalcenter.OrderDetailedActivity;
import com.mellafen.android.util.Util;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;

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

public class OrderProgressActivity extends BaseActivity {

    @ViewInject(R.id.rv)
    private RecyclerView mRecyclerView;

    private OrderProgressAdapter mAdapter;
    private GridLayoutManager gManager;
    private boolean isLoadingMore = false;
    private List<InviteEntity> mDatas = new ArrayList<>();
    /**
     * Empty until initView copies the intent extra into it. It becomes null if the extra was
     * absent.
     */
    private String targetUserId = "";

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_black_list;
    }

    @Override
    protected void initView() {
        init("订单进度", true);
        targetUserId = getIntent().getStringExtra("targetUserId");
    }

    /**
     * Entry point for callers. The id passed here is what progressingOrder later sends as
     * waiter_id.
     */
    public static void openActivity(Context mContext, String targetUserId){
        Intent intent = new Intent(mContext, OrderProgressActivity.class);
        intent.putExtra("targetUserId", targetUserId);
        mContext.startActivity(intent);
    }

    @Override
    protected void initData() {
        // A span count of 1 gives a plain vertical list.
        gManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(gManager);
        mAdapter = new OrderProgressAdapter(this, mDatas);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener((view, position) -> {
            // Taps are dropped whenever Util.isClickAllowed returns false. Otherwise the tapped
            // row's appointment id opens the detail screen.
            if(!Util.isClickAllowed()){
                return;
            }
            OrderDetailedActivity.openActivity(this, mDatas.get(position).getAppointment_id());
        });

        progressingOrder(targetUserId);


    }

    /**
     * Only the exact string UPDATE_ORDER triggers a reload, and any other string is ignored.
     */
    public void onEventMainThread(String tips) {
        if ("UPDATE_ORDER".equals(tips)) {
            progressingOrder(targetUserId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void initListener() {
    }

    public void progressingOrder(String waiterId) {
        // LinkedHashMap keeps insertion order, so the string built from it lists operate before
        // waiter_id. This map only feeds the Authorization header, together with the user token,
        // while the same two pairs are added to the request separately below.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operate", "rongwaiterneedpayorder");
        params.put("waiter_id", waiterId);
        RequestParams requestParams = new RequestParams("https://api.app.example/1.0/index.php");
        String querys = Util.encryptionString(params);
        requestParams.addHeader("Authorization", BaseActivity.getHenderFile(querys, AppSPUtils.getUserToken(this), 0));
        requestParams.addBodyParameter("operate", "rongwaiterneedpayorder");
        requestParams.addBodyParameter("waiter_id", waiterId);
        // The progress bar shown here is hidden in onFinished, which runs after success, error and
        // cancellation alike.
        showProgressBar("加载中...");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("是否存在未付款信息" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Only code 0 changes the list. Any other code leaves the current rows in
                    // place and shows nothing.
                    if (object.getInt("code") == 0) {
                        String str = object.getString("body");
                        Gson gson = new Gson();
                        // The list is cleared before parsing, so an empty body ends with an empty
                        // list rather than the previous rows.
                        mDatas.clear();
                        // The body is compared with "[]" as literal text. Any other text goes
                        // through Gson.
                        if (!str.equals("[]")) {
                            List<InviteEntity> list = gson.fromJson(str, new TypeToken<List<InviteEntity>>() {
                            }.getType());
                            mDatas.addAll(list);
                            isLoadingMore = mDatas.size() % 10 != 0;
                        } else {
                            showToastMsgLong("没有更多数据");
                        }
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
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
                // The adapter is refreshed even after an error or a JSON failure, so it always
                // shows whatever mDatas currently holds.
                hideProgressBar();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

}
