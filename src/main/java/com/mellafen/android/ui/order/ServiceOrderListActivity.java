/*
 * Shows a service provider's order board: a one-column list of orders and invitations, today's
 * income and online/offline counts, an unread chat badge, and buttons that lead to other screens.
 * The list is filled by a chain of four requests: getServerInvites, getServiceList,
 * getPastOrderList and getFalsehoodOrder. Each one is started from the previous one's onFinished,
 * so they run one after another and all append to the shared serviceList. The last step appends
 * the staged unableList and refreshes the adapter. reloadOrders is the single way to start the
 * chain; resume, pull-to-refresh, the refresh event, and the end of a sign-up or invitation reply
 * all go through it. Item taps use the adapter's type code to sign up with a location, answer an
 * invitation, or open a profile.
 */
package com.mellafen.android.ui.order;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.amap.api.location.AMapLocation;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.ServiceListAdapter;
import com.mellafen.android.app.ActivityControlManager;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.ServiceJxdjEntity;
import com.mellafen.android.ui.MainActivity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.personalcenter.AccountInfoActivity;
import com.mellafen.android.ui.personalcenter.InforDetailsActivity;
import com.mellafen.android.ui.personalcenter.InformationDetailsActivity;
import com.mellafen.android.ui.personalcenter.OrderListActivity;
import com.mellafen.android.ui.personalcenter.SettingActivity;
import com.mellafen.android.ui.personalcenter.ShowWebpageAcitivty;
import com.mellafen.android.util.CommonDialogUtils;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.MapLocationManager;
import com.mellafen.android.util.RxPermissionUtils;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.BGACustomRefreshViewHolder;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.model.Conversation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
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
 * The activity is its own click listener for the header and bottom views, the RongIM unread-count
 * observer and the pull-to-refresh delegate, so all of those callbacks act on the fields below.
 */
public class ServiceOrderListActivity extends BaseActivity implements View.OnClickListener, IUnReadMessageObserver, BGARefreshLayout.BGARefreshLayoutDelegate {

    @ViewInject(R.id.chat_number_show)
    private TextView chatNumberShow;

    @ViewInject(R.id.account_prompt)
    private TextView accountPrompt;

    @ViewInject(R.id.refreshLayout)
    private BGARefreshLayout refreshLayout;

    @ViewInject(R.id.order_prompt)
    private TextView orderPrompt;

    @ViewInject(R.id.top_layout)
    private AppBarLayout top_layout;

    @ViewInject(R.id.rv)
    private RecyclerView rv;

    @ViewInject(R.id.user_income)
    private TextView userIncome;

    @ViewInject(R.id.today_offline_num)
    private TextView todayOfflineNum;

    @ViewInject(R.id.taskOrSettings)
    private TextView taskOrSettings;

    @ViewInject(R.id.today_online_num)
    private TextView todayOnlineNum;

    /**
     * Set to null in onDestroy; the last step of the load chain checks for null, so a chain that
     * ends after destruction stops before touching the views.
     */
    private ServiceListAdapter mAdapter;

    private GridLayoutManager mGridLayoutManager;
    /**
     * Time of the last back press that showed the exit prompt; starting at 0 makes the first press
     * always show the prompt.
     */
    private long mExitTime = 0;
    /**
     * The same list instance is handed to the adapter and mutated in place, so every change needs
     * notifyDataSetChanged, and item clicks index into it by adapter position.
     */
    private List<ServiceJxdjEntity> serviceList = new ArrayList<>();
    /**
     * Staging list filled by getPastOrderList and getFalsehoodOrder and then appended to
     * serviceList, so these entries always come after the invitations and available orders.
     */
    private List<ServiceJxdjEntity> unableList = new ArrayList<>();
    /**
     * A "longitude||latitude" string sent as the sign-up position; an empty value means no
     * location is known yet, which makes a tap fetch one first.
     */
    private String currentLocation = "";
    /**
     * Set by taskSwitch; decides whether the task button opens the task web page or the settings
     * screen.
     */
    private boolean taskDisplay = false;
    /**
     * True from the start of getServerInvites until getFalsehoodOrder's onFinished, so that only
     * one load chain fills serviceList at a time.
     */
    private boolean ordersLoading = false;
    /**
     * Records that a reload was asked for during a running chain; repeated requests collapse into
     * one extra reload.
     */
    private boolean ordersReloadPending = false;

    @SuppressLint("SetTextI18n")
    @Override
    protected void initView() {

        // Registered here and removed in onDestroy, so onCountChanged updates the badge only while
        // this activity exists.
        RongIM.getInstance().addUnReadMessageCountChangedObserver(this, conversationTypes);

        // Only pull-down refresh has an effect, because the load-more callback always returns
        // false.
        refreshLayout.setDelegate(this);
        BGACustomRefreshViewHolder bgaCustomRefreshViewHolder = new BGACustomRefreshViewHolder(this, false);
        refreshLayout.setRefreshViewHolder(bgaCustomRefreshViewHolder);

        rv.setHasFixedSize(true);
        RequestOptions options = new RequestOptions().centerCrop()
                .placeholder(R.drawable.default_man_head_image) //占位图
                .error(R.drawable.default_man_head_image); //报错图

        // A span count of 1 makes the grid a plain vertical list.
        mGridLayoutManager = new GridLayoutManager(this, 1);
        rv.setLayoutManager(mGridLayoutManager);
        // The adapter receives serviceList itself, not a copy made here, which is why later code
        // only mutates that list and notifies.
        mAdapter = new ServiceListAdapter(this, serviceList);
        rv.setAdapter(mAdapter);

        // Type codes from the adapter: 2 and 3 sign up for the order, 1 answers an invitation, 4
        // is a tap on the avatar, and any other code is ignored; Util.isClickAllowed can drop the
        // tap entirely.
        mAdapter.setOnItemClickLitener((view, postion, type) -> {
            if (Util.isClickAllowed()) {
                // When location changes are allowed, the order's own sender_gps is used if it has
                // exactly two values, e.g. [116.4, 39.9] gives "116.4||39.9"; otherwise the
                // location stays empty. When changes are not allowed, the cached location is used.
                if (AppSPUtils.canChangeLoc(this)) {
                    currentLocation = "";
                    if (serviceList.get(postion).getSender_gps() != null) {
                        if (serviceList.get(postion).getSender_gps().size() == 2) {
                            currentLocation = String.valueOf(serviceList.get(postion).getSender_gps().get(0)) +
                                    "||" +
                                    String.valueOf(serviceList.get(postion).getSender_gps().get(1));
                        }
                    }
                } else {
                    currentLocation = AppSPUtils.getLoc(this);
                }

                switch (type) {
                    case 2:
                    case 3:
                        // With no location, getLocation obtains one and signs up itself on
                        // success; the early return prevents a sign-up with an empty position.
                        if (TextUtils.isEmpty(currentLocation)) {
                            getLocation(postion);
                            return;
                        }
                        serviceSignUp(serviceList.get(postion).getAppointment_id(),
                                currentLocation,
                                serviceList.get(postion).getIs_online());
                        break;
                    case 1:
                        //邀约
                        AlertDialog alertDialog = new AlertDialog.Builder(this)
                                .setTitle("邀约")
                                .setMessage(serviceList.get(postion).getSender_nickname() + "邀请你参加" + serviceList.get(postion).getCate_name())
                                .setPositiveButton("同意", (dialogInterface, which) -> serverAcceptInvite(serviceList.get(postion).getAppointment_id(), 1, postion))
                                .setNegativeButton("拒绝", (dialogInterface, which) -> serverAcceptInvite(serviceList.get(postion).getAppointment_id(), 2, postion))
                                .setNeutralButton("取消", null)
                                .create();

                        alertDialog.show();
                        // AlertDialog.getButton returns the buttons only after show(), so the
                        // colors are applied after the dialog is displayed.
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
                        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.BLACK);
                        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                        break;
                    case 4:
                        LogUtils.i("点击了头像" + serviceList.get(postion).getUser_id());
                        // An anonymous value of "0" opens the user's detail page; any other value
                        // shows a dialog saying the user's details can't be viewed for now.
                        if (serviceList.get(postion).getAnonymous().equals("0")) {
                            InforDetailsActivity.openActivity(this, "1", serviceList.get(postion).getUser_id(), -1);
                        } else {
                            AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")
                                    .setMessage("对方很神秘，暂时不能查看信息")
                                    .setPositiveButton("确定", (dialogInterface, which) -> dialogInterface.dismiss())
                                    .create();
                            dialog.show();
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Starts a one-off position fix through MapLocationManager. On success it caches the
     * coordinates, city name and city code, then signs up for the item at positon. On error it
     * clears the cached location and does nothing else, so the tap has no visible result.
     */
    private void getLocation(int positon) {
        MapLocationManager.getInstance().startLocation(this, new MapLocationManager.MapLocationListener() {
            @Override
            public void locationSuccess(AMapLocation aMapLocation) {
                //将获取的经纬度存入，以后可以直接拿
                DecimalFormat df = new DecimalFormat("0.000000");
                AppSPUtils.put(ServiceOrderListActivity.this, "LOCATION", df.format(aMapLocation.getLongitude()) + "||" + df.format(aMapLocation.getLatitude()));
                AppSPUtils.put(ServiceOrderListActivity.this, "CITY_NAME", aMapLocation.getCity());
                //拿到城市码
                Util.CITYCODE = aMapLocation.getCityCode();
                //将缓存中的地址给本地变量
                currentLocation = AppSPUtils.getLoc(ServiceOrderListActivity.this);


                // The list is indexed when the fix arrives, using the position captured when the
                // item was tapped.
                serviceSignUp(serviceList.get(positon).getAppointment_id(),
                        currentLocation,
                        serviceList.get(positon).getIs_online());

            }

            @Override
            public void locationError() {
                // Only the cached location is cleared; currentLocation keeps whatever the tap
                // handler set, which was empty.
                AppSPUtils.put(ServiceOrderListActivity.this, "LOCATION", "");
            }
        });
    }

    @Override
    protected void initData() {
        // Only the statistics load here; the order list loads in onResume, which also runs on the
        // first display.
        datastatistics();
    }

    @Override
    protected void initListener() {
        findView(R.id.chat_view).setOnClickListener(this);
        findView(R.id.account_view).setOnClickListener(this);
        findView(R.id.order_view).setOnClickListener(this);
        findView(R.id.task_view).setOnClickListener(this);
        findView(R.id.main_service_switch).setOnClickListener(this);
        findView(R.id.head_image_show).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);

        LogUtils.i("onResume");
        // Every return to this screen reloads the list and re-reads the notice flags and the task
        // switch, because other screens may have changed them.
        reloadOrders();
        getWaiterNotice();


        //每次重新返回到这个界面，就查看工作台任务的开关状态


        taskSwitch();

        //如果融云的ID为空，说明融云没有加载成功，继续请求融云
        if (TextUtils.isEmpty(Util.RONG_ID)) {
            rongRecommect();
        }
        // Reset because the user is now looking at the order list.
        Util.newOrderNum = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    /**
     * Second step of the load chain: it appends the orders that can be signed up for after the
     * invitations. The Authorization header signs the encrypted operate map with the user token,
     * and the body repeats the same operate value. Codes 110 and 109 show the mapped error, clear
     * the stored login data and close the screen; any other code is ignored.
     */
    private void getServiceList() {
        final Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "appointmentlist");

        RequestParams params = new RequestParams("https://api.service.example/1.0/index.php");
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(this), 0));
        params.addBodyParameter("operate", "appointmentlist");
        // Only this step shows a progress bar; its onFinished hides it before moving on.
        CommonDialogUtils.getInstance().showProgressBar("加载中...", this);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String s) {
                LogUtils.i("可报名的订单:" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == 0) {
                        String body = jsonObject.getString("body").trim();
                        Gson gson = new Gson();
                        List<ServiceJxdjEntity> serviceJxdjEntities = gson.fromJson(body, new TypeToken<List<ServiceJxdjEntity>>() {
                        }.getType());
                        if (serviceJxdjEntities != null && serviceJxdjEntities.size() > 0) {
                            // Appends rather than replaces, because reloadOrders emptied the list
                            // and the invitations from the first step are already in it.
                            serviceList.addAll(serviceJxdjEntities);
                        }
                    } else if (jsonObject.getInt("code") == 110) {
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
                        cleanInformation();
                        finish();
                    } else if (jsonObject.getInt("code") == 109) {
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
                        cleanInformation();
                        finish();
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
                getPastOrderList();
            }
        });
    }

    /**
     * Third step: on code 0 it clears unableList and refills it with these orders. On any other
     * code or a parse error the list is left as it was. Either way it moves on to
     * getFalsehoodOrder.
     */
    private void getPastOrderList() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "nojoinappointmentlist");
        RequestParams params = new RequestParams("https://api.service.example/1.0/index.php");
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(this), 0));
        params.addBodyParameter("operate", "nojoinappointmentlist");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String s) {
                LogUtils.i("获取最近10小时的订单列表:" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == 0) {
                        Gson gson = new Gson();
                        unableList.clear();
                        String body = jsonObject.getString("body").trim();
                        List<ServiceJxdjEntity> serviceOrders = gson.fromJson(body, new TypeToken<List<ServiceJxdjEntity>>() {
                        }.getType());
                        if (serviceOrders != null && serviceOrders.size() > 0) {
                            unableList.addAll(serviceOrders);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                getFalsehoodOrder();
            }
        });
    }


    /**
     * Fourth and last step: it appends more entries to unableList, then merges unableList into
     * serviceList and ends the load chain.
     */
    private void getFalsehoodOrder() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "otherorderlist");
        RequestParams params = new RequestParams("https://api.service.example/1.0/index.php");
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(this), 0));
        params.addBodyParameter("operate", "otherorderlist");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String s) {
                LogUtils.i("运营假数据:" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == 0) {
                        Gson gson = new Gson();
                        String body = jsonObject.getString("body").trim();
                        List<ServiceJxdjEntity> serviceOrders = gson.fromJson(body, new TypeToken<List<ServiceJxdjEntity>>() {
                        }.getType());
                        if (serviceOrders != null && serviceOrders.size() > 0) {
                            for (ServiceJxdjEntity entity : serviceOrders) {
                                // Entries from this request get isheadclick set to false before
                                // staging; entries from the other requests keep whatever Gson
                                // parsed.
                                entity.setIsheadclick(false);
                                unableList.add(entity);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Null only after onDestroy; returning here skips every view update on a destroyed
                // screen.
                if (mAdapter == null) {
                    return;
                }
                serviceList.addAll(unableList);
                mAdapter.notifyDataSetChanged();
                // Stops the refresh header whether or not this load was started by a pull.
                refreshLayout.endRefreshing();
                // The flag is released before a pending reload starts, so reloadOrders takes its
                // immediate branch instead of queuing again.
                ordersLoading = false;
                if (ordersReloadPending) {
                    // The pending mark is cleared before reloading, so a request that arrives
                    // during the new chain queues one more reload.
                    ordersReloadPending = false;
                    reloadOrders();
                }
            }
        });
    }

    /** Reloads the list now, or when the load chain that is running ends, so two chains never fill it together. */
    private void reloadOrders() {
        // Example: a pull-to-refresh during a running chain sets the pending mark, and a refresh
        // event that follows only sets it again; when the chain ends, exactly one new chain runs.
        if (ordersLoading) {
            ordersReloadPending = true;
        } else {
            // Clearing and notifying first empties the screen at once, so the chain refills the
            // list from zero instead of duplicating entries.
            serviceList.clear();
            mAdapter.notifyDataSetChanged();
            getServerInvites();
        }
    }


    @SuppressLint("SetTextI18n")
    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.i("onStart()");
        // The badge shows the count up to 99 and "99+" above it, e.g. 7 shows "7" and 150 shows
        // "99+"; 0 or less hides it. onCountChanged uses the same rule.
        if (Util.NEWS_NUMBER > 0) {
            chatNumberShow.setVisibility(View.VISIBLE);
            if (Util.NEWS_NUMBER > 99) {
                chatNumberShow.setText("99+");
            } else {
                chatNumberShow.setText("" + Util.NEWS_NUMBER);
            }
        } else {
            chatNumberShow.setVisibility(View.GONE);
        }
        // On devices where Util.checkVivoOppoPermission is true, the screen closes if camera
        // permission is missing; on other devices the video permission group is requested through
        // RxPermissionUtils.
        if (Util.checkVivoOppoPermission()) {
            if (!RxPermissionUtils.isHasCameraPermission()) {
                finish();
            }
        } else {
            RxPermissionUtils.checkPermissionRequest(this, null, RxPermissionUtils.permissionVideo);
        }
    }


    /**
     * 根据标志判断是否开启了任务
     */
    private void taskSwitch() {
        // The response body is a JSON string holding a boolean taskswitch. True labels the button
        // as tasks and lets it open the task page; false labels it as settings. On failure the
        // previous label and flag stay.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "taskswitch");
        RequestParams params = new RequestParams("https://api.service.example/1.0/index.php");
        params.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(this), 0));
        params.addParameter("operate", "taskswitch");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String s) {

                LogUtils.i("工作台任务开关:" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject jsonObject2 = new JSONObject(jsonObject.getString("body"));
                        boolean taskswitch = jsonObject2.getBoolean("taskswitch");
                        if (taskswitch) {
                            taskDisplay = true;
                            taskOrSettings.setText("任务");
                        } else {
                            taskOrSettings.setText("设置");
                            taskDisplay = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press more than 2000 ms after the last prompt shows the prompt again and consumes
        // the key. A press within 2000 ms closes every activity through ActivityControlManager.
        // Example: a press at 10000 with mExitTime 0 prompts, and a press at 11500 differs by
        // 1500, so the app exits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                showToastMsgLong("再按一次退出应用");
                mExitTime = System.currentTimeMillis();
                return true;
            } else {
                ActivityControlManager.getInstance().finishAllActivity();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the observer matches its registration in initView.
        RongIM.getInstance().removeUnReadMessageCountChangedObserver(this);
        // Lets a load chain that ends after destruction see the null adapter and stop.
        mAdapter = null;
    }

    @Override
    public boolean useEventBus() {
        // Returning true opts this activity into the EventMsg events handled by onEventMainThread.
        return true;
    }

    @Override
    public void onEventMainThread(EventMsg msg) {
        // A refresh event reloads the list only while activityAlive is true; the RONG_SIGN event
        // carries the string returned for rongRecommect's request, and that string is passed to
        // connect.
        if ("REFLESH_SERVICE_ORDER".equals(msg.getMsg())) {
            LogUtils.i("新订单");
            if (activityAlive) {
                LogUtils.i("REFLESH_SERVICE_ORDER");
                LogUtils.i("EventBus刷新订单");
                reloadOrders();
            }

        } else if ("RONG_SIGN".equals(msg.getMsg())) {
            connect((String) msg.getObj());
        }
    }

    //模特报名
    private void serviceSignUp(String appointment_id, String position, String is_online) {
        // The signed map and the body carry the same three fields in the same order. Code 0 shows
        // a success dialog, 206 reports a schedule conflict, and other codes show the message
        // ErrorCodeHandle maps them to. A network error shows a retry message.
        final Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "appointmentgrab");
        map.put("appointment_id", appointment_id);
        map.put("position", position);
        RequestParams params = new RequestParams("https://api.service.example/1.0/index.php");
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(this), 0));
        params.addBodyParameter("operate", "appointmentgrab");
        params.addBodyParameter("appointment_id", appointment_id);
        params.addBodyParameter("position", position);
        showProgressBar("报名中...");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String s) {
                LogUtils.i("模特抢单:" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == 0) {
                        dialogShow1("恭喜报名成功!\n等待用户选人", 100);
                    } else if (jsonObject.getInt("code") == 206) {
                        showToastMsgLong("档期冲突，抢单失败");
                    } else {
                        String message = ErrorCodeHandle.getInstance().init(jsonObject.getInt("code"));
                        showToastMsgLong(message);
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                showToastMsgLong("报名失败，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // The list reloads after every outcome, so an order that changed state is
                // re-fetched; if a chain is running, the reload is queued.
                reloadOrders();
                hideProgressBar();
            }
        });
    }

    /**
     * Shows a one-button information dialog; the dismiss button is colored after show(), since
     * getButton needs a shown dialog.
     */
    private void dialogShow1(String msg, int code) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("知道了", (dialogInterface, which) -> dialogInterface.dismiss())
                .create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
    }

    //定向接收
    private void serverAcceptInvite(String appointment_id, int operateType, final int position) {
        // Operate type 1 sends the accept operation; any other value sends the refuse operation.
        String operate;
        if (operateType == 1) {
            operate = "serveracceptinvite";
        } else {
            operate = "serverrefuseinvite";
        }
        final Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", operate);
        map.put("appointment_id", appointment_id);
        RequestParams params = new RequestParams("https://api.service.example/1.0/index.php");
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(this), 0));
        params.addBodyParameter("operate", operate);
        params.addBodyParameter("appointment_id", appointment_id);
        showProgressBar("正在提交");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String s) {
                LogUtils.i("定向单同意，拒绝:" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Code 0 shows an accept or refuse confirmation depending on operateType, and
                    // 206 reports a schedule conflict as in serviceSignUp.
                    if (jsonObject.getInt("code") == 0) {
                        if (operateType == 1) {
                            dialogShow1("同意赴约成功", 1);
                        } else {
                            dialogShow1("拒绝成功", 100);
                        }
                    } else if (jsonObject.getInt("code") == 206) {
                        showToastMsgLong("档期冲突，抢单失败");
                    } else {
                        String message = ErrorCodeHandle.getInstance().init(jsonObject.getInt("code"));
                        showToastMsgLong(message);
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                showToastMsgLong("提交失败，请稍后重试");

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Reloads the list after every outcome so the answered invitation is re-fetched;
                // the reload is queued if a chain is running.
                reloadOrders();
                hideProgressBar();
            }
        });
    }

    /**
     * The reply is delivered later as an EventMsg tagged RONG_SIGN, not returned from this method.
     */
    private void rongRecommect() {
        //融云重连
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "ronggentalksig");
        CommonNetworkUtils.getInstance().getNetworkData("RONG_SIGN", this, map, 1, 0);
        LogUtils.i("融云服务器重新连接");
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.head_image_show:
                // Opens the current user's own detail page; which of the two detail screens is
                // used depends on AppSPUtils.isService.
                if (AppSPUtils.isService(this)) {
                    InformationDetailsActivity.openActivity(this, "0", AppSPUtils.getUserId(this), -1);
                } else {
                    InforDetailsActivity.openActivity(this, "0", AppSPUtils.getUserId(this), -1);
                }

                break;
            case R.id.chat_view:
                // The conversation list opens only after RongIM has an id; with an empty
                // Util.RONG_ID the tap does nothing. The map lists six conversation types, each
                // with false.
                if (!TextUtils.isEmpty(Util.RONG_ID)) {
                    Map<String, Boolean> supportedConversation = new HashMap<>();
                    supportedConversation.put(Conversation.ConversationType.PRIVATE.getName(), false);
                    supportedConversation.put(Conversation.ConversationType.GROUP.getName(), false);
                    supportedConversation.put(Conversation.ConversationType.PUBLIC_SERVICE.getName(), false);
                    supportedConversation.put(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), false);
                    supportedConversation.put(Conversation.ConversationType.DISCUSSION.getName(), false);
                    supportedConversation.put(Conversation.ConversationType.SYSTEM.getName(), false);
                    RongIM.getInstance().startConversationList(ServiceOrderListActivity.this, supportedConversation);
                }
                break;
            case R.id.account_view:
                intent.setClass(this, AccountInfoActivity.class);
                // Passes the current Util flags, which getWaiterNotice may have reset to false.
                intent.putExtra("isExpenditure", Util.isExpenditure);
                intent.putExtra("isRecharge", Util.isRecharge);//用来控制流水提示
                openActivityByIntent(intent);
                break;
            case R.id.order_view:
                intent.setClass(this, OrderListActivity.class);
                openActivityByIntent(intent);
                break;
            case R.id.task_view:
                // taskDisplay comes from the last successful taskSwitch reply; before any reply it
                // is false, so the settings screen opens.
                if (taskDisplay) {
                    intent.setClass(this, ShowWebpageAcitivty.class);
                    intent.putExtra("url", "http://www.service.example/mission/mission.html?waiter_id=" + AppSPUtils.getUserId(this));
                    openActivityByIntent(intent);
                } else {
                    intent.setClass(this, SettingActivity.class);
                    openActivityByIntent(intent);
                }
                break;
            case R.id.main_service_switch:
                // Switches to MainActivity and closes this screen, so pressing back does not
                // return here.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
                break;
        }
    }

    /**
     * An order_status of "0" sets Util.isOrder to false, and any other value sets it to true. If
     * inout_status and paydraw_status are both "0", the account prompt is hidden. Otherwise
     * isExpenditure and isRecharge are reset to false and the prompt is hidden as well.
     */
    public void getWaiterNotice() {
        final Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "getwaiternotice");

        RequestParams params = new RequestParams("https://api.service.example/1.0/index.php");
        params.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(this), 0));
        params.addParameter("operate", "getwaiternotice");

        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String s) {
                LogUtils.i("消息提示" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("body"));
                        if (jsonObject1.getString("order_status").equals("0")) {
                            Util.isOrder = false;
                        } else {
                            Util.isOrder = true;
                        }
                        if (jsonObject1.getString("inout_status").equals("0") && jsonObject1.getString("paydraw_status").equals("0")) {
                            accountPrompt.setVisibility(View.GONE);
                        } else {
                            Util.isExpenditure = false;
                            Util.isRecharge = false;
                            accountPrompt.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Income is parsed as a double and cast to int, which drops the fraction toward zero, e.g.
     * "123.78" shows 123 and "-5.5" shows -5. Code 108 closes the screen, and the counts are shown
     * exactly as the server sent them.
     */
    public void datastatistics() {
        final Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "datastatistics");

        RequestParams params = new RequestParams("https://api.service.example/1.0/index.php");
        params.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(this), 0));
        params.addParameter("operate", "datastatistics");

        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint({"CommitPrefEdits", "SetTextI18n"})
            @Override
            public void onSuccess(String s) {
                LogUtils.i(" 基本数据获取：" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("body"));
                        userIncome.setText("" + (int) Double.parseDouble(jsonObject1.getString("income")));
                        todayOfflineNum.setText(jsonObject1.getString("offline_num"));
                        todayOnlineNum.setText(jsonObject1.getString("online_num"));
                    } else if (jsonObject.getInt("code") == 108) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * First step of the load chain: it marks the chain as running and appends invitations, so they
     * come first in the list. Its onFinished moves on to getServiceList whether or not this
     * request succeeded.
     */
    public void getServerInvites() {
        ordersLoading = true;
        final Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "serverinvites");

        RequestParams params = new RequestParams("https://api.service.example/1.0/index.php");
        params.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(this), 0));
        params.addParameter("operate", "serverinvites");

        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String s) {
                LogUtils.i("线下单邀请：" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == 0) {
                        Gson gson = new Gson();
                        List<ServiceJxdjEntity> serviceJxdjEntities = gson.fromJson(jsonObject.getString("body"), new TypeToken<List<ServiceJxdjEntity>>() {
                        }.getType());
                        if (serviceJxdjEntities != null && serviceJxdjEntities.size() > 0) {
                            serviceList.addAll(serviceJxdjEntities);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                getServiceList();
            }
        });
    }

    @Override
    public void onCountChanged(int count) {
        // Stored in Util.NEWS_NUMBER so onStart can redraw the badge with the latest count after
        // the screen returns.
        Util.NEWS_NUMBER = count;
        if (Util.NEWS_NUMBER > 0) {
            chatNumberShow.setVisibility(View.VISIBLE);
            if (Util.NEWS_NUMBER > 99) {
                chatNumberShow.setText("99+");
            } else {
                chatNumberShow.setText("" + Util.NEWS_NUMBER);
            }
        } else {
            chatNumberShow.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_service_order_list;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Without a network the header is stopped right away and no reload is queued.
        if (!Util.isNetworkAvailable(this)) {
            showToastMsgShort(getString(R.string.no_network_tips));
            refreshLayout.endRefreshing();
            return;
        }
        LogUtils.i("下拉刷新");
        reloadOrders();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false refuses load-more, so the list has no paging.
        return false;
    }
}
