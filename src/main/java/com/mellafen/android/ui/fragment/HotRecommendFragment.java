/*
 * Shows a paged two-column grid of recommended service entries fetched by POST, and lets the user
 * follow or unfollow each entry's server. init builds the adapter over hotRecommendList and asks
 * for page 1. Load-more pulls advance pageHotRecommend and append, while an event-bus message
 * resets to page 1 and replaces the list. Follow requests go through CommonNetworkUtils, and
 * onEventMainThread handles messages with the same names, updating the entry at clickPosition and
 * the iv/tv views captured when it was clicked. An AppBarLayout passed in the arguments turns
 * load-more on only once the bar is fully collapsed.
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.HotRecommendAdapter;
import com.mellafen.android.entity.BundleView;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.NearbyServiceEntity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.login.LoginActivity;
import com.mellafen.android.ui.personalcenter.InformationDetailsActivity;
import com.mellafen.android.util.CommonDialogUtils;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.Util;
import com.mellafen.android.util.decoration.HomeRvItemDecoration;
import com.mellafen.android.widget.MyRefreshLayout;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imkit.RongContext;

import java.lang.reflect.Type;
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

/**
 * Acts as its own item-click, child-click and refresh delegate. The static instance makes
 * newInstance return the same object until onDestroy clears it.
 */
public class HotRecommendFragment extends BaseFragment implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    @ViewInject(R.id.rv)
    private RecyclerView rv;

    /**
     * The adapter is built over this list, so new data reaches the grid by changing the list and
     * then calling notifyDataSetChanged.
     */
    private List<NearbyServiceEntity> hotRecommendList;
    private HotRecommendAdapter adapter;

    /**
     * One-based page number sent with each request, with size as the page length; load-more raises
     * it before asking, and a failed load-more lowers it again.
     */
    private int pageHotRecommend = 1;
    private int size = 10;

    /**
     * hotRecommendHasNextPage turns false after an empty page and blocks load-more until a later
     * response brings entries. isHotRecommendRefresh decides whether a response replaces or
     * appends, and which indicator onFinished closes.
     */
    private boolean hotRecommendHasNextPage = true;
    private boolean isHotRecommendRefresh = true;

    /**
     * Adapter position of the last clicked entry; the follow-result handlers and the return from
     * the details screen write to this entry.
     */
    private int clickPosition;
    /**
     * Heart icon and count views of the clicked entry, taken on child click or fetched again from
     * its view holder.
     */
    private ImageView iv;
    private TextView tv;
    private static HotRecommendFragment instance;
    private MyRefreshLayout refresh;
    private AppBarLayout appBarLayout;
    private AppBarLayout.OnOffsetChangedListener offsetListener;

    /**
     * True between onResume and onPause, so follow results are applied only by a resumed fragment.
     */
    private boolean isActivity;

    @Override
    protected void init() {
        // Arguments come from newInstance. Without a wrapped AppBarLayout no offset listener is
        // added, so load-more stays as setRefresh left it.
        Bundle bundle = getArguments();
        BundleView bundleView = bundle.getParcelable("bundleView");
        appBarLayout = bundleView != null ? (AppBarLayout) bundleView.getView() : null;
        hotRecommendList = new ArrayList<>();
        adapter = new HotRecommendAdapter(R.layout.item_nearby_service, hotRecommendList);
        rv.setAdapter(adapter);
        // Two columns, so a full page of 10 fills five rows.
        rv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        rv.addItemDecoration(new HomeRvItemDecoration());
        adapter.setOnItemClickListener(this);
        adapter.setOnItemChildClickListener(this);
        // The first request runs with page 1 and the refresh flag set, so it replaces the list and
        // ends by posting HOME_REFRESH_FINISH.
        getHotRecommendData();

        //AppBarLayout监听布局的滑动
        if (appBarLayout != null)
            appBarLayout.addOnOffsetChangedListener(offsetListener = new AppBarLayout.OnOffsetChangedListener() {

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // With totalScrollRange 300, an offset of -120 gives 120 < 300 and disables
                    // load-more, while -300 enables it. offsetListener keeps the listener so
                    // onDestroyView can remove it.
                    if (Math.abs(verticalOffset) < appBarLayout.getTotalScrollRange()) {
                        refresh.setLoadMore(false);
                    } else {
                        refresh.setLoadMore(true);
                    }
                }
            });
    }

    /**
     * Only one fragment is kept until it is destroyed. The bundleView passed on later calls is
     * ignored while it lives, and the first one's arguments stay.
     */
    public static HotRecommendFragment newInstance(BundleView bundleView) {

        if (instance == null) {
            instance = new HotRecommendFragment();

            Bundle bundle = new Bundle();
            bundle.putParcelable("bundleView", bundleView);
            instance.setArguments(bundle);
        }
        return instance;
    }

    //设置模式框架Refresh
    private void setRefresh () {
        // Pull-down is off here; a reload comes only from the UPDATE_HOT_RECOMMEND_REFRESH event.
        refresh.setDelegate(this);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), true);
        refresh.setRefreshViewHolder(refreshViewHolder);
        refresh.setPullDownRefreshEnable(false);

    }

    @Override
    public void onPause() {
        super.onPause();
        isActivity = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivity = true;
        //处理由其它Activity进行重置的收藏状态
        if (Util.HOME_CURRENT_FRAGMENT == 1 && Util.OTHER_ACTIVITY_COLLECT_UPDATE_STATUS != 0) {
            LogUtils.i("刷新结果更新");
            // Status 1 means a follow and 2 an unfollow made on another screen. It is applied only
            // while the home tab index is 1, and other values are left as they are.
            if (Util.OTHER_ACTIVITY_COLLECT_UPDATE_STATUS == 1) {
                otherActivityCollectUpdateResult(true);
            } else if (Util.OTHER_ACTIVITY_COLLECT_UPDATE_STATUS == 2) {
                otherActivityCollectUpdateResult(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearby_service, container, false);
        LogUtils.i("onCreateView()");
        // refresh is set here, before onViewCreated calls init, so setRefresh and the offset
        // listener can use it.
        refresh = view.findViewById(R.id.refresh);
        setRefresh();
        return view;
    }

    /**
     * Receives EventMsg posts from the event bus registered in onViewCreated. A refresh message
     * resets the page but not hotRecommendHasNextPage, which only a non-empty response sets again.
     * Follow results rely on clickPosition, iv and tv from the last child click.
     */
    public void onEventMainThread(EventMsg event) {
        //收到消息后执行
        if ("UPDATE_HOT_RECOMMEND_REFRESH".equals(event.getMsg())) {
            pageHotRecommend = 1;
            isHotRecommendRefresh = true;
            getHotRecommendData();
        } else if ("CANCEL_COLLECT_SERVER".equals(event.getMsg())) {
            if (Util.HOME_CURRENT_FRAGMENT == 1 && isActivity) {
                LogUtils.i("取消关注");
                cancelCollectServerResult();
            }
        } else if ("COLLECT_SERVER".equals(event.getMsg())) {
            if (Util.HOME_CURRENT_FRAGMENT == 1 && isActivity) {
                LogUtils.i("关注");
                collectServerResult();
            }
        }
    }

    private void otherActivityCollectUpdateResult (boolean isCollectResult) {
        //一旦状态更新 立即还原状态
        Util.OTHER_ACTIVITY_COLLECT_UPDATE_STATUS = 0;
        // The status is reset first so a later onResume does not apply it twice. If the row is on
        // screen, its views are reused for the full update; otherwise only the stored status
        // changes and the count is left as it is. The size check covers a list shortened by a
        // refresh.
        BaseViewHolder holder = (BaseViewHolder) rv.findViewHolderForAdapterPosition(clickPosition);
        if (holder != null) {
            iv = holder.getView(R.id.ivCollect);
            tv = holder.getView(R.id.tvCollectNum);
            if (isCollectResult) {
                collectServerResult();
            } else {
                cancelCollectServerResult();
            }
        } else if (clickPosition < hotRecommendList.size()) {
            hotRecommendList.get(clickPosition).setCollect_status(isCollectResult ? 1 : 0);
        }
    }

    //收藏后恢复
    private void collectServerResult () {
        showToastMsgShort(getString(R.string.collect_success));
        hotRecommendList.get(clickPosition).setCollect_status(1);
        // collect_num is a numeric string, so "7" becomes 8 and is shown and stored as "8". A
        // negative count leaves the text as it is, but the heart is still set.
        int collectNum = Integer.parseInt(hotRecommendList.get(clickPosition).getCollect_num());
        iv.setImageResource(R.drawable.home_heart_selected);
        if (collectNum >= 0) {
            collectNum += 1;
            LogUtils.i("collectNum:" + collectNum);
            tv.setText(collectNum + "");
            hotRecommendList.get(clickPosition).setCollect_num(collectNum + "");
        }
    }

    //取消收藏后恢复
    private void cancelCollectServerResult () {
        showToastMsgShort(getString(R.string.uncollect_success));
        hotRecommendList.get(clickPosition).setCollect_status(0);
        // Decrements only above zero, so "0" stays "0" and the count never goes negative here.
        int collectNum = Integer.parseInt(hotRecommendList.get(clickPosition).getCollect_num());
        iv.setImageResource(R.drawable.home_heart_select);
        if (collectNum > 0) {
            collectNum -= 1;
            LogUtils.i("collectNum:" + collectNum);
            tv.setText(collectNum + "");
            hotRecommendList.get(clickPosition).setCollect_num(collectNum + "");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView; onDestroy unregisters as well.
        RongContext.getInstance().getEventBus().register(this);
        LogUtils.i("onViewCreated()");
        init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RongContext.getInstance().getEventBus().unregister(this);
        if (appBarLayout != null && offsetListener != null)
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RongContext.getInstance().getEventBus().unregister(this);
        // Clearing only when this is the cached object lets the next newInstance build a fresh
        // fragment with new arguments.
        if (instance == this) instance = null;
    }

    //获取热门推荐数据
    private void getHotRecommendData() {
        // An empty user id is sent as "0". The same four fields go into the map that
        // Util.encryptionString and BaseActivity.getHenderFile turn into the Authorization header,
        // and also into the POST parameters, so both must change together. LinkedHashMap keeps
        // their insertion order.
        String userId = AppSPUtils.getUserId(getActivity());
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operate", "getindexrecommend");
        params.put("page", pageHotRecommend + "");
        params.put("size", size + "");
        params.put("user_id", TextUtils.isEmpty(userId) ? "0" : userId);
        RequestParams requestParams  = new RequestParams("https://api.sample-host.example/1.0/index.php");
        requestParams.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(params), "", 0));
        requestParams.addParameter("operate", "getindexrecommend");
        requestParams.addParameter("page", pageHotRecommend + "");
        requestParams.addParameter("size", size + "");
        requestParams.addParameter("user_id", TextUtils.isEmpty(userId) ? "0" : userId);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("热门推荐:" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // Code 0 carries a JSON array in body. A non-empty page clears the list first
                    // on refresh and appends otherwise; for example, load-more of page 3 with 10
                    // entries makes 30. An empty or null body sets hasNextPage false and leaves
                    // the list unchanged, even on refresh.
                    if (json.getInt("code") == 0) {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<NearbyServiceEntity>>() {}.getType();
                        List<NearbyServiceEntity> list = gson.fromJson(json.getString("body"), listType);
                        if (list != null && list.size() > 0) {
                            hotRecommendHasNextPage = true;
                            if (isHotRecommendRefresh) {
                                hotRecommendList.clear();
                            }
                            hotRecommendList.addAll(list);
                            LogUtils.i("hotRecommendList->size:" + hotRecommendList.size() + ",new->size" + list.size());
                        } else {
                            hotRecommendHasNextPage = false;
                        }
                    } else if (!isHotRecommendRefresh && pageHotRecommend > 1) {
                        // A refused page is asked for again by the next load-more, as in onError.
                        pageHotRecommend -= 1;
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; onFinished still runs afterwards.
                    LogUtils.i("1");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.i("2");
                // Load-more moved page 2 to 3 and the request failed, so the page goes back to 2
                // and the next pull asks for 3 again. A failed refresh leaves the page at 1.
                if (!isHotRecommendRefresh && pageHotRecommend > 1) {
                    pageHotRecommend -= 1;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                LogUtils.i("3");
            }

            @Override
            public void onFinished() {
                LogUtils.i("4");
                // Runs after success, error or cancel, so the grid is redrawn and an indicator is
                // closed on every outcome. A refresh reports through HOME_REFRESH_FINISH instead
                // of touching this layout.
                adapter.notifyDataSetChanged();
                if (isHotRecommendRefresh) {
                    RongContext.getInstance().getEventBus().post(new EventMsg("HOME_REFRESH_FINISH"));
                } else {
                    refresh.endLoadingMore();
                }


            }
        });
    }

    //收藏、取消收藏点击事件
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The clicked child is cast to a ViewGroup whose first child is the heart ImageView and
        // second the count TextView. They are kept for the result handlers, and clickPosition is
        // set even when no user is logged in.
        ViewGroup group = (ViewGroup) view;
        iv = (ImageView) group.getChildAt(0);
        tv = (TextView) group.getChildAt(1);
        clickPosition = position;
        LogUtils.i("count:" + group.getChildCount());
        String userId = AppSPUtils.getUserId(getActivity());
        if (TextUtils.isEmpty(userId)) {
            showToastMsgShort("请先登录");
        } else {
            // Status 1 means followed: an unfollow goes through a confirmation dialog, while a
            // follow is sent at once. The first argument to getNetworkData matches the message
            // names handled in onEventMainThread.
            if (hotRecommendList.get(position).getCollect_status() == 1) {
                cancelCollectDialog(hotRecommendList.get(position).getAccount_id());
            } else {
                collectServer(hotRecommendList.get(position).getAccount_id());
            }
        }
    }

    private void collectServer(String serverId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operate", "collectserver");
        params.put("server_id", serverId);
        CommonNetworkUtils.getInstance().getNetworkData("COLLECT_SERVER", getActivity(), params, 1, 0);
    }

    //取消收藏
    private void cancelCollectDialog(final String serverId) {
        // Only the right button sends the unfollow request; the left button does nothing here.
        CommonDialogUtils.getInstance().tipsDialog(getActivity(),
                "取消关注",
                "是否取消关注模特",
                "再想想",
                "确认取消", new CommonDialogUtils.MyDialogClickListener() {

                    @Override
                    public void rightBtn(View view) {
                        Map<String, String> params = new LinkedHashMap<>();
                        params.put("server_id", serverId);
                        params.put("operate", "cancelcollectserver");
                        CommonNetworkUtils.getInstance().getNetworkData("CANCEL_COLLECT_SERVER", getActivity(), params, 1, 0);
                    }

                    @Override
                    public void leftBtn(View view) {

                    }
                });
    }

    //RecyclerView的Item条目点击事件
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // With no network, or with no token (which opens login), clickPosition stays as it was.
        // Otherwise it is saved so onResume can apply a follow change made on the details screen.
        if (!Util.isNetworkAvailable(getActivity())) {
            showToastMsgShort("请检查网络");
            return;
        }
        String userToken = AppSPUtils.getUserToken(getActivity());
        if (TextUtils.isEmpty(userToken)) {
            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            clickPosition = position;
            InformationDetailsActivity.openActivity(getActivity(), "1", hotRecommendList.get(position).getAccount_id(), -1);
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        LogUtils.i("上拉加载");
        // Returning false stops the load before it starts; returning true keeps the indicator
        // until onFinished calls endLoadingMore.
        if (!Util.isNetworkAvailable(getActivity())) {
            showToastMsgShort(getString(R.string.no_network_tips));
            return false;
        } else if (!hotRecommendHasNextPage) {
            showToastMsgShort(getString(R.string.no_more_data_tips));
            return false;
        } else {
            // Clearing the flag makes the response append. It stays cleared until the next refresh
            // event sets it again.
            isHotRecommendRefresh = false;
            pageHotRecommend += 1;
            getHotRecommendData();
        }
        return true;
    }
}
