/*
 * Lists venues near the user from the AMap place-search web service for the keyword passed in the
 * intent, filtered by an open city and its sub-areas and sortable in four ways. Control flows as a
 * chain. initView requests the open-city list, whose reply comes back through the event bus to
 * setOpenCityResult. That picks a city and calls getAreaData, which loads the city's area tree and
 * then calls getBusinessData for page 1. Paging, pull-to-refresh, the sort popup and the
 * trading-area popup all re-enter getBusinessData through the shared mPage, sortingNumber and
 * currentCityGaodeCode fields. Picking a venue opens a detail screen, and its result is handed
 * back to this screen's caller.
 */
package com.mellafen.android.ui.abouthair;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.qqtheme.framework.widget.WheelView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.GoToAddressAdapter;
import com.mellafen.android.adapter.TradingLeftAdapter;
import com.mellafen.android.adapter.TradingRightAdapter;
import com.mellafen.android.entity.AddressList;
import com.mellafen.android.entity.BusinessListData;
import com.mellafen.android.entity.CityList;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.vip.VipActivity;
import com.mellafen.android.util.AnimationUtil;
import com.mellafen.android.util.CommomDialog;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.MQGlideImageLoader4;
import com.meiqia.meiqiasdk.imageloader.MQImage;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 商家地址列表界面
 */
@SuppressLint("Registered")
public class GoToAddressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Open cities from the event-bus reply, in server order. The city wheel lists their names in
     * this same order, so a wheel index is also an index into this list.
     */
    private List<AddressList> cityList = new ArrayList<>();
    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;
    private GoToAddressAdapter mAdapter;
    private GridLayoutManager mGridLayoutManager;
    /**
     * 1-based page number sent to the place search. It is reset to 1 on refresh, sort or area
     * change, raised by the scroll listener and lowered again when a request fails.
     */
    private int mPage = 1;
    /**
     * Backing list shared with mAdapter. A page-1 reply replaces its contents and later pages
     * append to it.
     */
    private List<BusinessListData> businssList = new ArrayList<>();
    /**
     * When true, the scroll listener starts no further page loads.
     */
    private boolean isLoadingMore = false;
    private PopupWindow mPopupWindow;
    private PopupWindow mTradingPopupWindow;
    /**
     * Each flag is set when its popup is shown and cleared by that popup's dismiss listener. The
     * toggles in onClick also clear them when they close a popup at once.
     */
    private boolean isPopWindowShowing = false, isTradingPopWindowShowing = false;
    /**
     * Negative slide offset for the sort popup, set in showPopupWindow as minus the measured
     * height minus 50. A 300-pixel popup gives -350, which is used by both its in and out
     * animations.
     */
    int fromYDelta;
    /**
     * Slide offset for the trading-area popup, computed the same way as fromYDelta.
     */
    int mTradingHight;
    @ViewInject(R.id.cort_name)
    private TextView cortName;
    @ViewInject(R.id.address_title_right_text)
    private TextView addressTitleRightText;
    /**
     * currentCityGaodeCode is sent as the keywords of the area query and as the city of the place
     * query. Picking a trading area replaces it with that area's adcode.
     */
    private String currentCityName, currentCityId, currentCityGaodeCode;
    @ViewInject(R.id.address_shade_view)
    private View addressShadeView;
    @ViewInject(R.id.trading_all_name)
    private TextView tradingAllName;
    /**
     * City-level entries parsed from the area reply.
     */
    private List<CityList> districtList = new ArrayList<>();
    /**
     * Districts of the first city entry, shown in the popup's left column.
     */
    private List<CityList.DistrictsBeanX> tradingLeft = new ArrayList<>();
    /**
     * Sub-areas of the left item currently selected, shown in the right column. The right adapter
     * reads this list, so it is cleared and refilled in place rather than replaced.
     */
    private List<CityList.DistrictsBeanX.DistrictsBean> tradingRight = new ArrayList<>();
    /**
     * Centre coordinate of the area last selected, passed to the search screen.
     */
    private String searchLocation = "";
    /**
     * Taken from the "GaoDeKW" extra and sent as the place query's types.
     */
    private String searchKeywords;
    @ViewInject(R.id.sort_btn_layout)
    private LinearLayout sortBtnLayout;
    /**
     * Active sort: 1 smart order, 2 highest score, 3 highest cost per person, 4 nearest, matching
     * the popup labels. The default of 4 makes the first load sort by distance.
     */
    private int sortingNumber = 4;

    @ViewInject(R.id.swipe_ly)
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * City picker dialog. The button lambdas read this field when clicked, which is after it has
     * been assigned below.
     */
    private Dialog dialog;

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause, so each visible period is counted once.
        MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName()); // 保证 onPageEnd 在 MobclickAgent.onPause 之前调用
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        init("请输入店名/地址快速查找", true);
        // Stays up until some request's onFinished hides it. The city list itself arrives later
        // through the event bus.
        showProgressBar("正在查询...");
        searchKeywords = getIntent().getStringExtra("GaoDeKW");
        LogUtils.i("搜索关键词：" + searchKeywords);
        // Only this name is taken here. It is matched fuzzily against the open cities later, so it
        // need not equal a city name exactly.
        if (AppSPUtils.canChangeLoc(this)) {
            currentCityName = AppSPUtils.getVirtualCityName(this);
        } else {
            currentCityName = AppSPUtils.getCityName(this);
        }
        // The reply is not returned here. It arrives as an EventMsg tagged "OPEN_CITY_LIST" in
        // onEventMainThread, which is why useEventBus returns true.
        getCityData();
    }

    @Override
    protected void initData() {
        mRecyclerView.setHasFixedSize(true);
        // A one-column grid behaves as a list. The manager is kept in a field so the scroll
        // listener can ask for the last visible position.
        mGridLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mAdapter = new GoToAddressAdapter(this, businssList);
        mRecyclerView.setAdapter(mAdapter);
        /*下拉刷新*/
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // Page 1 makes the success handler clear the list before refilling it.
            mPage = 1;
            getBusinessData();
        });
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loading starts when scrolling down shows one of the last four items. With 10
                // items, a last visible index of 6 meets 6 >= 10 - 4, so page 2 is requested.
                int lastVisibleItem = mGridLayoutManager.findLastVisibleItemPosition();
                //在不处理加载时 滑动到末尾 加载更多
                if (lastVisibleItem >= mAdapter.getItemCount() - 4 && dy > 0) {
                    // The flag blocks a second page request while one is in flight. It is cleared
                    // by the success handler's size check or by a failed request.
                    if (!isLoadingMore) {
                        isLoadingMore = true;
                        mPage++;
                        getBusinessData();
                    }
                }
            }
        });

        //商家点击事件
        mAdapter.setOnItemClickListener((view, position) -> {
            // Opening happens only when Util.isClickAllowed() returns true, which also applies to the
            // other click handlers here.
            if (Util.isClickAllowed()) {
                Intent intent = new Intent(GoToAddressActivity.this, AddressDetailsActivity.class);
                // The position indexes businssList directly because the adapter was built on that
                // same list.
                intent.putExtra("info", businssList.get(position));
                // Request code 1004 is handled in onActivityResult, which can finish this screen
                // with the chosen venue.
                openReenterActivityByIntent(intent, 1004);
            }
        });

        // The shade covers the list while a popup is open, and tapping it closes whichever popup
        // is showing. The dismiss listener then hides the shade and clears the flag.
        addressShadeView.setOnClickListener(v -> {
            if (Util.isClickAllowed()) {
                if (isPopWindowShowing) {
                    mPopupWindow.getContentView().startAnimation(AnimationUtil.createOutAnimation(GoToAddressActivity.this, fromYDelta));
                    // The 200 ms delay lets the out animation play before the window goes.
                    // Dismissing at once would cut the animation off.
                    mPopupWindow.getContentView().postDelayed(() -> mPopupWindow.dismiss(), 200);
                } else if (isTradingPopWindowShowing) {
                    mTradingPopupWindow.getContentView().startAnimation(AnimationUtil.createOutAnimation(GoToAddressActivity.this, mTradingHight));
                    mTradingPopupWindow.getContentView().postDelayed(() -> mTradingPopupWindow.dismiss(), 200);
                }
            }
        });
    }

    @Override
    protected void initListener() {
        // All four views report to onClick, which applies the shared click guard.
        findView(R.id.address_title_city).setOnClickListener(this);
        findView(R.id.address_title_search).setOnClickListener(this);
        findView(R.id.sort_btn_layout).setOnClickListener(this);
        findView(R.id.trading_btn_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (Util.isClickAllowed()) {
            switch (v.getId()) {
                case R.id.address_title_city:
                    dialogSelectCity();
                    break;
                case R.id.address_title_search:
                    Intent intent = new Intent(this, AddressSearchActivity.class);
                    // The "loaction" key is used as spelled. The search screen is opened with the
                    // same request code 1004, so a venue picked there finishes this screen the
                    // same way.
                    intent.putExtra("loaction", searchLocation);
                    intent.putExtra("adcode", currentCityGaodeCode);
                    openReenterActivityByIntent(intent, 1004);
                    break;
                case R.id.sort_btn_layout:
                    // The other popup is closed at once, without animation, so only one popup is
                    // open at a time. The sort popup is then toggled.
                    if (isTradingPopWindowShowing) {
                        mTradingPopupWindow.dismiss();
                        isTradingPopWindowShowing = false;
                    }
                    if (isPopWindowShowing) {
                        mPopupWindow.getContentView().startAnimation(AnimationUtil.createOutAnimation(GoToAddressActivity.this, fromYDelta));
                        mPopupWindow.getContentView().postDelayed(() -> mPopupWindow.dismiss(), 200);
                    } else {
                        showPopupWindow();
                    }
                    break;
                case R.id.trading_btn_layout:
                    // This mirrors the sort button: the sort popup closes at once and the trading
                    // popup is toggled.
                    if (isPopWindowShowing) {
                        mPopupWindow.dismiss();
                        isPopWindowShowing = false;
                    }
                    if (isTradingPopWindowShowing) {
                        mTradingPopupWindow.getContentView().startAnimation(AnimationUtil.createOutAnimation(GoToAddressActivity.this, mTradingHight));
                        mTradingPopupWindow.getContentView().postDelayed(() -> mTradingPopupWindow.dismiss(), 200);
                    } else {
                        showPopupWindowTradingArea();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_go_to_address;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void onEventMainThread(EventMsg msg) {
        if ("OPEN_CITY_LIST".equals(msg.getMsg())) {
            // The cast is unchecked, so the event's object must be a list of AddressList.
            setOpenCityResult((List<AddressList>) msg.getObj());
        }
    }

    /**
     * 设置开通城市结果
     */
    private void setOpenCityResult(List<AddressList> obj) {
        // The list is replaced, not merged, so a repeated reply cannot add duplicate cities.
        cityList.clear();
        cityList.addAll(obj);
        boolean isReset = true;
        if (!TextUtils.isEmpty(currentCityName)) {
            // The first fuzzy match wins and its name, id and code become current. Its check flag
            // marks it as selected.
            for (AddressList data : cityList) {
                if (Util.fuzzyMatching(currentCityName, data.getCity_name())) {
                    currentCityGaodeCode = data.getGaode_code();
                    currentCityName = data.getCity_name();
                    data.setIs_check(true);
                    currentCityId = data.getCity_id();
                    isReset = false;
                    break;
                }
            }
        }
        // With no name or no match, the first open city is used and the dialog offering VIP help
        // is shown. Reading index 0 requires the reply to hold at least one city.
        if (isReset) {
            currentCityGaodeCode = cityList.get(0).getGaode_code();
            currentCityName = cityList.get(0).getCity_name();
            currentCityId = cityList.get(0).getCity_id();
            cityList.get(0).setIs_check(true);
            showCityNotOpenDialog(this);
        }
        addressTitleRightText.setText(currentCityName);
        // This step must follow the city choice because the area query is keyed by
        // currentCityGaodeCode.
        getAreaData();
    }

    private void getCityData() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "basecity");
        // This only sends the request. The result comes back tagged "OPEN_CITY_LIST", the same tag
        // that onEventMainThread checks.
        CommonNetworkUtils.getInstance().getNetworkData("OPEN_CITY_LIST", this, map, 1, 0);
    }

    private void getAreaData() {
        RequestParams params = new RequestParams("https://restapi.amap.com/v3/config/district");
        params.addBodyParameter("key", "YOUR_AMAP_KEY");
        // Asks for up to three levels of sub-areas below the area named by the code, without
        // boundary data.
        params.addBodyParameter("subdistrict", "3");
        params.addBodyParameter("keywords", currentCityGaodeCode);
        params.addBodyParameter("extensions", "base");
        showProgressBar("加载中...");
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            @SuppressLint({"CommitPrefEdits"})
            public void onSuccess(String result) {
                LogUtils.i("获取地区列表ALL" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Status "1" means success. Any other status shows the service's own message.
                    if (object.getString("status").equals("1")) {
                        String districts = object.getString("districts");
                        // An empty array is detected by comparing the raw text with "[]".
                        if (districts.equals("[]")) {
                            showToastMsgLong("没有更多数据");
                        } else {
                            JSONArray districtsArray = new JSONArray(districts);
                            String level = districtsArray.getJSONObject(0).getString("level");
                            // When the top entry is not at city level, its children are parsed
                            // instead. A province code therefore yields that province's cities. A
                            // city code yields a one-entry list holding the city, whose districts
                            // fill the left column.
                            if (!level.equals("city")) {
                                JSONObject object1 = districtsArray.getJSONObject(0);
                                districts = object1.getString("districts");
                            }
                            districtList.clear();
                            Gson gson = new Gson();
                            List<CityList> list = gson.fromJson(districts, new TypeToken<List<CityList>>() {
                            }.getType());
                            districtList.addAll(list);
                            tradingLeft.clear();
                            tradingRight.clear();
                            // Each level is checked for size before get(0). The first left item,
                            // and if present its first sub-area, are preselected, so
                            // searchLocation ends at the deepest centre found.
                            if (districtList.size() > 0) {
                                if (districtList.get(0).getDistricts().size() > 0) {
                                    tradingLeft.addAll(districtList.get(0).getDistricts());
                                    tradingLeft.get(0).setCheck(true);
                                    searchLocation = tradingLeft.get(0).getCenter();
                                    if (tradingLeft.get(0).getDistricts().size() > 0) {
                                        tradingRight.addAll(tradingLeft.get(0).getDistricts());
                                        tradingRight.get(0).setCheck(true);
                                        searchLocation = tradingRight.get(0).getCenter();
                                    }
                                }
                            }
                            // A new area tree means a fresh first page of venues.
                            mPage = 1;
                            getBusinessData();
                        }
                    } else {
                        showToastMsgLong(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToastMsgLong("网络异常");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error, so the progress bar is hidden either way.
                hideProgressBar();
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void dialogSelectCity() {
        // An open popup is closed first so it does not sit under the bottom dialog.
        if (isPopWindowShowing) {
            mPopupWindow.getContentView().startAnimation(AnimationUtil.createOutAnimation(GoToAddressActivity.this, fromYDelta));
            mPopupWindow.getContentView().postDelayed(() -> mPopupWindow.dismiss(), 200);
        } else if (isTradingPopWindowShowing) {
            mTradingPopupWindow.getContentView().startAnimation(AnimationUtil.createOutAnimation(GoToAddressActivity.this, mTradingHight));
            mTradingPopupWindow.getContentView().postDelayed(() -> mTradingPopupWindow.dismiss(), 200);
        }
        dialog = null;
        // The array gives the lambdas below a mutable holder for the chosen name, id and map code.
        final String[] chosenCity = {currentCityName, currentCityId, currentCityGaodeCode};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.remind_dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.select_city_dialog, null);
        // Cancel only closes the dialog and leaves the current city unchanged.
        view.findViewById(R.id.select_money_remove).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.select_money_submit).setOnClickListener(v -> {
            currentCityName = chosenCity[0];
            currentCityId = chosenCity[1];
            currentCityGaodeCode = chosenCity[2];
            addressTitleRightText.setText(currentCityName);
            // The old trading-area label no longer applies because getAreaData reloads the area
            // tree for the new city.
            tradingAllName.setText("全部商圈");
            getAreaData();
            dialog.dismiss();
        });
        WheelView wv = view.findViewById(R.id.wheelview_single);
        // Names are appended in cityList order, so the wheel index passed to the select listener
        // is the matching cityList index.
        String[] items = {};
        for (AddressList data : cityList) {
            items = Arrays.copyOf(items, items.length + 1);
            items[items.length - 1] = data.getCity_name();
        }
        wv.setCycleDisable(true);
        // The wheel starts at index 0 whatever the current city is. Submitting without scrolling
        // keeps the current values that chosenCity was initialised with, not city 0.
        wv.setItems(items, 0);
        wv.setTextColor(0x991D4060);
        wv.setTextSize(18F);
        wv.setOffset(2);
        // The name, id and map code chosen on the wheel are applied only when submit is pressed.
        wv.setOnItemSelectListener(index -> {
            chosenCity[0] = cityList.get(index).getCity_name();
            cityList.get(index).setIs_check(true);
            chosenCity[1] = cityList.get(index).getCity_id();
            chosenCity[2] = cityList.get(index).getGaode_code();
        });
        dialog = builder.create();
        dialog.show();
        // The window is configured only after show(). Gravity, animation and content view are set,
        // then the width is widened to the screen.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.AnimBottom); //添加动画
        window.setContentView(view);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        Point size = new Point();
        d.getSize(size);
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // The full screen width in pixels, taken from the default display.
        p.width = size.x;    //宽度设置为屏幕
        dialog.getWindow().setAttributes(p);     //设置生效
    }

    @SuppressLint("ResourceAsColor")
    private void showPopupWindowTradingArea() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.trading_area_popupwindow_layou, null);
        RecyclerView mLeftRecyclerView = contentView.findViewById(R.id.trading_left_recyclerview);
        RecyclerView mRightRecyclerView = contentView.findViewById(R.id.trading_right_recyclerview);

        //设置contentView
        mTradingPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, winHeight() / 3 * 2);
        // With outside touch and focus off, taps outside reach the shade view and the back key
        // reaches onKeyDown, both of which close this popup.
        mTradingPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mTradingPopupWindow.setOutsideTouchable(false);
        mTradingPopupWindow.setFocusable(false);
        addressShadeView.setVisibility(View.VISIBLE);

        mLeftRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRightRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        TradingLeftAdapter mLeftAdapter = new TradingLeftAdapter(this, tradingLeft);
        TradingRightAdapter mRightAdapter = new TradingRightAdapter(this, tradingRight);
        mRightRecyclerView.setAdapter(mRightAdapter);
        mLeftRecyclerView.setAdapter(mLeftAdapter);
        // Picking a district only moves the check mark and refills the right column from its
        // children. No search runs until a right-column item is picked.
        mLeftAdapter.setOnItemClickListener((view, position) -> {
            for (int i = 0; i < tradingLeft.size(); i++) {
                tradingLeft.get(i).setCheck(false);
            }
            LogUtils.i(position + "==>" + tradingLeft.get(position).getDistricts().toString());
            tradingLeft.get(position).setCheck(true);
            tradingRight.clear();
            tradingRight.addAll(tradingLeft.get(position).getDistricts());
            mLeftAdapter.notifyDataSetChanged();
            mRightAdapter.notifyDataSetChanged();
        });

        //商圈点击事件
        mRightAdapter.setOnItemClickListener((view, position) -> {
            for (int i = 0; i < tradingRight.size(); i++) {
                tradingRight.get(i).setCheck(false);
            }
            tradingRight.get(position).setCheck(true);
            tradingAllName.setText(tradingRight.get(position).getName());
            searchLocation = tradingRight.get(position).getCenter();
            mTradingPopupWindow.getContentView().startAnimation(AnimationUtil.createOutAnimation(GoToAddressActivity.this, mTradingHight));
            mTradingPopupWindow.getContentView().postDelayed(() -> mTradingPopupWindow.dismiss(), 200);
            mPage = 1;
            currentCityGaodeCode = tradingRight.get(position).getAdcode();
            getBusinessData();
        });

        // The content is measured before it is shown so the in animation can start fully above its
        // final position. A height of 800 gives -850.
        int mTradingPopupHight = Util.getViewMeasuredHeight(contentView);
        mTradingPopupWindow.showAsDropDown(sortBtnLayout, 0, 0);
        mTradingHight = -mTradingPopupHight - 50;
        mTradingPopupWindow.getContentView().startAnimation(AnimationUtil.createInAnimation(GoToAddressActivity.this, mTradingHight));
        //弹出窗口消失监听
        mTradingPopupWindow.setOnDismissListener(() -> {
            isTradingPopWindowShowing = false;
            addressShadeView.setVisibility(View.GONE);
        });

        isTradingPopWindowShowing = true;
    }

    @SuppressLint("ResourceAsColor")
    private void showPopupWindow() {
        //设置contentView
        View contentView = LayoutInflater.from(this).inflate(R.layout.sort_popupwindow_layout, null);
        TextView intelligentSorting = contentView.findViewById(R.id.intelligent_sorting);
        TextView highestScore = contentView.findViewById(R.id.highest_score);
        TextView perCapitaHighest = contentView.findViewById(R.id.per_capita_highest);
        TextView intelligentDistance = contentView.findViewById(R.id.intelligent_distance);
        // Only the option matching sortingNumber is coloured, marking the active sort.
        if (sortingNumber == 1) {
            intelligentSorting.setTextColor(Color.parseColor("#1d4060"));
        } else if (sortingNumber == 2) {
            highestScore.setTextColor(Color.parseColor("#1d4060"));
        } else if (sortingNumber == 3) {
            perCapitaHighest.setTextColor(Color.parseColor("#1d4060"));
        } else if (sortingNumber == 4) {
            intelligentDistance.setTextColor(Color.parseColor("#1d4060"));
        }
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(false);
        addressShadeView.setVisibility(View.VISIBLE);
        int mPopupHight = Util.getViewMeasuredHeight(contentView);
        mPopupWindow.showAsDropDown(sortBtnLayout, 0, 0);
        fromYDelta = -mPopupHight - 50;
        mPopupWindow.getContentView().startAnimation(AnimationUtil.createInAnimation(GoToAddressActivity.this, fromYDelta));
        //弹出窗口消失监听
        mPopupWindow.setOnDismissListener(() -> {
            isPopWindowShowing = false;
            addressShadeView.setVisibility(View.GONE);
        });
        // Each option sets sortingNumber, animates the popup out, updates the label and reloads
        // from page 1. The local sort in getBusinessData then applies to that first page.
        intelligentSorting.setOnClickListener(v -> {
            if (Util.isClickAllowed()) {
                sortingNumber = 1;
                mPopupWindow.getContentView().startAnimation(AnimationUtil.createOutAnimation(GoToAddressActivity.this, fromYDelta));
                mPopupWindow.getContentView().postDelayed(() -> mPopupWindow.dismiss(), 200);
                cortName.setText("智能排序");
                mPage = 1;
                getBusinessData();
            }
        });
        highestScore.setOnClickListener(v -> {
            if (Util.isClickAllowed()) {
                sortingNumber = 2;
                mPopupWindow.getContentView().startAnimation(AnimationUtil.createOutAnimation(GoToAddressActivity.this, fromYDelta));
                mPopupWindow.getContentView().postDelayed(() -> mPopupWindow.dismiss(), 200);
                cortName.setText("评分最高");
                mPage = 1;
                getBusinessData();
            }
        });
        perCapitaHighest.setOnClickListener(v -> {
            if (Util.isClickAllowed()) {
                sortingNumber = 3;
                mPopupWindow.getContentView().startAnimation(AnimationUtil.createOutAnimation(GoToAddressActivity.this, fromYDelta));
                mPopupWindow.getContentView().postDelayed(() -> mPopupWindow.dismiss(), 200);
                cortName.setText("人均最高");
                mPage = 1;
                getBusinessData();
            }
        });
        intelligentDistance.setOnClickListener(v -> {
            if (Util.isClickAllowed()) {
                sortingNumber = 4;
                mPopupWindow.getContentView().startAnimation(AnimationUtil.createOutAnimation(GoToAddressActivity.this, fromYDelta));
                mPopupWindow.getContentView().postDelayed(() -> mPopupWindow.dismiss(), 200);
                cortName.setText("距离最近");
                mPage = 1;
                getBusinessData();
            }
        });

        isPopWindowShowing = true;
    }

    //拦截返回键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open popup and consumes the key. With no popup open, the activity is
        // finished and the key is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPopWindowShowing) {
                mPopupWindow.getContentView().startAnimation(AnimationUtil.createOutAnimation(GoToAddressActivity.this, fromYDelta));
                mPopupWindow.getContentView().postDelayed(() -> mPopupWindow.dismiss(), 200);
                return true;
            } else if (isTradingPopWindowShowing) {
                mTradingPopupWindow.getContentView().startAnimation(AnimationUtil.createOutAnimation(GoToAddressActivity.this, mTradingHight));
                mTradingPopupWindow.getContentView().postDelayed(() -> mTradingPopupWindow.dismiss(), 200);
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item hides the keyboard before closing a popup or finishing. It returns false
        // for home and true for every other item.
        if (item.getItemId() == android.R.id.home) {
            Util.hideInput(this);
            if (isPopWindowShowing) {
                mPopupWindow.getContentView().startAnimation(AnimationUtil.createOutAnimation(GoToAddressActivity.this, fromYDelta));
                mPopupWindow.getContentView().postDelayed(() -> mPopupWindow.dismiss(), 200);
            } else if (isTradingPopWindowShowing) {
                mTradingPopupWindow.getContentView().startAnimation(AnimationUtil.createOutAnimation(GoToAddressActivity.this, mTradingHight));
                mTradingPopupWindow.getContentView().postDelayed(() -> mTradingPopupWindow.dismiss(), 200);
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    /** The score (sort 2) or the cost per person (sort 3) of a venue; an empty one counts as 0. */
    private double sortValue(BusinessListData data) {
        // sortingNumber 2 reads the rating and any other value reads the cost. "4.5" gives 4.5 and
        // an empty string gives 0, so venues without a value sort last.
        String value = sortingNumber == 2 ? data.getRating() : data.getCost();
        return TextUtils.isEmpty(value) ? 0 : Double.parseDouble(value);
    }

    //获取商家列表信息
    private void getBusinessData() {
        RequestParams params = new RequestParams("https://restapi.amap.com/v3/place/text");
        params.addBodyParameter("key", "YOUR_AMAP_KEY");
        // citylimit keeps results inside the given code's area. This can be a whole city or a
        // sub-area picked in the trading popup.
        params.addBodyParameter("city", currentCityGaodeCode);
        params.addBodyParameter("citylimit", "true");
        params.addBodyParameter("types", searchKeywords);
        params.addBodyParameter("radius", "5000");
        // offset is the page size of 10, which the multiple-of-ten check on the list size depends
        // on.
        params.addBodyParameter("offset", "10");
        params.addBodyParameter("page", mPage + "");
        params.addBodyParameter("extensions", "all");
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            @SuppressLint({"CommitPrefEdits"})
            public void onSuccess(String result) {
                LogUtils.i("获取商家信息：" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("status").equals("1")) {
                        String pois = object.getString("pois").trim();
                        // Page 1 starts from an empty list, so a refresh or a change of sort or
                        // area does not mix old and new results.
                        if (mPage == 1) {
                            businssList.clear();
                        }
                        // An empty "pois" array on a later page keeps the earlier pages.
                        if (pois.equals("[]")) {
                            if (mPage == 1) {
                                businssList.clear();
                            }
                            showToastMsgLong("没有更多数据");
                        } else {
                            JSONArray poisArray = new JSONArray(pois);
                            for (int a = 0; a < poisArray.length(); a++) {
                                JSONObject object1 = poisArray.getJSONObject(a);
                                String name = object1.getString("name");
                                String address = object1.getString("address");
                                // The tel, rating and cost fields are read with get().toString()
                                // because the reply can hold an empty array "[]" instead of text.
                                // That case is turned into an empty string.
                                String tel = object1.get("tel").toString();
                                if (tel.equals("[]")) {
                                    tel = "";
                                }
                                String location = object1.getString("location");
                                String biz_ext = object1.getString("biz_ext");
                                String photos = object1.getString("photos");
                                String citycode = object1.getString("citycode");
                                String photo = "";
                                // Only the first photo's URL is kept, and "" when there are none.
                                if (!photos.equals("[]")) {
                                    JSONArray jsonArray = new JSONArray(object1.getString("photos"));
                                    if (jsonArray.length() > 0) {
                                        JSONObject object2 = jsonArray.getJSONObject(0);
                                        photo = object2.getString("url");
                                    }
                                }
                                JSONObject object2 = new JSONObject(biz_ext);
                                String rating = object2.get("rating").toString();
                                if (rating.equals("[]")) {
                                    rating = "";
                                }
                                String cost = object2.get("cost").toString();
                                if (cost.equals("[]")) {
                                    cost = "";
                                }
                                double distance = 0.0;
                                // A distance that cannot be parsed stays 0.0, so under the nearest
                                // sort such venues come first.
                                try {
                                    distance = Double.parseDouble(Util.getDistance(AppSPUtils.getLoc(GoToAddressActivity.this), location));
                                } catch (NumberFormatException e) {
                                }
                                businssList.add(new BusinessListData(name, address, tel, rating, cost, photo, location, citycode, distance));
                            }
                            // Loading stays blocked when the total is not a multiple of 10,
                            // meaning the last page came back short. With 20 items it reopens;
                            // with 25 it stays closed.
                            isLoadingMore = businssList.size() % 10 != 0;
                            //经过距离最后重新排列数据
                            if (sortingNumber == 4 && mPage == 1) {
                                // Distances are compared as exact double values.
                                Comparator<BusinessListData> comparator = (first, second) -> Double.compare(first.getDistance(), second.getDistance());
                                Collections.sort(businssList, comparator);
                                for (BusinessListData businessListData : businssList) {
                                    Log.e("排序后", businessListData.getName());
                                }
                            } else if ((sortingNumber == 2 || sortingNumber == 3) && mPage == 1) {
                                // Highest score or highest cost per person first.
                                Collections.sort(businssList, (first, second) -> Double.compare(sortValue(second), sortValue(first)));
                            }

                        }
                    } else {
                        showToastMsgLong(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The page number is rolled back so the next scroll asks for the same page again.
                // Page 1 stays at 1.
                if (mPage > 1) {
                    mPage--;
                }
                isLoadingMore = false;
                showToastMsgLong("网络异常");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or failure, so the list, the refresh spinner and the progress
                // bar are updated in every case.
                mAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);
                hideProgressBar();
            }
        });
    }

    /**
     * 是否开启会员，提示
     */
    protected void showCityNotOpenDialog(final Context context) {
        // Confirming opens the customer-service chat with a scheduled agent for VIP status "1",
        // and the VIP screen otherwise. Declining opens the city picker instead.
        new CommomDialog(context, R.style.dialogs, "当前城市未开通，平台将采用帮约模式，VIP专属经纪人帮您寻找模特艺人", (dialog1, confirm) -> {
            if (confirm) {
                if ("1".equals(AppSPUtils.getVipStatus(GoToAddressActivity.this))) {
                    MQImage.setImageLoader(new MQGlideImageLoader4());
                    Intent intent = new MQIntentBuilder(context).setScheduledAgent("YOUR_MEIQIA_AGENT_ID").build();
                    startActivity(intent);
                } else {
                    VipActivity.openActivity(GoToAddressActivity.this);
                }
            } else {
                dialogSelectCity();
            }
            dialog1.dismiss();
        }).setTitle("提示").show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2002 is the result code that carries the chosen venue back under "info".
        if (requestCode == 1004) {//进入业务详情
            if (resultCode == 2002) {
                BusinessListData businessListData = (BusinessListData) data.getSerializableExtra("info");
                // The location is a "longitude,latitude" pair. "116.48,39.99" becomes the current
                // city id followed by "||116.48||39.99".
                String[] location = businessListData.getLocation().split(",");
                String address = currentCityId + "||" + location[0] + "||" + location[1];
                // The caller receives result code 1 with the venue and this address string, and
                // then this screen finishes.
                setResult(1, new Intent().putExtra("info", data.getSerializableExtra("info")).putExtra("address", address));
                finish();
            }
        }
    }
}
