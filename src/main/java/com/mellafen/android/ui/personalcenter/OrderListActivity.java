/*
 * Shows the user's orders in a paged, pull-to-refresh list and lets each row open details, start a
 * chat, delete the order, view the other party or order again. loadData posts a page request,
 * keeps only orders that have a chosen server, and puts them into mDatas, which the adapter draws;
 * the refresh callbacks move mPage and call loadData again. Ordering a video order again runs as a
 * chain of event-bus messages: the confirm dialog creates an online order (ONLINE_ORDER),
 * onEventMainThread then asks for video init (LAUNCH_SINGLE_VIDEO), and the returned target id
 * starts a Rong video call. orderId and anotherVideoOrderPosition carry state between these steps.
 */
package com.mellafen.android.ui.personalcenter;

import android.annotation.SuppressLint;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.OrderListAdapter;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.InviteEntity;
import com.mellafen.android.ui.abouthair.TypeDetailsActivity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.AppraiseDialog;
import com.mellafen.android.util.CommonDialogUtils;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.RxPermissionUtils;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.BGACustomRefreshViewHolder;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.RongCallKit;
import com.mellafen.android.entity.AppointmentEntity;
import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 文件描述：已发送订单
 */
@SuppressLint("Registered")
public class OrderListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {


    @ViewInject(R.id.refreshLayout)
    private BGARefreshLayout refreshLayout;
    @ViewInject(R.id.rv)
    private RecyclerView rv;
    @ViewInject(R.id.appBarLayout)
    private AppBarLayout appBarLayout;
    @ViewInject(R.id.showText)
    private TextView showText;
    /**
     * emptyOrder and showText are only changed in loadData's onFinished, when the list is empty
     * after a request.
     */
    @ViewInject(R.id.emptyOrder)
    private View emptyOrder;

    private GridLayoutManager gManager;
    private OrderListAdapter mAdapter;
    /**
     * The list is handed to the adapter and shared with it; loadData clears it on page 1 and
     * appends on later pages, and deleteOrder removes by index, so the adapter is notified after
     * each change.
     */
    private List<InviteEntity> mDatas = new ArrayList<>();
    /**
     * One-based page number sent as the page parameter; load-more raises it, and a failed
     * load-more lowers it again.
     */
    private int mPage = 1;
    private String mStatus = "all";
    /**
     * Set false when a page comes back empty, so load-more stops asking; set true again whenever a
     * page returns any orders.
     */
    private boolean hasNextPage = true;
    private AppraiseDialog.Builder builders;
    /**
     * Appointment id of the newly created video order, taken from the ONLINE_ORDER event and
     * passed both to video init and to the call.
     */
    private String orderId;
    /**
     * Read back in onEventMainThread and launchSingleVideoResult to find the server of the order
     * being repeated.
     */
    private int anotherVideoOrderPosition;    //再来一单视频订单的 position
    private AppointmentEntity mAppointmentEntity;


    @Override
    protected void onResume() {
        super.onResume();
        // Resets the static new-order counter in Util each time this screen comes to the front.
        Util.newOrderNum = 0;
        MobclickAgent.onPageStart(this.getClass().getSimpleName()); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Asks for the video permission group on every start, before any repeat video call can be
        // placed.
        RxPermissionUtils.checkPermissionRequest(this, null, RxPermissionUtils.permissionVideo);
    }


    /*
   设置服务者已查看此消息
    */
    private void setWaiterNotice() {
        // The map is only used to build the Authorization header through Util.encryptionString and
        // getHenderFile; the same pairs are then added to the request body.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "setwaiternotice");
        map.put("notice", "1");
        RequestParams params = new RequestParams("https://api.service.example/1.0/index.php");
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(this), 0));
        params.addBodyParameter("operate", "setwaiternotice");
        params.addBodyParameter("notice", "1");
        // The reply is only logged; errors, cancellation and completion are ignored, so a failed
        // notice leaves the list as it is.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("设置已读消息类型:" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

        });
    }


    @Override
    protected int getContentViewId() {
        return R.layout.activity_order_list;
    }

    @Override
    protected void initView() {
        init("订单", true);
        // Clears the static Util.isOrder flag when the screen is built.
        Util.isOrder = false;
    }

    @Override
    protected void initListener() {


    }

    @Override
    protected void initData() {
        refreshLayout.setDelegate(this);
        BGACustomRefreshViewHolder customRefreshViewHolder = new BGACustomRefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(customRefreshViewHolder);
        // The request only starts here and its callbacks come back asynchronously, after the
        // adapter below is attached; onFinished then calls notifyDataSetChanged on it.
        loadData();
        setWaiterNotice();
        // A span count of 1 makes the grid a single-column list.
        gManager = new GridLayoutManager(this, 1);
        rv.setLayoutManager(gManager);
        mAdapter = new OrderListAdapter(this, mDatas);
        mAdapter.setHasStableIds(true);
        rv.setAdapter(mAdapter);
        // The third argument picks the action for the clicked row; Util.isClickAllowed gates all
        // of them, and values with no case, such as 5, do nothing.
        mAdapter.setOnItemClickLitener((view, position, i) -> {
            if (Util.isClickAllowed()) {
                switch (i) {
                    case 0://跳转订单详情
                        OrderDetailedActivity.openActivity(this, mDatas.get(position).getAppointment_id());
                        break;
                    case 2://聊天
                        // When my_role is 1, the chat goes to the first chosen server's account;
                        // otherwise it goes to the order's sender.
                        if (mDatas.get(position).getMy_role() == 1) {
                            RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE,
                                    mDatas.get(position).getChosen_server().get(0).getServer_tim_account(), mDatas.get(position).getChosen_server().get(0).getNickname());
                        } else {
                            RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE,
                                    mDatas.get(position).getSender_tim_account(), mDatas.get(position).getSender_nickname());
                        }
                        break;
                    case 6:
                        deleteOrder(mDatas.get(position).getAppointment_id(), position);
                        break;
                    case 1:
                        //再来一单-视频通话
                        InviteEntity.ChosenServerBean chosenServerBean = mDatas.get(position).getChosen_server().get(0);
                        // Only is_online "1" takes the video path; the position is stored first
                        // because the later event handlers read the server back from that row.
                        if ("1".equals(mDatas.get(position).getIs_online())) {   // 如果是视频订单，再来一单打开的是视频通话
                            this.anotherVideoOrderPosition = position;
                            startSingleVideoCallDialog(chosenServerBean.getServer_id());
                        } else {
                            // Other orders reopen the server's type details screen with the server
                            // id and broker flag.
                            TypeDetailsActivity.openActivity(this, null, 1,
                                    chosenServerBean.getServer_id(), chosenServerBean.getIs_broker(), -1);
                        }
                        break;
                    case 3:
                        //模特付款
                        LogUtils.i("模特点击代付款订单");
                        // Only logs; no payment step runs here.
                        break;
                    case 4://查看对方资料
                        // The same my_role test picks whose profile opens: the chosen server's, or
                        // the order owner's user id.
                        if (mDatas.get(position).getMy_role() == 1) {
                            InformationDetailsActivity.openActivity(this, "1", mDatas.get(position).getChosen_server().get(0).getServer_id(), -1);
                        } else {
                            InforDetailsActivity.openActivity(this, "1", mDatas.get(position).getUser_id(), -1);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * @param serviceId 模特id
     */
    private void startSingleVideoCallDialog(String serviceId) {
        // The left button does nothing; the right one creates the online order if a location is
        // stored.
        CommonDialogUtils.getInstance().tipsDialog(this, "发起视频", "确认发起视频聊天吗", "取消", "确认", new CommonDialogUtils.MyDialogClickListener() {
            @Override
            public void leftBtn(View view) {
            }

            @Override
            public void rightBtn(View view) {
                // A stored location is required because it goes into the position field; without
                // one, only a toast is shown and no order is sent.
                if (TextUtils.isEmpty(AppSPUtils.getLoc(OrderListActivity.this))) {
                    showToastMsgShort("请确认定位是否打开");
                } else {
                    Map<String, String> map = new LinkedHashMap<>();
                    map.put("operate", "appointmentonline");
                    map.put("typeid", "1");
                    map.put("players", "1");
                    map.put("sex", "3");
                    map.put("desc", "一对一视频聊天");
                    map.put("anonymous", "0");
                    // Position is sent as "0||" followed by the stored location string.
                    map.put("position", "0||" + AppSPUtils.getLoc(OrderListActivity.this));
                    map.put("want_city", "");
                    map.put("invite_server", serviceId);
                    // The reply comes back as an ONLINE_ORDER event, handled in onEventMainThread,
                    // so the tag must match the string tested there.
                    CommonNetworkUtils.getInstance().getNetworkData("ONLINE_ORDER", OrderListActivity.this, map, 1, 0);
                }
            }
        });
    }


    @Override
    public boolean useEventBus() {
        // Returning true opts this screen into event-bus messages, which onEventMainThread
        // handles.
        return true;
    }

    @Override
    public void onEventMainThread(EventMsg msg) {
        // The activityAlive checks stop a late reply from driving a screen that has already
        // closed.
        if ("ONLINE_ORDER".equals(msg.getMsg())) {  //创建视频订单接口返回
            if (activityAlive) {
                // The payload is cast to String as the new appointment id; any other type posted
                // under this tag would fail the cast.
                orderId = (String) msg.getObj();
                // 视频初始化
                Map<String, String> map = new LinkedHashMap<>();
                map.put("operate", "ronginitappointmentonline");
                map.put("appointment_id", orderId);
                // The server id is read again from the row saved in anotherVideoOrderPosition.
                map.put("server_id", mDatas.get(anotherVideoOrderPosition).getChosen_server().get(0).getServer_id());
                CommonNetworkUtils.getInstance().getNetworkData("LAUNCH_SINGLE_VIDEO", this, map, 1, 0);
            }
        } else if ("LAUNCH_SINGLE_VIDEO".equals(msg.getMsg())) {   // 视频服务器地址
            if (activityAlive) {
                launchSingleVideoResult((String) msg.getObj());
            }
        } else if ("RONG_SIGN".equals(msg.getMsg())) {
            // RONG_SIGN is acted on even when activityAlive is false; its string payload goes
            // straight to connect.
            connect((String) msg.getObj());
        } else if ("UPDATE_ORDER".equals(msg.getMsg())) {
            if (activityAlive) {
                // A reload request from elsewhere; resetting to page 1 makes loadData replace the
                // list instead of appending to it.
                mPage = 1;
                loadData();
            }
        }
    }

    /**
     * 再来一单后拿到地址，发起视频
     *
     * @param targetId
     */
    private void launchSingleVideoResult(String targetId) {
        // The call starts only when the Rong client reports CONNECTED; in any other state a toast
        // is shown and the screen stays open.
        if (RongIMClient.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            InviteEntity.ChosenServerBean chosenServerBean = mDatas.get(anotherVideoOrderPosition).getChosen_server().get(0);
            // The target id from the LAUNCH_SINGLE_VIDEO reply, orderId and the chosen server's
            // id, avatar and nickname go to the call, and then the list screen closes.
            RongCallKit.startSingleCall(OrderListActivity.this, targetId, RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO,
                    orderId,
                    chosenServerBean.getServer_id(), chosenServerBean.getHeadportrait(),
                    chosenServerBean.getNickname(), "1");
            finish();
        } else {
            showToastMsgLong("音视频服务器连接异常");
        }
    }


    /**
     * 加载订单数据
     */
    private void loadData() {
        // Page size is fixed at 10 and status at all; the map only feeds the Authorization header,
        // and the same four pairs are sent as parameters.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "rongmyappointment");
        map.put("page", mPage + "");
        map.put("size", "10");
        map.put("status", "all");
        RequestParams params = new RequestParams("https://api.service.example/1.0/index.php");
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(this), 0));
        params.addParameter("operate", "rongmyappointment");
        params.addParameter("page", mPage + "");
        params.addParameter("size", "10");
        params.addParameter("status", "all");
        showProgressBar("加载中...");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("获取已发约单接口:" + result);
                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    // Only code 0 changes mDatas; page 1 clears it first, so a refresh replaces
                    // the list instead of adding to it.
                    if (mJsonObject.getInt("code") == 0) {//添加的约单
                        if (mPage == 1) {
                            mDatas.clear();
                        }
                        String body = mJsonObject.getString("body");
                        Gson gson = new Gson();
                        // A literal "[]" body ends paging without being parsed.
                        if (body.equals("[]")) {
                            hasNextPage = false;
                        } else {
                            List<InviteEntity> inviteEntities = gson.fromJson(body, new TypeToken<List<InviteEntity>>() {
                            }.getType());
                            // Any non-empty page keeps paging on, even if the filter below keeps
                            // none of its orders; for example, a page of 10 with 3 lacking a
                            // chosen server adds only 7 rows.
                            if (inviteEntities != null && inviteEntities.size() > 0) {
                                hasNextPage = true;
                                // 只保留已选定服务者的订单
                                for (int i = 0; i < inviteEntities.size(); i++) {
                                    // Skipping orders with an empty chosen_server list is what
                                    // lets the click handlers call get(0) safely.
                                    if (inviteEntities.get(i).getChosen_server().size() > 0) {
                                        mDatas.add(inviteEntities.get(i));
                                    }
                                }
                            } else {
                                hasNextPage = false;
                            }
                        }

                    } else if (mJsonObject.getInt("code") == 110) {
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(mJsonObject.getInt("code")));  // 弹出 msg
                        // 清空本地用户信息
                        cleanInformation();
                        finish();
                    } else if (mJsonObject.getInt("code") == 109) {
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(mJsonObject.getInt("code")));  // 弹出 msg
                        // 清空本地用户信息
                        cleanInformation();
                        finish();
                    } else {
                        // Any other code shows the server's msg field.
                        showToastMsgLong(mJsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks code, body or msg where read, ends
                    // up here.
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToastMsgLong("加载失败，请稍后重试");
                // A failed load-more moves mPage back, so the next try asks for the same page;
                // failing on page 3 returns mPage to 2, and the next load-more raises it to 3
                // again.
                if (mPage > 1) {
                    mPage -= 1;
                    refreshLayout.endLoadingMore();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after both success and error, so the spinner, the redraw, the
                // empty view and the refresh indicator are settled once per request.
                hideProgressBar();
                mAdapter.notifyDataSetChanged();
                if (mDatas.size() > 0) {
                    emptyOrder.setVisibility(View.GONE);
                } else {
                    emptyOrder.setVisibility(View.VISIBLE);
                    // The empty-state text depends on AppSPUtils.isService.
                    if (AppSPUtils.isService(OrderListActivity.this)) {
                        showText.setText("暂无新订单，快去发一单");
                    } else {
                        showText.setText("暂无新订单，快去抢一单");
                    }
                }
                // mPage shows which gesture started the request: page 1 ends a pull-down refresh,
                // and higher pages end load-more.
                if (mPage == 1) {
                    refreshLayout.endRefreshing();
                } else {
                    refreshLayout.endLoadingMore();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAppointmentEntity = null;
    }


    /**
     * 删除订单接口
     *
     * @param appointment_id
     * @param position
     */
    private void deleteOrder(String appointment_id, int position) {
        // Sends scraporder for this appointment; once again, the map only builds the Authorization
        // header.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "scraporder");
        map.put("appointment_id", appointment_id);
        RequestParams params = new RequestParams("https://api.service.example/1.0/index.php");
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(this), 0));
        params.addParameter("operate", "scraporder");
        params.addParameter("appointment_id", appointment_id);
        showProgressBar("正在删除...");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("删除订单:" + result);
                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    if (mJsonObject.getInt("code") == 0) {
                        showToastMsgLong("删除成功");
                        // Removes the row by the position captured at click time, then redraws the
                        // whole list.
                        mDatas.remove(position);
                        mAdapter.notifyDataSetChanged();

                    } else {
                        // A non-zero code shows the message that ErrorCodeHandle maps from it.
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(mJsonObject.getInt("code")));
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                boolean isHttpError = ex instanceof HttpException;
                showToastMsgLong("删除失败，请稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                hideProgressBar();
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // With no network, the header closes at once and mPage is left unchanged.
        if (!Util.isNetworkAvailable(this)) {
            showToastMsgShort(getString(R.string.no_network_tips));
            refreshLayout.endRefreshing();
        } else {
            mPage = 1;
            loadData();
        }

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        if (!Util.isNetworkAvailable(this)) {
            showToastMsgShort(getString(R.string.no_network_tips));
            return false;
        }
        if (!hasNextPage) {
            showToastMsgShort(getString(R.string.no_more_data_tips));
            return false;
        }
        // Raised before loading so that loadData asks for the next page; onError undoes it if the
        // request fails.
        mPage += 1;
        loadData();
        return true;
    }


}
