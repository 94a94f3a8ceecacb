/*
 * Shows the categories a user can book as a sectioned four-column grid with a tab strip, and
 * either returns the tapped category, opens its details or starts a one-to-one video call.
 * Requests go out through CommonNetworkUtils, and each reply comes back to onEventMainThread under
 * the same message key ("CATEGORY_ALL", "ONLINE_ORDER", "SERVICE_INFO", "LAUNCH_SINGLE_VIDEO"), so
 * the video call is a chain of request, event, next request. The grid and the tabs share
 * sectionList and sectionTitleTabMap: tapping a tab scrolls the grid through moveToPosition, and
 * scrolling the grid selects the tab whose header is on top. onStart fills mPosition from a
 * stored, virtual or freshly located position, and the call order is refused while it is still
 * empty.
 */
package com.mellafen.android.ui.allcategory;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mellafen.android.R;
import com.mellafen.android.adapter.AllCategoryAdapter;
import com.mellafen.android.decoration.GridSectionAverageGapItemDecoration;
import com.mellafen.android.entity.AboutHairMain;
import com.mellafen.android.entity.CategorySectionEntity;
import com.mellafen.android.entity.CategorySortEntity;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.ServiceInfoEntity;
import com.mellafen.android.ui.abouthair.TypeDetailsActivity;
import com.mellafen.android.ui.abouthair.VideoCallDetailsActivity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.CommonDialogUtils;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.MapLocationManager;
import com.mellafen.android.util.RxPermissionUtils;
import com.mellafen.android.util.Util;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.RongCallKit;
import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imlib.RongIMClient;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;

/**
 * 品类
 */
@SuppressLint("Registered")
public class AllCategoryActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.rv)
    private RecyclerView rv;
    @ViewInject(R.id.llApplyCategory)
    private int activityType;
    /**
     * Flat list of every category from the reply, in server order, including items that are hidden
     * from the grid; a tapped grid item is looked up here by cate_id.
     */
    private List<AboutHairMain> typeDetailsList = new ArrayList<>();
    /**
     * Backing list of the adapter: each section is one header entry followed by its child entries,
     * so adapter positions equal indexes in this list.
     */
    private ArrayList<CategorySectionEntity> sectionList = new ArrayList<>();
    @ViewInject(R.id.tabLayout)
    private TabLayout tabLayout;
    /**
     * Maps tab index to the adapter position of that section's header, e.g. headers at 0, 5 and 9
     * give {0→0, 1→5, 2→9}.
     */
    private HashMap<Integer, Integer> sectionTitleTabMap = new HashMap<>();
    private AllCategoryAdapter mAdapter;
    /**
     * Target position saved by moveToPosition when it lies below the visible range; the scroll
     * listener reads it once move is true.
     */
    private int temp = 0;
    private boolean move;
    private GridLayoutManager layoutManage;
    private String orderId;
    private String videoComment;
    private String serviceId;
    private ServiceInfoEntity entity;
    private boolean isActivity;
    /**
     * Sent as "position" in the order request, in the form "0||<longitude>||<latitude>"; it stays
     * empty until a location is known.
     */
    private String mPosition = "";
    private String brokerStatus;
    private ServiceInfoEntity serviceInfoEntity;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_all_category;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Clearing this makes onEventMainThread ignore replies while the screen is paused.
        isActivity = false;
        MobclickAgent.onPageEnd(getClass().getSimpleName()); // 保证 onPageEnd 在onPause
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    protected void initView() {
        init("约TA做什么", true);
    }

    /**
     * A requestCode above zero uses startActivityForResult; with activityType 1 the caller needs
     * one to receive the chosen category under result code 2001.
     */
    public static void openActivity(Activity activity, int activityType, String serviceId, String brokerStatus, int requestCode) {
        Intent intent = new Intent(activity, AllCategoryActivity.class);
        intent.putExtra("activityType", activityType);
        intent.putExtra("serviceId", serviceId);
        intent.putExtra("brokerStatus", brokerStatus);
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivity = true;
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.PROCESS_OUTGOING_CALLS};
        RxPermissionUtils.checkPermissionRequest(this, new RxPermissionUtils.ApplyPermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                // A location saved by an earlier run is reused directly; only when none is stored
                // does a new location request start.
                if (TextUtils.isEmpty(AppSPUtils.getLoc(AllCategoryActivity.this))) {
                    initLocation();
                } else {
                    mPosition = "0||" + AppSPUtils.getLoc(AllCategoryActivity.this);
                }
            }

            @Override
            public void onPermissionsDenied() {
                //对应权限被拒绝要处理的方法
                CommonDialogUtils.getInstance().showDeniedPermissionDialog(AllCategoryActivity.this);
            }
        }, permissions);
    }

    private void initLocation() {
        // When canChangeLoc is true the stored "VIRTUAL_LOCATION" is used instead of a real fix.
        boolean canChange = AppSPUtils.canChangeLoc(AllCategoryActivity.this);
        if (!canChange) {
            MapLocationManager.getInstance().startLocation(this, new MapLocationManager.MapLocationListener() {
                @Override
                public void locationSuccess(AMapLocation aMapLocation) {
                    // Six decimal places, so a longitude of 116.4 becomes "116.400000".
                    DecimalFormat df = new DecimalFormat("0.000000");//格式化小数
                    String longitude = df.format(aMapLocation.getLongitude());//返回的是String类型的
                    String latitude = df.format(aMapLocation.getLatitude());
                    String loc = longitude + "||" + latitude;
                    AppSPUtils.put(AllCategoryActivity.this, "LOCATION", loc);
                    AppSPUtils.put(AllCategoryActivity.this, "CITY_NAME", aMapLocation.getCity());
                    Util.CITYCODE = aMapLocation.getCityCode();
                    // E.g. "116.400000||39.900000" gives mPosition "0||116.400000||39.900000".
                    mPosition = "0||" + loc;
                }

                @Override
                public void locationError() {

                }
            });
        } else {
            String virtualLoc = (String) AppSPUtils.get(AllCategoryActivity.this, "VIRTUAL_LOCATION", "");
            mPosition = "0||" + virtualLoc;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location request that initLocation may have started.
        MapLocationManager.getInstance().stopLocation();
    }

    @Override
    public void onEventMainThread(EventMsg msg) {
        // Events that arrive while the screen is not resumed are dropped, including replies in the
        // middle of the call chain; only a first CATEGORY_ALL is taken in any case.
        if (isActivity || ("CATEGORY_ALL".equals(msg.getMsg()) && sectionList.isEmpty())) {
            // Step one of the call chain: the order id from "ONLINE_ORDER" is kept for later
            // steps, and the server details are requested next.
            if ("ONLINE_ORDER".equals(msg.getMsg())) {
                orderId = (String) msg.getObj();
                Map<String, String> params = new LinkedHashMap<>();
                params.put("operate", "rongserverdetail");
                params.put("server_id", serviceId);
                CommonNetworkUtils.getInstance().getNetworkData("SERVICE_INFO", this, params, 1, 0);
            } else if ("SERVICE_INFO".equals(msg.getMsg())) {
                // A null entity ends the chain here, so no launch request is sent.
                serviceInfoEntity = (ServiceInfoEntity) msg.getObj();
                if (serviceInfoEntity != null) {
                    Map<String, String> params = new LinkedHashMap<>();
                    params.put("operate", "ronginitappointmentonline");
                    params.put("appointment_id", orderId);
                    params.put("server_id", serviceId);
                    CommonNetworkUtils.getInstance().getNetworkData("LAUNCH_SINGLE_VIDEO", this, params, 1, 0);
                }
            } else if ("LAUNCH_SINGLE_VIDEO".equals(msg.getMsg())) {
                // Last step: the returned id is the call target passed to RongCallKit.
                String id = (String) msg.getObj();
                launchSingleVideoResult(id);
            } else if ("CATEGORY_ALL".equals(msg.getMsg())) {
                // 获取列表
                ArrayList<CategorySortEntity> list = (ArrayList<CategorySortEntity>) msg.getObj();
                // Both lists are cleared first, so a repeated reply replaces the grid instead of
                // adding to it.
                typeDetailsList.clear();
                sectionList.clear();
                for (int i = 0; i < list.size(); i++) {
                    CategorySortEntity entity = list.get(i);
                    String cateTitle = entity.getCategory_title();
                    String categoryImage = entity.getCategory_image();
                    ArrayList<AboutHairMain> categoryList = entity.getCategory_info();
                    //如果是被约状态，取消线上的品类
                    if (!("1".equals(brokerStatus) && "线上咨询".equals(cateTitle))) {
                        sectionList.add(new CategorySectionEntity(true, cateTitle, categoryImage));
                        // All items are added here, before the cate_id filter, so lookups by
                        // cate_id still find hidden items.
                        typeDetailsList.addAll(categoryList);
                        for (int j = 0; j < categoryList.size(); j++) {
                            CategorySectionEntity section = new CategorySectionEntity(categoryList.get(j));
                            if (!("1".equals(brokerStatus) && "1".equals(categoryList.get(j).getCate_id()))) {
                                sectionList.add(section);
                            }
                        }
                    }
                }
                setTabLayout();
            } else if ("LAUNCH_SINGLE_VIDEO".equals(msg.getMsg())) {
                String targetId = (String) msg.getObj();
                connect(targetId);
            }
        }
    }

    /**
     * 根据传入的tab和标志位更新UI
     *
     * @param isBigger 是否需要加大字体
     */
    private void updateTabUi(final TextView tv, final View line, boolean isBigger) {
        // Selected tabs get 17sp text with the highlight colour on text and indicator; others get
        // 15sp dark text and an indicator in the background colour.
        if (isBigger) {
            tv.setTextSize(17);
            tv.setTextColor(Color.parseColor("#3890FC"));
            line.setBackgroundColor(Color.parseColor("#3890FC"));
        } else {
            tv.setTextSize(15);
            tv.setTextColor(Color.parseColor("#333333"));
            line.setBackgroundColor(Color.parseColor("#FAFAFA"));
        }
    }

    /**
     * 自定义tab view
     */
    private TabLayout.Tab customTabView(int position) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setCustomView(R.layout.tab_item);

        final TextView tv = (TextView) tab.getCustomView()
                .findViewById(R.id.tvTab);
        final View line = (View) tab.getCustomView()
                .findViewById(R.id.tabIndicator);
        // position is an index into sectionList and must point at a header entry, whose header
        // field holds the section title.
        tv.setText(sectionList.get(position).header);
        if (position == 0) {
            updateTabUi(tv, line, true);
        } else {
            updateTabUi(tv, line, false);
        }
        tab.setTag(position);
        return tab;
    }

    /**
     * Builds one tab per header entry and fills sectionTitleTabMap, then adds the "apply category"
     * footer and refreshes the grid.
     */
    private void setTabLayout() {
        int sectionNo = 0;
        for (int i = 0; i < sectionList.size(); i++) {
            CategorySectionEntity sectionEntity = sectionList.get(i);
            if (sectionEntity.isHeader) {
                //TAB逻辑处理抽离
                tabLayout.addTab(customTabView(i));
                sectionTitleTabMap.put(sectionNo, i);
                sectionNo++;
            }
        }
        View view = getLayoutInflater().inflate(R.layout.item_category_foot, (ViewGroup) rv.getParent(), false);
        view.findViewById(R.id.llApplyCategory).setOnClickListener(this);
        // The footer sits after all sectionList entries, so its adapter position is at least
        // sectionList.size(); the scroll listener checks for this.
        mAdapter.addFooterView(view);
        mAdapter.notifyDataSetChanged();
    }

    private void launchSingleVideoResult(String id) {
        // The call starts only while the IM connection reports CONNECTED; otherwise a toast is
        // shown and the screen stays open.
        if (RongIMClient.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            RongCallKit.startSingleCall(this, id, RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO, orderId, serviceId, serviceInfoEntity.getHeadportrait(), serviceInfoEntity.getNickname(),"1");
            // Closes this screen once the call screen has been launched.
            finish();
        } else {
            showToastMsgLong("音视频服务器连接异常");
        }
    }

    @Override
    protected void initData() {
        serviceId = getIntent().getStringExtra("serviceId");
        activityType = getIntent().getIntExtra("activityType", 0);
        brokerStatus = getIntent().getStringExtra("brokerStatus");
        // Four columns; the adapter decides how many columns headers take.
        layoutManage = new GridLayoutManager(this, 4);
        rv.setLayoutManager(layoutManage);
        // The adapter holds the same sectionList object, so clearing and refilling it followed by
        // notifyDataSetChanged updates the grid.
        mAdapter = new AllCategoryAdapter(R.layout.all_category_child_item, R.layout.all_category_group_head, sectionList);
        rv.addItemDecoration(new GridSectionAverageGapItemDecoration(10, 35, 1, 20));
        rv.setAdapter(mAdapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position is an adapter position and indexes sectionList directly; taps on
                // headers do nothing.
                CategorySectionEntity sectionEntity = sectionList.get(position);
                if (!sectionEntity.isHeader) {
                    //点击品类
                    String cateId = sectionList.get(position).t.getCate_id();
                    // If the cate_id is not found, index stays 0 and the first category is used.
                    int index = 0;
                    for (int i = 0; i < typeDetailsList.size(); i++) {
                        if (typeDetailsList.get(i).getCate_id().equals(cateId)) {
                            index = i;
                            break;
                        }
                    }
                    // cate_id "1" is the video call entry: with no serviceId the video call
                    // details screen opens, otherwise a confirm dialog starts the order.
                    if ("1".equals(cateId)) {
                        //约TA
                        if (TextUtils.isEmpty(serviceId)) {
                            openActivity(VideoCallDetailsActivity.class);
                        } else {
                            startSingleVideoCall();
                        }
                    } else {
                        // activityType comes from the intent: 1 returns the category to the
                        // caller, 0 opens its details, any other value does nothing.
                        if (activityType == 1) {
                            Intent intent = new Intent();
                            intent.putExtra("entity", typeDetailsList.get(index));
                            // Result code 2001 carries the AboutHairMain as the "entity" extra.
                            setResult(2001, intent);
                            finish();
                        } else if (activityType == 0) {
                            TypeDetailsActivity.openActivity(AllCategoryActivity.this, typeDetailsList.get(index), 0, "", "", -1);
                        }
                    }
                }
            }
        });

        Map<String, String> params = new LinkedHashMap<>();
        params.put("operate", "appointmenttype");
        // The reply arrives as a "CATEGORY_ALL" event, which builds the grid and tabs.
        CommonNetworkUtils.getInstance().getNetworkData("CATEGORY_ALL", this, params, 0, 0);
    }

    /**
     * 发起一对一视频提示
     */
    private void startSingleVideoCall() {
        CommonDialogUtils.getInstance().tipsDialog(this, "发起视频", "确认发起视频聊天吗", "取消", "确认", new CommonDialogUtils.MyDialogClickListener() {
            @Override
            public void rightBtn(View view) {
                // An empty mPosition means no location has been stored yet, so the order is not
                // sent.
                if (TextUtils.isEmpty(mPosition)) {
                    showToastMsgShort("请确认定位是否打开");
                } else {
                    Map<String, String> params = new LinkedHashMap<>();
                    params.put("operate", "appointmentonline");
                    params.put("typeid", "1");
                    params.put("players", "1");
                    params.put("sex", "3");
                    params.put("desc", "一对一视频聊天");
                    params.put("anonymous", "0");
                    params.put("position", mPosition);
                    params.put("want_city", "");
                    params.put("invite_server", serviceId);
                    // The reply arrives as "ONLINE_ORDER" and starts the call chain in
                    // onEventMainThread.
                    CommonNetworkUtils.getInstance().getNetworkData("ONLINE_ORDER", AllCategoryActivity.this, params, 1, 0);
                }
            }

            @Override
            public void leftBtn(View view) {

            }
        });
    }

    @Override
    protected void initListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag is the header's adapter position set in customTabView.
                int position = (int) tab.getTag();
                moveToPosition(position);
                final TextView tv = (TextView) tab.getCustomView()
                        .findViewById(R.id.tvTab);
                final View line = (View) tab.getCustomView()
                        .findViewById(R.id.tabIndicator);
                updateTabUi(tv, line, true);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                final TextView tv = (TextView) tab.getCustomView()
                        .findViewById(R.id.tvTab);
                final View line = (View) tab.getCustomView()
                        .findViewById(R.id.tabIndicator);
                updateTabUi(tv, line, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Second pass of a scroll to an item below the view: after scrollToPosition has
                // brought it in at the bottom, it is scrolled to the top here. E.g. temp 30 with
                // first visible 24 gives child 6, and its top offset is scrolled away.
                if (move) {
                    move = false;
                    //获取要置顶的项在当前屏幕的位置，temp是记录的要置顶项在RecyclerView中的位置
                    int n = temp - layoutManage.findFirstVisibleItemPosition();
                    if (0 <= n && n < rv.getChildCount()) {
                        //获取要置顶的项顶部离RecyclerView顶部的距离
                        int top = rv.getChildAt(n).getTop();
                        //最后的移动
                        rv.scrollBy(0, top);
                        LogUtils.i("move:top " + top);
                    }
                }
                // Keeps tabs in step with the grid: when the first visible entry is a header, the
                // tab mapped to that position is selected.
                int index = layoutManage.findFirstVisibleItemPosition();
                // Stops when the first visible item is the footer, which has no sectionList entry.
                if (index >= sectionList.size()) {
                    return;
                }
                if (sectionList.get(index).isHeader) {
                    for (Map.Entry<Integer, Integer> entry : sectionTitleTabMap.entrySet()) {
                        int tabPos = entry.getKey();
                        if (entry.getValue() == index) {
                            tabLayout.getTabAt(tabPos).select();
                            LogUtils.i("select:" + tabPos);
                        }
                    }
                }
            }
        });
    }

    /**
     * Brings adapter position n to the top of the grid in one of three ways, depending on whether
     * it is above, inside or below the visible range.
     */
    private void moveToPosition(int n) {
        //先从RecyclerView的LayoutManager中获取第一项和最后一项的Position
        int firstItem = layoutManage.findFirstVisibleItemPosition();
        int lastItem = layoutManage.findLastVisibleItemPosition();
        LogUtils.i("firstItem:" + firstItem + ",lastItem:" + lastItem);
        //然后区分情况
        if (n <= firstItem) {
            //当要置顶的项在当前显示的第一个项的前面时
            rv.scrollToPosition(n);
            LogUtils.i("前：" + n);
        } else if (n <= lastItem) {
            //当要置顶的项已经在屏幕上显示时
            int top = rv.getChildAt(n - firstItem).getTop();
            rv.scrollBy(0, top - 10);
            LogUtils.i("中：n:" + n + ",top:" + (top - 10));
        } else {
            //当要置顶的项在当前显示的最后一项的后面时
            temp = n;
            // scrollToPosition only brings the item just into view at the bottom; move makes the
            // scroll listener finish the move to the top.
            rv.scrollToPosition(n);
            LogUtils.i("后：" + n);
            move = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the footer's "apply category" row is handled here; it opens the category
        // application form.
        switch (v.getId()) {
            case R.id.llApplyCategory:
                openActivity(CategoryApplyActivity.class);
                break;
        }
    }
}
