/*
 * Pages through recommended waiters in a pull-to-refresh list, using the date endpoint when a
 * "date" extra is present and the general one otherwise. page and hasNextPage are shared between
 * the refresh delegate and both request callbacks. A refresh resets page to 1 and a load-more
 * raises it, while each callback clears the list on page 1, appends on later pages and records
 * whether a non-empty page came back. A failed load-more rolls page back, and onFinished ends
 * whichever refresh state matches page. Server codes 109 and 110 clear stored information and
 * close the screen.
 */
package com.mellafen.android.ui.imchat;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.RecommendAdapter;
import com.mellafen.android.entity.RecommendEntity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.personalcenter.InformationDetailsActivity;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.BGACustomRefreshViewHolder;
import com.mellafen.android.widget.ErrorCodeHandle;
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

public class RecommendActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate{

    @ViewInject(R.id.refresh_layout)
    private BGARefreshLayout refreshLayout;

    @ViewInject(R.id.rv)
    private RecyclerView rv;

    private RecommendAdapter mAdapter;
    private GridLayoutManager gManager;
    private boolean isLoadingMore = false;
    private List<RecommendEntity> mDatas = new ArrayList<>();
    /**
     * Null or empty selects getRecommendWaiter. Any other value is sent to getrecommendbydate on
     * every request, including refreshes.
     */
    private String date;
    /**
     * One-based number of the last page requested. It is raised before a load-more request is
     * sent.
     */
    private int page = 1;
    /**
     * Rows asked for per page. It is only sent to the server and never compared with the number of
     * rows that come back.
     */
    private int size = 20;
    /**
     * Set to false when a page comes back empty. While it is false, load-more is refused without
     * sending a request.
     */
    private boolean hasNextPage = true;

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
        return R.layout.activity_collection;
    }

    @Override
    protected void initView() {
        init("推荐", true);
    }

    @Override
    protected void initData() {
        date = getIntent().getStringExtra("date");
        gManager = new GridLayoutManager(this, 1);
        rv.setLayoutManager(gManager);
        mAdapter = new RecommendAdapter(this, mDatas);
        rv.setAdapter(mAdapter);

        // Opens the details screen for the tapped row's server id.
        mAdapter.setOnItemClickLitener((view, position, type) -> {
            InformationDetailsActivity.openActivity(this, "1", mDatas.get(position).getServer_id(), -1);
        });

        // TextUtils.isEmpty treats a missing extra (null) and an empty string alike.
        if(TextUtils.isEmpty(date)){
            getRecommendWaiter();
        }else{
            getRecommendWaiterByDate(date);
        }

        // The delegate and header are installed after the first request has started. That first
        // load is a plain request for page 1.
        refreshLayout.setDelegate(this);
        BGACustomRefreshViewHolder refreshViewHolder = new BGACustomRefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);

    }

    @Override
    protected void initListener() {
    }

    private void getRecommendWaiter() {
        // The map repeats the query parameters and only feeds the Authorization header.
        // LinkedHashMap keeps the order operate, page, size when Util.encryptionString builds the
        // string from it.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operate", "getrecommendwaiter");
        params.put("page", page + "");
        params.put("size", size + "");
        RequestParams requestParams = new RequestParams("https://api.app.example/1.0/index.php");
        String querys = Util.encryptionString(params);
        requestParams.addHeader("Authorization", BaseActivity.getHenderFile(querys, AppSPUtils.getUserToken(this), 0));
        requestParams.addParameter("operate", "getrecommendwaiter");
        requestParams.addParameter("page", page + "");
        requestParams.addParameter("size", size + "");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("推荐==>" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 0) {
                        String str = object.getString("body");
                        // Only the first page replaces the list, and later pages append. Example:
                        // page 1 with 20 rows and page 2 with 5 give 25 rows, and an empty page 3
                        // then sets hasNextPage to false.
                        if(page == 1){
                            mDatas.clear();
                        }
                        Gson gson = new Gson();
                        if (!str.equals("[]")) {
                            List<RecommendEntity> list = gson.fromJson(str, new TypeToken<List<RecommendEntity>>() {}.getType());
                            // A non-empty page sets hasNextPage to true even when it holds fewer
                            // than size rows, so the next load-more still sends a request.
                            if(list != null && list.size() > 0){
                                hasNextPage = true;
                                mDatas.addAll(list);
                            }else{
                                hasNextPage = false;
                            }
                        } else {
                            hasNextPage = false;
                            showToastMsgLong("没有更多数据");
                        }
                    }else if (object.getInt("code") == 110) {
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(object.getInt("code")));
                        cleanInformation();
                        finish();
                    }else if (object.getInt("code") == 109) {
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(object.getInt("code")));
                        cleanInformation();
                        finish();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only load-more failures roll page back, so the next attempt asks for the same
                // page again. For example, a failed page 3 leaves page at 2, and the next
                // load-more requests 3. A failed first page keeps page at 1.
                if (page > 1) {
                    refreshLayout.endLoadingMore();
                    page--;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // Runs after the other callbacks and picks the state to end from the current page.
            // After a rollback to 1 it calls endRefreshing, because onError has already called
            // endLoadingMore.
            @Override
            public void onFinished() {
                mAdapter.notifyDataSetChanged();
                if(page == 1){
                    refreshLayout.endRefreshing();
                }else{
                    refreshLayout.endLoadingMore();
                }
            }
        });
    }

    /**
     * Same flow as getRecommendWaiter, with date added to both the header map and the query. The
     * success, error and finish handling is identical.
     */
    private void getRecommendWaiterByDate(String date) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operate", "getrecommendbydate");
        params.put("date", date);
        params.put("page", page + "");
        params.put("size", size + "");
        RequestParams requestParams = new RequestParams("https://api.app.example/1.0/index.php");
        String querys = Util.encryptionString(params);
        requestParams.addHeader("Authorization", BaseActivity.getHenderFile(querys, AppSPUtils.getUserToken(this), 0));
        requestParams.addParameter("operate", "getrecommendbydate");
        requestParams.addParameter("date", date);
        requestParams.addParameter("page", page + "");
        requestParams.addParameter("size", size + "");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("推荐==>" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 0) {
                        String str = object.getString("body");
                        if(page == 1){
                            mDatas.clear();
                        }
                        Gson gson = new Gson();
                        if (!str.equals("[]")) {
                            List<RecommendEntity> list = gson.fromJson(str, new TypeToken<List<RecommendEntity>>() {}.getType());
                            if(list != null && list.size() > 0){
                                hasNextPage = true;
                                mDatas.addAll(list);
                            }else{
                                hasNextPage = false;
                            }
                        } else {
                            hasNextPage = false;
                            showToastMsgLong("没有更多数据");
                        }
                    }else if (object.getInt("code") == 110) {
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(object.getInt("code")));
                        cleanInformation();
                        finish();
                    }else if (object.getInt("code") == 109) {
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(object.getInt("code")));
                        cleanInformation();
                        finish();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (page > 1) {
                    refreshLayout.endLoadingMore();
                    page--;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                mAdapter.notifyDataSetChanged();
                if(page == 1){
                    refreshLayout.endRefreshing();
                }else{
                    refreshLayout.endLoadingMore();
                }
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Without a network the refresh spinner is stopped at once and page keeps its current
        // value.
        if (!Util.isNetworkAvailable(this)) {
            showToastMsgShort(getString(R.string.no_network_tips));
            refreshLayout.endRefreshing();
            return;
        }
        // Resetting page to 1 makes the callback clear the list and end refreshing rather than
        // loading more.
        page = 1;
        if(TextUtils.isEmpty(date)){
            getRecommendWaiter();
        }else{
            getRecommendWaiterByDate(date);
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells BGARefreshLayout that no load-more started, so there is no footer
        // state to end.
        if (!Util.isNetworkAvailable(this)) {
            showToastMsgShort(getString(R.string.no_network_tips));
            return false;
        }
        if(!hasNextPage){
            showToastMsgShort(getString(R.string.no_more_data_tips));
            return false;
        }
        // Raised before the request so the callback appends and ends loading more. onError lowers
        // it again if the request fails.
        page++;
        if(TextUtils.isEmpty(date)){
            getRecommendWaiter();
        }else{
            getRecommendWaiterByDate(date);
        }
        return true;
    }
}
