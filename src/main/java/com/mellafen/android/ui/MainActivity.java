/*
 * Runs the home screen. The view pager holds four fragments, and the list pages maps each visible
 * page to a fixed fragment index. Util.HOME_CURRENT_FRAGMENT stores that fragment index, never a
 * page position, and the tab titles and the refresh events are both looked up by it. Pull-down and
 * GPS changes post refresh events that the tabs handle. The spinner stops only when a
 * HOME_REFRESH_FINISH event comes back. Login results and the IM signature also arrive as events,
 * which onEventMainThread sends on to the profile, connection or logout paths.
 */
package com.mellafen.android.ui;

import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.mellafen.android.R;
import com.mellafen.android.adapter.HomeViewPagerAdapter;
import com.mellafen.android.entity.BundleView;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.MainEntity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.beservice.ApplyServiceActivity;
import com.mellafen.android.ui.fragment.AgentFragment;
import com.mellafen.android.ui.fragment.HotRecommendFragment;
import com.mellafen.android.ui.fragment.MyCollectFragment;
import com.mellafen.android.ui.fragment.NearbyServiceFragment;
import com.mellafen.android.ui.login.LoginActivity;
import com.mellafen.android.ui.order.ServiceOrderListActivity;
import com.mellafen.android.ui.personalcenter.CollectionActivity;
import com.mellafen.android.ui.personalcenter.SettingActivity;
import com.mellafen.android.ui.search.SearchServiceActivity;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imkit.RongContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Home screen: the four home tabs (nearby, hot, follows, gold agents), the pull-down refresh
 * that the tabs wait for, and the entries to search, applying as a model, the follow list,
 * the provider worktable and the settings.
 */
public class MainActivity extends BaseActivity {

    /** The tabs' events, by home fragment index (Util.HOME_CURRENT_FRAGMENT). */
    private static final String[] REFRESH_EVENTS = {"UPDATE_NEARBY_SERVICE_REFRESH",
            "UPDATE_HOT_RECOMMEND_REFRESH", "UPDATE_MY_COLLECT_REFRESH", "UPDATE_GOLD_AGENT_REFRESH"};
    /**
     * Indexed by fragment index, like REFRESH_EVENTS. Both arrays must keep the order in which
     * initView adds the fragments, or tabs get wrong titles and refreshes reach the wrong tab.
     */
    private static final String[] TITLES = {"附近", "热门推荐", "我的关注", "金牌经纪人"};

    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.appBarLayout)
    private AppBarLayout appBarLayout;
    @ViewInject(R.id.tabLayout)
    private TabLayout tabLayout;
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.main_service_switch)
    private View serviceSwitch;

    /**
     * Keeps the same fragments for the whole activity. Only notShowNearbyService changes which
     * fragments it holds.
     */
    private HomeViewPagerAdapter adapter;
    /** Home fragment index of each page, in page order. */
    private final List<Integer> pages = new ArrayList<>();

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        // A single BundleView wrapping the app bar is passed to all four fragments.
        BundleView bundleView = new BundleView(appBarLayout);
        adapter = new HomeViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(NearbyServiceFragment.newInstance(bundleView));
        adapter.addFragment(HotRecommendFragment.newInstance(bundleView));
        adapter.addFragment(MyCollectFragment.newInstance(bundleView));
        adapter.addFragment(AgentFragment.newInstance(bundleView));
        // pages starts as 0, 1, 2, 3, so page i shows fragment i until the nearby tab is removed.
        for (int i = 0; i < TITLES.length; i++) {
            pages.add(i);
        }
        viewPager.setAdapter(adapter);
        // With the limit equal to the page count, no fragment is destroyed when its page scrolls
        // off screen.
        viewPager.setOffscreenPageLimit(TITLES.length);
        tabLayout.setupWithViewPager(viewPager);
        // Tabs are created from the adapter first, then their texts are replaced with TITLES
        // mapped through pages.
        setTabTitles();
        // At start every index maps to itself, so HOME_CURRENT_FRAGMENT 2 opens page 2. An index
        // missing from pages gives -1, which ViewPager clamps to the first page.
        viewPager.setCurrentItem(pages.indexOf(Util.HOME_CURRENT_FRAGMENT));
    }

    /** The feature switches and prompt texts the screens read; with a kept login, the IM connection. */
    @Override
    protected void initData() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operate", "triggerinterface");
        // The tag names the request, and onEventMainThread handles RONG_SIGN events under the same
        // name. The two numeric arguments differ only for RONG_SIGN.
        CommonNetworkUtils.getInstance().getNetworkData("TRIGGER_INTERFACE", this, params, 0, 0);
        params = new LinkedHashMap<>();
        params.put("operate", "promptnotify");
        CommonNetworkUtils.getInstance().getNetworkData("PROMPT_NOTIFY", this, params, 0, 0);
        // The IM signature is asked for only when a login token is stored. Without one, no
        // connection attempt is made at start.
        if (!TextUtils.isEmpty(AppSPUtils.getUserToken(this))) {
            params = new LinkedHashMap<>();
            params.put("operate", "ronggentalksig");
            CommonNetworkUtils.getInstance().getNetworkData("RONG_SIGN", this, params, 1, 0);
        }
    }

    @Override
    protected void initListener() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Converts the position to a fragment index. After nearby is removed, position 0
                // gives fragment 1.
                Util.HOME_CURRENT_FRAGMENT = pages.get(position);
            }
        });
        // Pull-down refreshes the shown tab; it is possible only with the header fully open.
        swipeRefreshLayout.setOnRefreshListener(() -> RongContext.getInstance().getEventBus()
                .post(new EventMsg(REFRESH_EVENTS[Util.HOME_CURRENT_FRAGMENT])));
        // Any collapse turns pull-down off, for example an offset of -40. It turns back on only
        // when the bar returns exactly to 0.
        appBarLayout.addOnOffsetChangedListener((bar, verticalOffset) -> swipeRefreshLayout.setEnabled(verticalOffset == 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a change of role made in another screen shows up when the
        // user comes back here.
        serviceSwitch.setVisibility(AppSPUtils.isService(this) ? View.VISIBLE : View.GONE);
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onEventMainThread(EventMsg msg) {
        if ("HOME_REFRESH_FINISH".equals(msg.getMsg())) {
            // Nothing else in this activity clears the spinner, so it keeps turning until a tab
            // posts this event.
            swipeRefreshLayout.setRefreshing(false);
        } else if ("NOT_SHOW_NEARBY_SERVICE".equals(msg.getMsg())) {
            // No provider nearby: the nearby tab (always the first page) goes.
            if (!pages.isEmpty() && pages.get(0) == 0) {
                // Worked example: pages 0,1,2,3 with fragment 2 shown becomes 1,2,3, indexOf(2)
                // gives 1, and page 1 is selected. The guard on pages.get(0) makes a second such
                // event do nothing.
                pages.remove(0);
                adapter.notShowNearbyService();
                setTabTitles();
                // If nearby was the shown tab, indexOf gives -1. max turns that into page 0, so
                // the hot tab is selected.
                viewPager.setCurrentItem(Math.max(0, pages.indexOf(Util.HOME_CURRENT_FRAGMENT)));
                // Written directly here, so the stored index is right even when selecting the page
                // fires no page-selected callback.
                Util.HOME_CURRENT_FRAGMENT = pages.get(viewPager.getCurrentItem());
            }
        } else if ("UPDATE_GPS".equals(msg.getMsg())) {
            // Posts the nearby refresh event whatever tab is shown, even after the nearby tab has
            // been removed.
            RongContext.getInstance().getEventBus().post(new EventMsg(REFRESH_EVENTS[0]));
        } else if ("USER_INIT".equals(msg.getMsg())) {
            // The event object must be the raw response text. It is cast to String here without a
            // check.
            setUserInitResult((String) msg.getObj());
        } else if ("RONG_SIGN".equals(msg.getMsg())) {
            connect((String) msg.getObj());
        }
    }

    /**
     * After a login: the user's profile is saved, the IM connection made and the follows tab
     * reloaded; a refused token drops the stored login.
     */
    private void setUserInitResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            // Only code 0 saves the profile, asks for the IM signature and posts the follows tab's
            // refresh event. A JSON parse failure is only logged and changes nothing.
            if (code == 0) {
                MainEntity entity = new Gson().fromJson(jsonObject.getString("body"), MainEntity.class);
                Util.setUserInitSP(this, entity);
                Map<String, String> params = new LinkedHashMap<>();
                params.put("operate", "ronggentalksig");
                CommonNetworkUtils.getInstance().getNetworkData("RONG_SIGN", this, params, 1, 0);
                RongContext.getInstance().getEventBus().post(new EventMsg(REFRESH_EVENTS[2]));
            } else {
                // Any non-zero code shows the ErrorCodeHandle text for that code, then removes the
                // stored login and logs out of IM.
                showToastMsgLong(ErrorCodeHandle.getInstance().init(code));
                cleanInformation();
                rongLogout();
            }
        } catch (JSONException e) {
            LogUtils.i("USER_INIT: " + e);
        }
    }

    private void setTabTitles() {
        // The loop stops at the smaller of the two counts, so a mismatch while a tab is being
        // removed never asks for a missing tab. After removal, tab 0 gets TITLES[1].
        for (int i = 0; i < pages.size() && i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setText(TITLES[pages.get(i)]);
        }
    }

    @Event({R.id.search_view, R.id.apply_service_view, R.id.collection_view, R.id.main_service_switch,
            R.id.main_service_setting})
    private void onEntryClick(View v) {
        // Search is the only entry open without a token. Every other entry sends the user to login
        // and stops there.
        if (v.getId() != R.id.search_view && TextUtils.isEmpty(AppSPUtils.getUserToken(this))) {
            openActivity(LoginActivity.class);
            return;
        }
        switch (v.getId()) {
            case R.id.search_view:
                openActivity(SearchServiceActivity.class);
                break;
            case R.id.apply_service_view:
                openActivity(ApplyServiceActivity.class);
                break;
            case R.id.collection_view:
                openActivity(CollectionActivity.class);
                break;
            case R.id.main_service_switch:
                // Unlike the other entries, this one starts the provider order list and closes the
                // home screen, so Back does not return here.
                startActivity(new Intent(getApplicationContext(), ServiceOrderListActivity.class));
                finish();
                break;
            case R.id.main_service_setting:
                openActivity(SettingActivity.class);
                break;
        }
    }
}
