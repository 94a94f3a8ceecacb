/*
 * Shows the user's collected servers as a paginated two-column grid. getMyCollectList sends each
 * page request through CommonNetworkUtils, and the reply comes back as an EventMsg on the Rong
 * event bus. onEventMainThread routes it to setCollectResult, which replaces or appends rows
 * depending on isCollectRefresh. The bus registration in onViewCreated is paired with unregister
 * in onDestroyView. The same bus carries unfollow results and reload requests from other screens.
 * Paging state (pageMyCollect, isCollectRefresh, myCollectionHasNextPage) is shared between the
 * load-more callback and the response handler.
 */
package com.mellafen.android.ui.fragment;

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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.MyCollectAdapter;
import com.mellafen.android.entity.BundleView;
import com.mellafen.android.entity.CollectionEntity;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.ui.login.LoginActivity;
import com.mellafen.android.ui.personalcenter.InformationDetailsActivity;
import com.mellafen.android.util.CommonDialogUtils;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.Util;
import com.mellafen.android.util.decoration.HomeRvItemDecoration;
import com.mellafen.android.widget.ErrorCodeHandle;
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
import org.xutils.view.annotation.ViewInject;

public class MyCollectFragment extends BaseFragment implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    private static final String TAG = "MyCollectFragment";

    @ViewInject(R.id.rv)
    private RecyclerView rv;
    private GridLayoutManager layoutManager;
    private AppBarLayout appBarLayout;
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener;
    private MyRefreshLayout refresh;

    private MyCollectAdapter adapter;
    private List<CollectionEntity> myCollectList;

    /**
     * The page number starts at 1. A load-more increments it before the request, and a failed
     * load-more decrements it back, so the next attempt asks for the same page again.
     */
    private int pageMyCollect = 1;
    /**
     * Page size sent with every request. setCollectResult declares a local of the same name that
     * shadows it.
     */
    private int size = 10;
    //列表刷新 true为刷新 false为加载更多
    private boolean isCollectRefresh = true;
    /**
     * Set false when a page comes back as "[]" or empty, and true after any non-empty page.
     * onBGARefreshLayoutBeginLoadingMore refuses to load while it is false.
     */
    private boolean myCollectionHasNextPage = true;
    /**
     * Adapter position of the row whose unfollow dialog was last opened. It is read when the
     * unfollow succeeds, to remove that row.
     */
    private int cancelPosition;
    private boolean canLoadMore = false;
    //界面是否处于前台 true为是，false为否
    private boolean isActivity;

    /**
     * Holds the fragment most recently built by newInstance and is cleared in onDestroy.
     */
    private static MyCollectFragment instance;

    @Override
    protected void init() {
        // Expects the arguments bundle that newInstance sets; the app bar view may still be
        // absent, in which case no offset listener is installed.
        BundleView bundleView = getArguments().getParcelable("bundleView");
        appBarLayout = bundleView != null ? (AppBarLayout) bundleView.getView() : null;

        myCollectList = new ArrayList<>();
        // The request goes out before the adapter exists. The reply is handled later on the main
        // thread by onEventMainThread, after init has finished.
        getMyCollectList();
        adapter = new MyCollectAdapter(R.layout.item_nearby_service, myCollectList);
        rv.setAdapter(adapter);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        rv.setLayoutManager(layoutManager);
        rv.addItemDecoration(new HomeRvItemDecoration());

        adapter.setOnItemClickListener(this);
        adapter.setOnItemChildClickListener(this);

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LogUtils.i("dx:" + dx + ",dy:" + dy);
            }
        });

        if (null != appBarLayout) {
            offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // Load-more is allowed only when the app bar is fully collapsed. With a range
                    // of 300, an offset of -120 gives 120 < 300, so it is disabled; an offset of
                    // -300 enables it.
                    if (Math.abs(verticalOffset) < appBarLayout.getTotalScrollRange()) {
                        refresh.setLoadMore(false);
                    } else {
                        refresh.setLoadMore(true);
                    }
                    LogUtils.i(TAG, "verticalOffset:" + verticalOffset + ",range:" + appBarLayout.getTotalScrollRange());
                }
            };
            appBarLayout.addOnOffsetChangedListener(offsetChangedListener);
        }
    }

    /**
     * Every call builds a new fragment and stores its bundleView.
     */
    public static MyCollectFragment newInstance(BundleView bundleView){
        // Each call replaces the static instance with the new fragment.
        instance = new MyCollectFragment();
        Bundle args = new Bundle();
        args.putParcelable("bundleView", bundleView);
        instance.setArguments(args);
        return instance;
    }

    private void setRefresh(){
        //设置刷新监听
        refresh.setDelegate(this);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), true);
        refresh.setRefreshViewHolder(refreshViewHolder);
        // Pull-down is off, so a refresh from page 1 comes only from events or onResume. Its
        // completion is announced with the HOME_REFRESH_FINISH event.
        refresh.setPullDownRefreshEnable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivity = true;
        //其他界面关注或取消关注后刷新
        if(Util.OTHER_ACTIVITY_MY_COLLECT_FRAGMENT_UPDATE_STATUS == 1){
            LogUtils.i("刷新结果更新");
            pageMyCollect = 1;
            isCollectRefresh = true;
            getMyCollectList();
            Util.OTHER_ACTIVITY_MY_COLLECT_FRAGMENT_UPDATE_STATUS = 0;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivity = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearby_service, container, false);
        LogUtils.i("onCreateView()");
        // Found here because onViewCreated, and with it init, runs after onCreateView. The offset
        // listener and setCollectResult both use this view.
        refresh = (MyRefreshLayout) view.findViewById(R.id.refresh);
        setRefresh();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //事件总线
        RongContext.getInstance().getEventBus().register(this);
        LogUtils.i("onViewCreated()");
        // init runs on every view creation, so the list and adapter are rebuilt and page 1 is
        // requested each time.
        init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register in onViewCreated so that a destroyed view gets no more
        // events.
        RongContext.getInstance().getEventBus().unregister(this);
        // The listener exists only when init found an app bar, so both must be checked before
        // removing it.
        if (null != appBarLayout && null != offsetChangedListener) {
            appBarLayout.removeOnOffsetChangedListener(offsetChangedListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A newer fragment from newInstance may already own the static field; only the fragment
        // stored there clears it.
        if (instance == this) {
            instance = null;
        }
    }

    private void getMyCollectList(){
        Map<String, String> paramsMap = new LinkedHashMap<>();
        // The tag COLLECT_LIST is what onEventMainThread matches to hand the reply to
        // setCollectResult.
        paramsMap.put("operate", "collectserverlist");
        paramsMap.put("page", pageMyCollect + "");
        paramsMap.put("size", size + "");
        CommonNetworkUtils.getInstance().getNetworkData("COLLECT_LIST", getActivity(), paramsMap, 1, 0);
    }

    public void onEventMainThread(EventMsg msg){
        // UPDATE_MY_COLLECT_REFRESH reloads page 1 even when the fragment is not in the
        // foreground; the other branches check isActivity first.
        if("COLLECT_LIST".equals(msg.getMsg())){
            if(isActivity) {
                String result = (String) msg.getObj();
                setCollectResult(result);
            }
        }else if("UPDATE_MY_COLLECT_REFRESH".equals(msg.getMsg())){
            pageMyCollect = 1;
            isCollectRefresh = true;
            getMyCollectList();
        }else if("CANCEL_COLLECT_SERVER".equals(msg.getMsg())){
            if(isActivity) {
                // With the value 2, the row at cancelPosition is removed locally without a new
                // request; with any other value, the whole list is reloaded from page 1.
                if (Util.HOME_CURRENT_FRAGMENT == 2) {
                    LogUtils.i("取消关注");
                    cancelCollectServerResult();
                } else {
                    //其他界面
                    LogUtils.i("取消关注刷新");
                    pageMyCollect = 1;
                    isCollectRefresh = true;
                    getMyCollectList();
                }
            }
        }else if("COLLECT_SERVER".equals(msg.getMsg())){
            // The follows tab itself is skipped here; any other screen reloads from page 1.
            if(Util.HOME_CURRENT_FRAGMENT != 2) {
                if(isActivity) {
                    LogUtils.i("关注刷新");
                    pageMyCollect = 1;
                    isCollectRefresh = true;
                    getMyCollectList();
                }
            }
        }
    }

    private void cancelCollectServerResult() {
        showToastMsgShort("取消成功");
        // cancelPosition was stored by onItemChildClick when the confirm dialog opened.
        myCollectList.remove(cancelPosition);
        adapter.notifyItemRemoved(cancelPosition);
    }

    private void setCollectResult(String result) {
        LogUtils.i("关注列表");
        try {
            JSONObject resObj = new JSONObject(result);
            // Code 0 is success and the body is a JSON array. For example, a load-more for page 3
            // answered with another code sets the page back to 2 and shows the mapped error text.
            if (resObj.getInt("code") == 0) {
                String body = resObj.getString("body");
                if ("[]".equals(body)) {
                    // An empty body empties the list only on a refresh; a load-more keeps the rows
                    // already shown.
                    if (isCollectRefresh) myCollectList.clear();
                    showToastMsgShort("没有更多数据了");
                    myCollectionHasNextPage = false;
                } else {
                    Gson gson = new Gson();
                    List<CollectionEntity> list = gson.fromJson(body, new TypeToken<List<CollectionEntity>>() {
                    }.getType());
                    if (null != list && list.size() > 0) {
                        int size = list.size();
                        if (isCollectRefresh) {
                            // A refresh clears only once a non-empty page has arrived, so a failed
                            // reload leaves the old rows in place.
                            myCollectList.clear();
                        }
                        myCollectList.addAll(list);
                        LogUtils.i("myCollectList->size:" + myCollectList.size() + ",new size:" + size);
                        myCollectionHasNextPage = true;
                    }else{
                        myCollectionHasNextPage = false;
                    }
                }
            } else if (resObj.getInt("code") == 108) {
                if (!isCollectRefresh) pageMyCollect--;
                showToastMsgShort(getString(R.string.un_login));
            }else {
                if (!isCollectRefresh) pageMyCollect--;
                showToastMsgShort(ErrorCodeHandle.getInstance().init(resObj.getInt("code")));
            }
        } catch (JSONException e) {
            // A malformed response is treated like a failed page, so the page counter is rolled
            // back too.
            if (!isCollectRefresh) pageMyCollect--;
            showToastMsgShort("数据异常，请稍后重试");
        }
        // The adapter is notified on every path, including errors.
        adapter.notifyDataSetChanged();
        // Refresh completion is reported on the bus, while load-more ends the refresh layout's own
        // loading state.
        if (isCollectRefresh) {
            RongContext.getInstance().getEventBus().post(new EventMsg("HOME_REFRESH_FINISH"));
        }else{
            refresh.endLoadingMore();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        //关注
        ViewGroup layout = (ViewGroup) view;
        ImageView imageView = (ImageView) layout.getChildAt(0);
        TextView statusText = (TextView) layout.getChildAt(1);
        int count = layout.getChildCount();
        LogUtils.i("count:" + count);
        // Without a stored user id, only a login prompt is shown. Otherwise the position is
        // remembered before the confirm dialog opens.
        if (TextUtils.isEmpty(AppSPUtils.getUserId(getActivity()))) {
            showToastMsgShort("请先登录");
        } else {
            cancelPosition = position;
            cancelCollectDialog(myCollectList.get(position).getServer_id());
        }

    }

	private void cancelCollectDialog(final String serverId) {
        // The confirm button sends a cancel request tagged CANCEL_COLLECT_SERVER, whose reply
        // returns through onEventMainThread. The other button only closes the dialog.
        CommonDialogUtils.getInstance().tipsDialog(getActivity(), "取消关注",
        		"是否取消关注模特", "再想想", "确认取消", new CommonDialogUtils.MyDialogClickListener() {
                    @Override
                    public void rightBtn(View view) {
                        Map<String, String> paramsMap = new LinkedHashMap<>();
                        paramsMap.put("server_id", serverId);
                        paramsMap.put("operate", "cancelcollectserver");
                        CommonNetworkUtils.getInstance().getNetworkData("CANCEL_COLLECT_SERVER", getActivity(), paramsMap, 1, 0);
                    }

                    @Override
                    public void leftBtn(View view) {

                    }
                }
        );
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        //查看详情
        if(!Util.isNetworkAvailable(getActivity())) {
            showToastMsgShort("请检查网络");
            return;
        }
        if(TextUtils.isEmpty(AppSPUtils.getUserToken(getActivity()))){
            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        }else {
            InformationDetailsActivity.openActivity(getActivity(), "1", myCollectList.get(position).getServer_id(), -1);
        }
    }

    /**
     * Left empty because pull-down refresh is disabled in setRefresh.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        LogUtils.i("上拉加载");
        // Returning false keeps the layout out of its loading state. Returning true leaves it
        // loading until setCollectResult calls endLoadingMore.
        if (!Util.isNetworkAvailable(getActivity())) {
            showToastMsgShort(getString(R.string.no_network_tips));
            return false;
        }
        if(!myCollectionHasNextPage) {
            showToastMsgShort(getString(R.string.no_more_data_tips));
            return false;
        }
        // The mode flag is set before the request so the reply appends instead of replacing the
        // list.
        isCollectRefresh = false;
        pageMyCollect++;
        getMyCollectList();
        return true;
    }
}
