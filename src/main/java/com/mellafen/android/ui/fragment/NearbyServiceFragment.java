/*
 * Shows nearby service providers in a two-column grid, one page at a time, and lets a signed-in
 * user collect or uncollect each one. getNerabyServiceData picks a saved or virtual position, or
 * runs a location request first, then sends a request tagged "GET_NEARBY_SERVICE_DATA". An
 * EventMsg with that tag, taken from the Rong event bus, delivers the page to
 * getNearbyServerResult. The page number, refresh flag and has-next flag tie the load-more
 * callback, the refresh event and the result handler together. Collect taps save clickPosition and
 * that row's icon and count views so the later result events can update the row.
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

import com.amap.api.location.AMapLocation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mellafen.android.R;
import com.mellafen.android.adapter.NearbyServiceAdapter;
import com.mellafen.android.entity.BundleView;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.NearbyServiceEntity;
import com.mellafen.android.ui.login.LoginActivity;
import com.mellafen.android.ui.personalcenter.InformationDetailsActivity;
import com.mellafen.android.util.CommonDialogUtils;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.MapLocationManager;
import com.mellafen.android.util.RxPermissionUtils;
import com.mellafen.android.util.Util;
import com.mellafen.android.util.decoration.HomeRvItemDecoration;
import com.mellafen.android.widget.MyRefreshLayout;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imkit.RongContext;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;

public class NearbyServiceFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Shared instance handed out by newInstance; onDestroy clears it so the next call builds a
     * fresh fragment.
     */
    private static NearbyServiceFragment instance = null;
    @ViewInject(R.id.rv)
    private RecyclerView rv;
    /**
     * Sent as the "size" request parameter on every page request.
     */
    private int size = 10;
    /**
     * One-based page number: the refresh event resets it to 1 and each accepted load-more raises
     * it by one.
     */
    private int pageNearbyService = 1;
    /**
     * Set to false when a page comes back null or empty; after that, load-more is refused with a
     * toast until a non-empty page arrives.
     */
    private boolean nearbyServiceHasNextPage = true;
    /**
     * True makes the next non-empty result replace the list and post HOME_REFRESH_FINISH, while
     * false appends and ends the load-more spinner; while true and no fix has been taken, a
     * request on the saved real location first runs a new location request.
     */
    private boolean isNearbyServiceRefresh = true;
    private List<NearbyServiceEntity> nearbyServiceList;
    private NearbyServiceAdapter adapter;
    /**
     * Index into nearbyServiceList shared by the click handlers and the collect result methods,
     * which change that entry.
     */
    private int clickPosition;
    private ImageView iv;
    private TextView tv;
    private String nearbyLoc;
    private MyRefreshLayout refresh;
    private AppBarLayout appBarLayout;
    /**
     * True only between onResume and onPause, so collect events reach only this fragment while it
     * is in the foreground.
     */
    private boolean isActivity;
    /**
     * Becomes true after this instance gets a location fix; until then, each refresh on the saved
     * real location runs a location request first.
     */
    private boolean isLoc = false;
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener;

    @Override
    protected void init() {
        // getArguments is expected to be non-null here because newInstance always sets a bundle.
        BundleView bundleView = getArguments().getParcelable("bundleView");
        appBarLayout = bundleView != null ? (AppBarLayout) bundleView.getView() : null;
        nearbyServiceList = new ArrayList<>();
        // The request is sent before the adapter exists; the result handler adds to the same list
        // object the adapter gets below.
        getNerabyServiceData();
        adapter = new NearbyServiceAdapter(R.layout.item_nearby_service, nearbyServiceList);
        rv.setAdapter(adapter);
        rv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        rv.addItemDecoration(new HomeRvItemDecoration());
        adapter.setOnItemClickListener(this);
        adapter.setOnItemChildClickListener(this);
        // Load-more is on only while the app bar is fully collapsed: with a scroll range of 300,
        // an offset of -300 turns it on and -120 turns it off. refresh is already set because
        // onCreateView runs before onViewCreated calls init.
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (Math.abs(verticalOffset) < appBarLayout.getTotalScrollRange()) {
                        refresh.setLoadMore(false);
                    } else {
                        refresh.setLoadMore(true);
                    }
                }
            });
        }
    }

    /**
     * Pull-down refresh is turned off; a full reload comes only from the
     * UPDATE_NEARBY_SERVICE_REFRESH event, and the delegate handles load-more.
     */
    private void setRefresh() {
        // 为BGARefreshLayout设置代理
        refresh.setDelegate(this);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), true);
        refresh.setRefreshViewHolder(refreshViewHolder);
        refresh.setPullDownRefreshEnable(false);
    }

    /**
     * Returns one shared instance until it is destroyed. Arguments are set only when it is built,
     * so a later bundleView is ignored while it lives.
     */
    public static NearbyServiceFragment newInstance(BundleView bundleView) {
        if (instance == null) {
            instance = new NearbyServiceFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("bundleView", bundleView);
            instance.setArguments(bundle);
        }
        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivity = true;
        // Applies a collect change reported from another screen to the row at clickPosition:
        // status 1 repeats the collect update and 2 repeats the cancel update, and only when
        // HOME_CURRENT_FRAGMENT is 0.
        if (Util.HOME_CURRENT_FRAGMENT == 0 && Util.OTHER_ACTIVITY_COLLECT_UPDATE_STATUS != 0) {
            LogUtils.i("刷新结果更新");
            if (Util.OTHER_ACTIVITY_COLLECT_UPDATE_STATUS == 1) {
                otherActivityCollectUpdateResult(true);
            } else if (Util.OTHER_ACTIVITY_COLLECT_UPDATE_STATUS == 2) {
                otherActivityCollectUpdateResult(false);
            }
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
        refresh = (MyRefreshLayout) view.findViewById(R.id.refresh);
        setRefresh();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered when the view is created and unregistered in onDestroyView, so events reach
        // this fragment only while its view exists.
        RongContext.getInstance().getEventBus().register(this);
        LogUtils.i("onViewCreated()");
        init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RongContext.getInstance().getEventBus().unregister(this);
        // The app bar comes from the arguments, not from this fragment's view, so the listener
        // must be removed or it would keep calling into refresh after the view is gone.
        if (appBarLayout != null && offsetChangedListener != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetChangedListener);
            offsetChangedListener = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer shared instance from being cleared by an older
        // fragment's destroy.
        if (instance == this) instance = null;
    }

    public void onEventMainThread(EventMsg event) {
        // The refresh event starts again from page 1 in replace mode.
        if ("UPDATE_NEARBY_SERVICE_REFRESH".equals(event.getMsg())) {
            pageNearbyService = 1;
            isNearbyServiceRefresh = true;
            getNerabyServiceData();
        } else if ("CANCEL_COLLECT_SERVER".equals(event.getMsg())) {
            if (Util.HOME_CURRENT_FRAGMENT == 0 && isActivity) {
                LogUtils.i("取消关注");
                cancelCollectServerResult();
            }
        } else if ("COLLECT_SERVER".equals(event.getMsg())) {
            if (Util.HOME_CURRENT_FRAGMENT == 0 && isActivity) {
                LogUtils.i("关注");
                collectServerResult();
            }
        } else if ("GET_NEARBY_SERVICE_DATA".equals(event.getMsg())) {
            // The payload is cast without a check and must be a list of NearbyServiceEntity.
            getNearbyServerResult((List<NearbyServiceEntity>) event.getObj());
        }
    }

    /**
     * Example: page 1 brings 10 items, so the list has 10; page 2 brings 4, so it has 14; page 3
     * is empty, so hasNextPage becomes false. A refresh that returns nothing leaves the old items
     * in place, because clear runs only in the non-empty branch.
     */
    private void getNearbyServerResult(List<NearbyServiceEntity> list) {
        if (list != null && list.size() > 0) {
            nearbyServiceHasNextPage = true;
            if (isNearbyServiceRefresh) {
                nearbyServiceList.clear();
            }
            nearbyServiceList.addAll(list);
            LogUtils.i("nearbyServiceList->size:" + nearbyServiceList.size() + ",new size->" + list.size());
        } else {
            nearbyServiceHasNextPage = false;
        }
        if (isNearbyServiceRefresh) {
            RongContext.getInstance().getEventBus().post(new EventMsg("HOME_REFRESH_FINISH"));
        } else {
            refresh.endLoadingMore();
        }
        adapter.notifyDataSetChanged();
        // HAS_HOME_FRAGMENT_INIT is a static flag, so NOT_SHOW_NEARBY_SERVICE is posted only the
        // first time an empty list is seen.
        if (nearbyServiceList.size() <= 0 && !Util.HAS_HOME_FRAGMENT_INIT) {
            Util.HAS_HOME_FRAGMENT_INIT = true;
            RongContext.getInstance().getEventBus().post(new EventMsg("NOT_SHOW_NEARBY_SERVICE"));
        }
    }

    /**
     * The status is reset first so a later onResume does not apply it again; if the row is off
     * screen the holder is null, and neither the views nor the list entry change.
     */
    private void otherActivityCollectUpdateResult(boolean isSuccess) {
        Util.OTHER_ACTIVITY_COLLECT_UPDATE_STATUS = 0;
        BaseViewHolder holder = (BaseViewHolder) rv.findViewHolderForAdapterPosition(clickPosition);
        if (holder != null) {
            iv = holder.getView(R.id.ivCollect);
            tv = holder.getView(R.id.tvCollectNum);
            if (isSuccess) {
                collectServerResult();
            } else {
                cancelCollectServerResult();
            }
        }
    }

    private void collectServerResult() {
        showToastMsgShort(getString(R.string.collect_success));
        nearbyServiceList.get(clickPosition).setCollect_status(1);
        // The count is stored as a string; Integer.parseInt throws NumberFormatException if it is
        // not a decimal integer.
        int collectNum = Integer.parseInt(nearbyServiceList.get(clickPosition).getCollect_num());
        if (iv != null) {
            iv.setImageResource(R.drawable.home_heart_selected);
        }
        // Example: "5" becomes "6" in both the TextView and the entity; a negative stored count is
        // left as it is.
        if (collectNum >= 0) {
            ++collectNum;
            LogUtils.i("collectNum:" + collectNum);
            if (tv != null) {
                tv.setText("" + collectNum);
            }
            nearbyServiceList.get(clickPosition).setCollect_num("" + collectNum);
        }
    }

    private void cancelCollectServerResult() {
        showToastMsgShort(getString(R.string.uncollect_success));
        nearbyServiceList.get(clickPosition).setCollect_status(0);
        int collectNum = Integer.parseInt(nearbyServiceList.get(clickPosition).getCollect_num());
        if (iv != null) {
            iv.setImageResource(R.drawable.home_heart_select);
        }
        // The count does not go below zero: "3" becomes "2", and "0" stays "0".
        if (collectNum > 0) {
            --collectNum;
            LogUtils.i("collectNum:" + collectNum);
            if (iv != null) {
                tv.setText("" + collectNum);
            }
            nearbyServiceList.get(clickPosition).setCollect_num("" + collectNum);
        }
    }

    /**
     * With a changeable location, the virtual position is used, and a location request runs first
     * only if none is saved. Otherwise the real position is used, and a location request also runs
     * first on a refresh until isLoc is true. After a successful fix, locationSuccess calls back
     * into this method, which then sends the request.
     */
    private void getNerabyServiceData() {
        if (AppSPUtils.canChangeLoc(getActivity())) {
            if (TextUtils.isEmpty(AppSPUtils.getVirtualLoc(getActivity()))) {
                startLocation();
                return;
            }
            nearbyLoc = AppSPUtils.getVirtualLoc(getActivity());
        } else {
            if (TextUtils.isEmpty(AppSPUtils.getLoc(getActivity()))) {
                startLocation();
                return;
            } else if (isNearbyServiceRefresh) {
                if (!isLoc) {
                    startLocation();
                    return;
                }
            }
            nearbyLoc = AppSPUtils.getLoc(getActivity());
        }
        String user_id = AppSPUtils.getUserId(getActivity());
        Map<String, String> maps = new LinkedHashMap<String, String>();
        maps.put("operate", "getnearbywaiter");
        maps.put("page", "" + pageNearbyService);
        maps.put("size", "" + size);
        // Users who are not signed in are sent as user id "0".
        maps.put("user_id", TextUtils.isEmpty(user_id) ? "0" : user_id);
        maps.put("position", nearbyLoc);
        // The tag matches the message checked in onEventMainThread, which is how the response
        // reaches getNearbyServerResult.
        CommonNetworkUtils.getInstance().getNetworkData("GET_NEARBY_SERVICE_DATA", getActivity(), maps, 0, 0);
    }

    private void startLocation() {
        String[] permissions = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
        RxPermissionUtils.checkPermissionRequest(getActivity(), new RxPermissionUtils.ApplyPermissionCallback() {

            @Override
            public void onPermissionsGranted() {
                MapLocationManager.getInstance().startLocation(getActivity(),
                        new MapLocationManager.MapLocationListener() {

                            @Override
                            public void locationSuccess(AMapLocation aMapLocation) {
                                isLoc = true;
                                // Six fixed decimals, so a longitude of 116.4 is saved as
                                // "116.400000", joined to latitude with "||".
                                DecimalFormat decimalFormat = new DecimalFormat("0.000000");
                                LogUtils.i("定位：" + decimalFormat.format(aMapLocation.getLongitude())
                                        + "||" + decimalFormat.format(aMapLocation.getLatitude()));
                                AppSPUtils.put(getActivity(), "LOCATION",
                                        decimalFormat.format(aMapLocation.getLongitude())
                                                + "||" + decimalFormat.format(aMapLocation.getLatitude()));
                                AppSPUtils.put(getActivity(), "CITY_NAME",
                                        aMapLocation.getCity());
                                Util.CITYCODE = aMapLocation.getCityCode();
                                // The virtual location and city are set from the real fix only
                                // when no virtual location is saved yet, so a position the user
                                // chose is kept.
                                if (TextUtils.isEmpty(AppSPUtils.getVirtualLoc(getActivity()))) {
                                    AppSPUtils.put(getActivity(),
                                            "VIRTUAL_LOCATION",
                                            decimalFormat.format(aMapLocation.getLongitude())
                                                    + "||" + decimalFormat.format(aMapLocation.getLatitude()));
                                    AppSPUtils.put(getActivity(),
                                            "VIRTUAL_CITY_NAME",
                                            aMapLocation.getCity());
                                }
                                // Calls back into the loader; isLoc is now true, so a refresh does
                                // not start another location request.
                                getNerabyServiceData();
                            }

                            @Override
                            public void locationError() {
                                // On failure the saved location is cleared and nothing is
                                // requested, so the next load starts a new location request.
                                AppSPUtils.put(getActivity(), "LOCATION", "");
                            }
                        });
            }

            @Override
            public void onPermissionsDenied() {
                // 已拒绝权限
                showToastMsgShort("请打开相关权限！");
            }
        }, permissions);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        LogUtils.i("下拉刷新");
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        LogUtils.i("上拉加载");
        if (!Util.isNetworkAvailable(getActivity())) {
            showToastMsgShort(getString(R.string.no_network_tips));
            return false;
        }
        if (!nearbyServiceHasNextPage) {
            showToastMsgShort(getString(R.string.no_more_data_tips));
            return false;
        }
        // Switching to append mode before raising the page makes the result add to the list
        // instead of replacing it.
        isNearbyServiceRefresh = false;
        ++pageNearbyService;
        getNerabyServiceData();
        return true;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The tapped child must be a ViewGroup whose first child is the heart ImageView and whose
        // second is the count TextView.
        ViewGroup vg = (ViewGroup) view;
        iv = (ImageView) vg.getChildAt(0);
        tv = (TextView) vg.getChildAt(1);
        clickPosition = position;
        LogUtils.i("count:" + vg.getChildCount());
        // Sign-in is checked here by user id, while onItemClick checks the user token.
        if (TextUtils.isEmpty(AppSPUtils.getUserId(getActivity()))) {
            showToastMsgShort("请先登录");
        } else {
            // A status of 1 means the row is already collected, so the user must confirm before
            // uncollecting; any other status sends the collect request at once.
            if (nearbyServiceList.get(position).getCollect_status() == 1) {
                cancelCollectDialog(nearbyServiceList.get(position).getAccount_id());
            } else {
                collectServer(nearbyServiceList.get(position).getAccount_id());
            }
        }
    }

    private void collectServer(String server_id) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "collectserver");
        map.put("server_id", server_id);
        CommonNetworkUtils.getInstance().getNetworkData("COLLECT_SERVER", getActivity(), map, 1, 0);
    }

    private void cancelCollectDialog(final String server_id) {
        // Only the right-hand confirm button sends the cancel request; the left button just closes
        // the dialog.
        CommonDialogUtils.getInstance().tipsDialog(getActivity(), "取消关注", "是否取消关注模特", "再想想", "确认取消", new CommonDialogUtils.MyDialogClickListener() {
            @Override
            public void rightBtn(View view) {
                Map<String, String> map = new LinkedHashMap<>();
                map.put("server_id", server_id);
                map.put("operate", "cancelcollectserver");
                CommonNetworkUtils.getInstance().getNetworkData("CANCEL_COLLECT_SERVER", getActivity(), map, 1, 0);
            }

            @Override
            public void leftBtn(View view) {

            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (!Util.isNetworkAvailable(getActivity())) {
            showToastMsgShort("请检查网络");
            return;
        }

        // Without a token the login screen opens in place of the detail page, and clickPosition is
        // not changed.
        if (TextUtils.isEmpty(AppSPUtils.getUserToken(getActivity()))) {
            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            // Saving the position lets onResume apply a collect change made on the detail screen
            // to this row.
            this.clickPosition = position;
            InformationDetailsActivity.openActivity(getActivity(), "1", nearbyServiceList.get(position).getAccount_id(), -1);
        }
    }

}
