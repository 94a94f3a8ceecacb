/*
 * Shows recommended agents in a two-column grid, loaded page by page from a remote endpoint, with
 * load-more allowed only while the given app bar is fully collapsed. init builds the list and
 * adapter and requests page 1. Load-more advances pageAgent and requests the next page. An
 * "UPDATE_GOLD_AGENT_REFRESH" event resets to page 1. The shared fields pageAgent, isAgentRefresh
 * and goldAgentHasNextPage decide whether a response replaces or extends goldAgentList and how the
 * end of a request is signalled. Tapping an item opens login when no user token is stored,
 * otherwise a detail screen.
 */
package com.mellafen.android.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.GoldAgentAdapter;
import com.mellafen.android.entity.BundleView;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.GoldAgentEntity;
import com.mellafen.android.ui.abouthair.TypeDetailsActivity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.login.LoginActivity;
import com.mellafen.android.ui.personalcenter.InformationDetailsActivity;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.MyRefreshLayout;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imkit.RongContext;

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

public class AgentFragment extends BaseFragment implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Shared by newInstance and cleared in onDestroy, but only by the fragment it points to.
     */
    private static AgentFragment instance = null;
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener;
    @ViewInject(R.id.rv)
    private RecyclerView rv;
    private MyRefreshLayout refresh;
    private GoldAgentAdapter adapter;//金牌经纪人适配器
    private AppBarLayout appBarLayout;
    private List<GoldAgentEntity> goldAgentList;//金牌经纪人列表
    /**
     * pageAgent starts at 1; size is the page size sent with every request.
     */
    private int pageAgent = 1, size = 10;
    /**
     * Set false by a successful but empty page, so the next load-more shows the no-more-data toast
     * instead of requesting.
     */
    private boolean goldAgentHasNextPage = true;
    /**
     * True makes the next response replace the list and finish by posting HOME_REFRESH_FINISH;
     * false appends and ends the load-more footer.
     */
    private boolean isAgentRefresh = true;

    /**
     * One shared instance until it is destroyed: the bundle is attached only when it is built, and
     * later calls return that fragment with their argument ignored.
     */
    public static AgentFragment newInstance(BundleView bundle) {
        if (instance == null) {
            instance = new AgentFragment();
            Bundle bd = new Bundle();
            bd.putParcelable("bundleView", bundle);
            instance.setArguments(bd);
        }
        return instance;
    }

    @Override
    protected void init() {
        // Relies on the arguments set by newInstance being present.
        BundleView bundleView = getArguments().getParcelable("bundleView");
        if (bundleView != null) {
            appBarLayout = (AppBarLayout) bundleView.getView();
        } else {
            appBarLayout = null;
        }
        goldAgentList = new ArrayList<>();
        // The request is asynchronous and fills the same goldAgentList handed to the adapter
        // below, so onFinished only has to notify the adapter.
        getGoldMedalAgentData();//获取服务者（经纪人）
        adapter = new GoldAgentAdapter(R.layout.gold_agent_item, goldAgentList);
        rv.setAdapter(adapter);
        rv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter.setOnItemClickListener(this);
        adapter.setOnItemChildClickListener(this);
        if (appBarLayout != null) {
            // Kept in a field so onDestroyView can remove it from the app bar, which lives outside
            // this fragment.
            appBarLayout.addOnOffsetChangedListener(offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // verticalOffset runs from 0 when expanded to minus the scroll range when
                    // collapsed; with a range of 300, an offset of -120 gives 120 < 300 and
                    // load-more is off, while -300 turns it on.
                    if (Math.abs(verticalOffset) < appBarLayout.getTotalScrollRange()) {
                        refresh.setLoadMore(false);//设置控件不能加载更多
                    } else {
                        refresh.setLoadMore(true);//设置控件可以加载更多
                    }
                }
            });
        }
    }

    private void setRefresh() {
        refresh.setDelegate(this);
        BGANormalRefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(getActivity(), true);
        refresh.setRefreshViewHolder(viewHolder);
        // Only load-more is driven by this layout; refreshes come from the event bus, which is why
        // onBGARefreshLayoutBeginRefreshing is empty.
        refresh.setPullDownRefreshEnable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces BaseFragment.onCreateView without calling it, so injected stays false and the
        // super call in onViewCreated injects rv from this view.
        View v = inflater.inflate(R.layout.fragment_nearby_service, container, false);
        LogUtils.i("onCreateView()");
        refresh = (MyRefreshLayout) v.findViewById(R.id.refresh);
        // Needs refresh to be looked up first.
        setRefresh();
        return v;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Registers onEventMainThread as a receiver; it is unregistered in onDestroyView.
        RongContext.getInstance().getEventBus().register(this);
        LogUtils.i("onViewCreated()");
        // Must follow the super call, which injects rv that init uses.
        init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RongContext.getInstance().getEventBus().unregister(this);
        if (appBarLayout != null && offsetChangedListener != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetChangedListener);
            offsetChangedListener = null;
        }
    }

    public void onEventMainThread(EventMsg event) {
        if ("UPDATE_GOLD_AGENT_REFRESH".equals(event.getMsg())) {//金牌经纪人更新刷新
            // Going back to page 1 with isAgentRefresh set makes the response replace the whole
            // list instead of appending.
            pageAgent = 1;
            isAgentRefresh = true;
            getGoldMedalAgentData();
        }
    }

    /**
     * 获取金牌经纪人
     */
    private void getGoldMedalAgentData() {
        // Used only to build the Authorization header; LinkedHashMap keeps operate, page, size in
        // insertion order, and the same values are sent as request parameters below, so both sets
        // must change together.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operate", "getbrokerrecommend");
        params.put("page", pageAgent + "");
        params.put("size", size + "");
        //请求
        RequestParams requestParams = new RequestParams("https://api.service.example/1.0/index.php");
        requestParams.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(params), "", 0));
        requestParams.addParameter("operate", "getbrokerrecommend");
        requestParams.addParameter("page", pageAgent + "");
        requestParams.addParameter("size", size + "");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("金牌经纪人：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Any code other than 0 leaves the list and the paging flag untouched, and a
                    // refused page is asked for again by the next load-more, as in onError.
                    // onFinished still runs.
                    if (code == 0) {
                        String body = jsonObject.getString("body");
                        // The body is expected to be a JSON array of agents.
                        List<GoldAgentEntity> agentList = new Gson().fromJson(body, new TypeToken<List<GoldAgentEntity>>() {
                        }.getType());
                        // For example, if page 3 comes back as an empty array, the list is kept
                        // and goldAgentHasNextPage becomes false.
                        if (agentList != null && agentList.size() > 0) {
                            goldAgentHasNextPage = true;
                            if (isAgentRefresh) {
                                // Cleared only on a refresh, after a non-empty page arrives, so an
                                // empty refresh leaves the old items showing.
                                goldAgentList.clear();
                            }
                            goldAgentList.addAll(agentList);
                            LogUtils.i("goldAgentList->size:" + goldAgentList.size() + ", new->size:" + agentList.size());
                        } else {
                            goldAgentHasNextPage = false;
                        }

                    } else if (!isAgentRefresh && pageAgent > 1) {
                        pageAgent -= 1;
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Undoes the increment from load-more, so a failed page 3 drops pageAgent back to
                // 2 and the next load-more asks for 3 again; refresh requests leave the page
                // unchanged.
                if (!isAgentRefresh && pageAgent > 1) {
                    pageAgent -= 1;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the list is redrawn and the loading
                // state always ends.
                adapter.notifyDataSetChanged();
                if (isAgentRefresh) {
                    RongContext.getInstance().getEventBus().post(new EventMsg("HOME_REFRESH_FINISH"));
                } else {
                    refresh.endLoadingMore();
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        RongContext.getInstance().getEventBus().unregister(this);
        // Skips clearing when a newer fragment already holds the shared slot.
        if (instance == this) instance = null;
    }

    /**
     * item里的控件的点击监听
     *
     * @param adapter
     * @param view
     * @param position
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Nothing opens without a network connection, not even the login screen.
        if (!Util.isNetworkAvailable(getActivity())) {//判断是否有网络
            showToastMsgShort("请检查网络");
            return;
        }
        if (TextUtils.isEmpty(AppSPUtils.getUserToken(getActivity()))) {//如果没有登录进行跳转到登录页面
            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            // The stored trigger flag selects 1 or 0 for the detail screen's third argument.
            boolean brokerAppointmentOn = Util.getTriggerInterfaceData(getActivity(), "index_broker_appointment");
            //打开服务者详情
            TypeDetailsActivity.openActivity(getActivity(), null, brokerAppointmentOn ? 1 : 0, goldAgentList.get(position).getAccount_id(), "1", -1);
        }
    }

    /**
     * item的点击监听
     *
     * @param adapter
     * @param view
     * @param position
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (!Util.isNetworkAvailable(getActivity())) {//判断是否有网络
            showToastMsgShort("请检查网络");
            return;
        }
        if (TextUtils.isEmpty(AppSPUtils.getUserToken(getActivity()))) {//如果没有登录进行跳转到登录页面
            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            // position indexes goldAgentList, which is the list the adapter displays.
            InformationDetailsActivity.openActivity(getActivity(), "1", goldAgentList.get(position).getAccount_id(), -1);//跳转到详情页
        }
    }

    /**
     * Never called in practice, since pull-down refresh is disabled in setRefresh.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        LogUtils.i("上拉加载");
        // Returning false keeps the layout out of the loading-more state; returning true requires
        // endLoadingMore, which onFinished calls.
        if (!Util.isNetworkAvailable(getActivity())) {
            showToastMsgShort(getString(R.string.no_network_tips));
            return false;
        }
        if (goldAgentHasNextPage) {
            // Set before the request so the response is appended and onFinished ends the footer
            // instead of posting a refresh event.
            isAgentRefresh = false;
            pageAgent++;
            getGoldMedalAgentData();
            return true;
        } else {
            showToastMsgShort(getString(R.string.no_more_data_tips));
            return false;
        }
    }

}
