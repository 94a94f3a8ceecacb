/*
 * Shows the user's appointment orders in a paged RecyclerView filtered by status tabs, and lets
 * the user act on each order. Every server call puts its parameters into an ordered map, passes it
 * through Util.encryptionString into getHenderFile with the stored user token to build an
 * Authorization header, then sends the same keys as request parameters through xUtils' x.http().
 * The fields mPage, mStatus and isLoadingMore are shared by resume, tab selection, pull-to-refresh
 * and scroll paging: each resets or advances mPage and calls loadData, whose callback checks that
 * its captured page and status are still current before it changes mDatas. Item clicks from
 * InviteAdapters are dispatched by a type code to detail, profile, chat, payment, evaluation or
 * delete flows. Evaluation runs in order: fetch tags, show a rating dialog, post the rating, then
 * reload from page 1.
 */
package com.mellafen.android.ui.personalcenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.InviteAdapters;
import com.mellafen.android.app.App;
import com.mellafen.android.entity.AppointmentEntity;
import com.mellafen.android.entity.InviteEntity;
import com.mellafen.android.ui.abouthair.AboutHairMainActivity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.imchat.ChatActivity;
import com.mellafen.android.util.AppraiseDialog;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;
import com.umeng.analytics.MobclickAgent;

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
 * 邀请
 *
 */
@SuppressLint("Registered")
public class InviteActivity extends BaseActivity {
    /**
     * Tabs whose tags are the status strings sent to the server; the tabs are added in initView.
     */
    @ViewInject(R.id.invite_tablayout)
    private TabLayout inviteTablayout;
    @ViewInject(R.id.recyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Empty-state panel that loadData's onFinished shows whenever mDatas is empty; showText inside
     * it gets a message chosen by invitType.
     */
    @ViewInject(R.id.informationHints)
    private View informationHints;
    @ViewInject(R.id.showText)
    private TextView showText;
    /**
     * Kept as a field because the scroll listener asks it for the last visible position; a span
     * count of 1 makes it a plain vertical list.
     */
    private GridLayoutManager gManager;
    /**
     * The same list instance is handed to InviteAdapters, so changes made here show after
     * notifyDataSetChanged. Click positions from the adapter index into this list.
     */
    private List<InviteEntity> mDatas = new ArrayList<>();
    private InviteAdapters mAdapter;

    /**
     * Blocks further scroll-triggered loads while a page request is pending. It also stays true
     * after a page comes back empty, until a later load returns rows or a failed later page is
     * rolled back.
     */
    private boolean isLoadingMore = false;
    /**
     * One-based page number. Resume, tab changes, pull-to-refresh and successful actions reset it
     * to 1, scrolling near the end advances it, and a failed later page moves it back by one.
     */
    private int mPage = 1;
    /**
     * Tag of the selected tab; the default "all" matches the first tab added in initView.
     */
    private String mStatus = "all";
    /**
     * Cached dialog builder, reused while it exists; both dialog buttons set it to null so the
     * next dialog is built fresh.
     */
    private AppraiseDialog.Builder builders;
    /**
     * Evaluation tags parsed by appointmentevaltag and handed to the dialog by
     * appointmentDialogShow.
     */
    private AppointmentEntity mAppointmentEntity;
    /**
     * Read from the "type" extra in initView, defaulting to 1 when the extra is missing. A value
     * of 1 picks the "发一单" empty text, and a value of 0 makes the chat launch pass true to
     * ChatActivity.navToChat.
     */
    private int invitType = 0;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_invite;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 each time the screen comes to the foreground, so the list reflects
        // changes made on screens opened from it.
        mPage = 1;
        loadData();
        // Sends the notice setting to the server on every resume.
        setwaiternotice();
        // The page name must match the one passed to onPageEnd in onPause so the analytics calls
        // pair up.
        MobclickAgent.onPageStart("订单列表"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("订单列表");
        MobclickAgent.onPause(this);//统计时长

    }


    @Override
    protected void initView() {
        invitType = getIntent().getIntExtra("type",1);
        init("订单", true);
        Util.isOrder = false;
        // Each tab's tag is the exact status value loadData sends. The listener is registered only
        // after the tabs are added, so the automatic selection of the first tab does not trigger a
        // load; the first load comes from onResume.
        inviteTablayout.addTab(inviteTablayout.newTab().setText("全部").setTag("all"));
        inviteTablayout.addTab(inviteTablayout.newTab().setText("进行中").setTag("doing"));
        inviteTablayout.addTab(inviteTablayout.newTab().setText("待完成").setTag("waite_finish"));
        inviteTablayout.addTab(inviteTablayout.newTab().setText("已完成").setTag("finish"));
        inviteTablayout.addTab(inviteTablayout.newTab().setText("已取消").setTag("cancel"));
        inviteTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Stores the new status and restarts at page 1; mDatas is replaced rather than
                // appended once that page-1 response arrives.
                mStatus = tab.getTag().toString().trim();
                mPage = 1;
                loadData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });



    }

    /**
     * 开启是否接收服务者通知
     */
    private void setwaiternotice(){
        // A LinkedHashMap keeps keys in insertion order, so the input to Util.encryptionString is
        // built in the same order on every call.
        Map<String, String> stringMap = new LinkedHashMap<>();
        stringMap.put("operate", "setwaiternotice");
        stringMap.put("notice", "1");
        RequestParams requestParams = new RequestParams(Util.URL);
        // The token falls back to an empty string when none is stored.
        requestParams.addHeader("Authorization", getHenderFile(Util.encryptionString(stringMap), App.sharedPreferences.getString("userToken", ""), 0));
        requestParams.addBodyParameter("operate", "setwaiternotice");
        requestParams.addBodyParameter("notice", "1");
        // Sent as GET with body parameters; the response is only logged and nothing on screen
        // depends on it.
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            @SuppressLint("CommitPrefEdits")
            public void onSuccess(String result) {
                Log.i("AppLog", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only HttpException details are logged; other failures pass silently.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("AppLog", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void initData() {
        gManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(gManager);
        mAdapter = new InviteAdapters(this, mDatas);
        // Stable ids are set before the adapter is attached, because RecyclerView does not allow
        // changing this once the adapter has observers.
        mAdapter.setHasStableIds(true);
        mRecyclerView.setAdapter(mAdapter);
        // Pull-to-refresh restarts from page 1; onFinished in loadData stops the spinner.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mPage = 1;
            loadData();
        });
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging starts when the last visible row is within four of the end while
                // scrolling down. For example, with 10 rows (positions 0 to 9), a last visible
                // position of 6 or more triggers a load. mPage is advanced before the request, and
                // isLoadingMore stops repeated scroll events from sending more requests until the
                // response arrives.
                int lastVisibleItem = gManager.findLastVisibleItemPosition();
                if (lastVisibleItem >= mAdapter.getItemCount() - 4 && dy > 0) {
                    if (!isLoadingMore) {
                        mPage++;
                        isLoadingMore = true;
                        loadData();
                    }
                }
            }
        });

        // The adapter reports the row position, an action type, and childIndex, a numeric string
        // indexing the order's chosen_server list. An empty childIndex means the click was on the
        // order itself rather than on one of its servers.
        mAdapter.setOnItemClickLitener((view, position, type, childIndex) -> {
            if (Util.isClickAllowed()) {
                switch (type) {
                    case 0:
                        Intent intent = new Intent(this, OrderDetailedActivity.class);
                        intent.putExtra("appointmentId", mDatas.get(position).getAppointment_id());
                        // With no childIndex the detail screen gets the order's user_id as
                        // serviceId; otherwise it gets the clicked chosen server's server_id.
                        if (TextUtils.isEmpty(childIndex)) {
                            intent.putExtra("serviceId", mDatas.get(position).getUser_id());
                        } else {
                            intent.putExtra("serviceId", mDatas.get(position).getChosen_server().get(Integer.parseInt(childIndex)).getServer_id());
                        }
                        openActivityByIntent(intent);
                        break;
                    case 1:
                        // This case expects childIndex to hold a number; Integer.parseInt throws
                        // NumberFormatException on an empty string.
                        Intent intent2 = new Intent(getApplicationContext(), AboutHairMainActivity.class);
                        intent2.putExtra("startType", 3);
                        intent2.putExtra("service_id",mDatas.get(position).getChosen_server().get(Integer.parseInt(childIndex)).getServer_id());
                        startActivity(intent2);
                        break;
                    case 2:/*点击聊天*/
                        // 创建待添加的好友信息数组TIMAddFriendRequest
                        List<TIMAddFriendRequest> reqList = new ArrayList<TIMAddFriendRequest>();
                        TIMAddFriendRequest timAddFriendRequest = new TIMAddFriendRequest();
                        // An empty childIndex targets the order's sender account and nickname;
                        // otherwise it targets the clicked chosen server's account and nickname.
                        if (TextUtils.isEmpty(childIndex)) {
                            //用户通信传输
                            timAddFriendRequest.setAddrSource("AddSource_Type_Android");// 加好友用户申请的来源
                            timAddFriendRequest.setAddWording("add me");// 加好友申请时的备注信息
                            timAddFriendRequest.setIdentifier(mDatas.get(position).getSender_tim_account());// 用户id
                            timAddFriendRequest.setRemark(mDatas.get(position).getSender_nickname());// 用户昵称
                            reqList.add(timAddFriendRequest);
                        } else {
                            //服务者通信传输
                            timAddFriendRequest.setAddrSource("AddSource_Type_Android");// 加好友用户申请的来源
                            timAddFriendRequest.setAddWording("add me");// 加好友申请时的备注信息
                            timAddFriendRequest.setIdentifier(mDatas.get(position).getChosen_server().get(Integer.parseInt(childIndex)).getServer_tim_account());// 用户id
                            timAddFriendRequest.setRemark(mDatas.get(position).getChosen_server().get(Integer.parseInt(childIndex)).getNickname());// 用户昵称
                            reqList.add(timAddFriendRequest);
                        }
                        // Runs asynchronously; chat opens only in onSuccess, and a failure is only
                        // logged, so the user sees nothing when adding the friend fails.
                        TIMFriendshipManager.getInstance().addFriend(reqList, new TIMValueCallBack<List<TIMFriendResult>>() {
                            @Override
                            public void onError(int code, String desc) {
                                Log.e("AppLog", "addFriend failed: " + code + " desc: " + desc);
                            }

                            @Override
                            public void onSuccess(List<TIMFriendResult> result) {
                                Log.e("AppLog", "addFriend succ");
                                //添加好友成功,跳转到会话界面
                                for (TIMFriendResult res : result) {
                                    // isInviteType is true only when invitType is 0, which
                                    // includes the field's initial value if initView has not run.
                                    boolean isInviteType = invitType == 0;
                                    ChatActivity.navToChat(InviteActivity.this, res.getIdentifer(), TIMConversationType.C2C,isInviteType,"");
                                    Log.e("AppLog", "identifier: " + res.getIdentifer() + " status: " + res.getStatus());
                                }
                            }
                        });

                        break;
                    // Only logs the click; no screen is opened for this type.
                    case 3:
                        /*点击代付款*/
                        Log.i("AppLog", "服务者点击代付款订单");

                        break;
                    case 4:
                        /*点击未付款*/
                        Log.i("AppLog", "未付款");
                        Intent intent1 = new Intent(this, PendingPaymentActivity.class);
                        intent1.putExtra("appointment_id", mDatas.get(position).getAppointment_id());
                        // Always uses the first chosen server. loadData drops orders whose
                        // chosen_server list is empty, so every row it loaded has at least one
                        // entry here.
                        intent1.putExtra("server_id", mDatas.get(position).getChosen_server().get(0).getServer_id());
                        openActivityByIntent(intent1);
                        break;
                    case 5:
                        // Fetches evaluation tags for the order's category; the rating dialog
                        // opens only after that request succeeds.
                        appointmentevaltag(mDatas.get(position).getCate_id(),position);
                        break;
                    case 6:
                        // The position is passed along so the row can be removed locally once the
                        // delete succeeds.
                        scraporder(mDatas.get(position).getAppointment_id(),position);
                        break;
                }
            }
        });
    }

    @Override
    protected void initListener() {

    }

    /**
     * 加载信息
     */
    private void loadData() {
        Map<String, String> stringMap = new LinkedHashMap<>();
        stringMap.put("operate", "myappointment");
        stringMap.put("page", mPage + "");
        // Pages hold 10 orders; the same four values go into both the header map and the request
        // parameters.
        stringMap.put("size", "10");
        stringMap.put("status", mStatus + "");
        RequestParams requestParams = new RequestParams(Util.URL);
        requestParams.addHeader("Authorization", getHenderFile(Util.encryptionString(stringMap), App.sharedPreferences.getString("userToken", ""), 0));
        requestParams.addParameter("operate", "myappointment");
        requestParams.addParameter("page", mPage + "");
        requestParams.addParameter("size", "10");
        requestParams.addParameter("status", mStatus + "");
        // Snapshots of this request's page and status; the callbacks compare them with the fields,
        // which may have changed by the time the response arrives.
        final int page = mPage;
        final String status = mStatus;
        // Hidden again in onFinished, which xUtils calls after success, error or cancel, including
        // after the stale-response return below.
        showProgressBar("加载中...");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("AppLog", result);
                // A response for a page or status that is no longer current is ignored.
                if (page != mPage || !status.equals(mStatus)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        // Page 1 replaces the list and later pages append, so a reset never mixes
                        // old and new rows.
                        if (mPage == 1)
                            mDatas.clear();
                        String body = jsonObject.getString("body");
                        Gson gson = new Gson();
                        // An empty array means there are no more orders. Setting isLoadingMore to
                        // true stops scroll paging while mPage stays on the empty page; for
                        // example, if page 3 is empty, mPage stays at 3. When page 1 is empty the
                        // cleared list leads to the empty-state hint.
                        if (body.equals("[]")) {
                            showToastMsgLong("没有更多订单");
                            isLoadingMore = true;
                        } else {
                            List<InviteEntity> mList = gson.fromJson(
                                    body, new TypeToken<List<InviteEntity>>() {
                                    }.getType());
                            mDatas.addAll(mList);
                            isLoadingMore = false;

                            //移除没有服务者的订单
                            for (int i = 0; i < mDatas.size(); i++) {
                                if (mDatas.get(i).getChosen_server().size() <= 0) {
                                    mDatas.remove(i);
                                    i--;
                                }
                            }
                        }
                    } else if(jsonObject.getInt("code") == 110) {
                        showToastMsgLong("此帐户在其他设备上登录");
                        cleanInformation();
                        finish();
                    }else if(jsonObject.getInt("code") == 109) {
                        showToastMsgLong("无效的token");
                        cleanInformation();
                        finish();
                    } else {
                        // Any other code undoes the page advance and clears the paging guard, so
                        // the next scroll asks for the same page again. For example, if page 3
                        // fails, mPage goes back to 2 and the next scroll requests 3.
                        if (page > 1) {
                            mPage--;
                            isLoadingMore = false;
                        }
                        showToastMsgLong(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The rollback happens only if this request is still the current page and status
                // and was a later page; a failed page 1 leaves mPage at 1.
                if (page == mPage && status.equals(mStatus) && page > 1) {
                    mPage--;
                    isLoadingMore = false;
                }
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();

                    Log.i("AppLog", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                } else { // 其他错误
                    Log.i("AppLog","其他错误");
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // The empty-state decision uses the whole list, so a failed later page keeps the
                // rows already shown.
                if (mDatas.size() > 0) {
                    informationHints.setVisibility(View.GONE);
                } else {
                    informationHints.setVisibility(View.VISIBLE);
                    if(invitType == 1){
                        showText.setText("暂无新订单，快去发一单");
                    }else {
                        showText.setText("暂无新订单，快去抢一单");
                    }
                }
                // The adapter is notified once per response, here, rather than at each change to
                // mDatas above.
                mAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);
                hideProgressBar();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        inviteTablayout = null;
        mAppointmentEntity = null;
    }

    /**
     * 完成任务
     */
    private void finishappointment(String appointment_id, String server_id, String status) {
        // Posts a progress status for one appointment and one server; on success it reloads from
        // page 1 so the order shows in its new state.
        Map<String, String> stringMap = new LinkedHashMap<>();
        stringMap.put("operate", "appointmentprogstat");
        stringMap.put("appointment_id", appointment_id);
        stringMap.put("server_id", server_id);
        stringMap.put("status", status);
        RequestParams requestParams = new RequestParams(Util.URL);
        requestParams.addHeader("Authorization", getHenderFile(Util.encryptionString(stringMap), App.sharedPreferences.getString("userToken", ""), 0));
        requestParams.addParameter("operate", "appointmentprogstat");
        requestParams.addParameter("appointment_id", appointment_id);
        requestParams.addParameter("server_id", server_id);
        requestParams.addParameter("status", status);
        showProgressBar("正在提交...");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("AppLog", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        mPage = 1;
                        loadData();
                    } else {
                        showToastMsgLong(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every failure shows a toast, and only HttpException details are also logged.
                showToastMsgLong("网络异常，请稍后重试");
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("AppLog", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);

                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                hideProgressBar();
            }
        });
    }


    /**
     * 删除订单
     */
    private void scraporder(String appointment_id, int positon) {
        // Deletes one order on the server; on success the row is removed from the list locally
        // instead of reloading.
        Map<String, String> stringMap = new LinkedHashMap<>();
        stringMap.put("operate", "scraporder");
        stringMap.put("appointment_id", appointment_id);
        RequestParams requestParams = new RequestParams(Util.URL);
        requestParams.addHeader("Authorization", getHenderFile(Util.encryptionString(stringMap), App.sharedPreferences.getString("userToken", ""), 0));
        requestParams.addParameter("operate", "scraporder");
        requestParams.addParameter("appointment_id", appointment_id);
        showProgressBar("正在删除...");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("AppLog", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        showToastMsgLong("删除成功");
                        mDatas.remove(positon);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // Non-zero codes are turned into a message by ErrorCodeHandle rather than
                        // read from the response's msg field.
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                }
                // Any request failure shows the same toast, whatever the exception type.
                showToastMsgLong("删除失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                hideProgressBar();
            }
        });
    }

    /**
     * 获取评论标签
     */
    private void appointmentevaltag(String cate_id, int position) {
        // Fetches the evaluation tags for a category; on success it stores them in
        // mAppointmentEntity and opens the rating dialog for the same row.
        Map<String, String> stringMap = new LinkedHashMap<>();
        stringMap.put("operate", "appointmentevaltag");
        stringMap.put("cate_id", cate_id);
        RequestParams requestParams = new RequestParams(Util.URL);
        requestParams.addHeader("Authorization", getHenderFile(Util.encryptionString(stringMap), App.sharedPreferences.getString("userToken", ""), 0));
        requestParams.addParameter("operate", "appointmentevaltag");
        requestParams.addParameter("cate_id", cate_id);
        showProgressBar("正在获取...");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("AppLog", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        Gson gson = new Gson();
                        // Stored in a field because appointmentDialogShow reads the tags from
                        // there rather than taking them as a parameter.
                        mAppointmentEntity = gson.fromJson(jsonObject.getString("body"), new TypeToken<AppointmentEntity>() {
                        }.getType());
                        appointmentDialogShow(position);
                    } else {
                        showToastMsgLong(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                }
                showToastMsgLong("获取评价标签失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                hideProgressBar();
            }
        });
    }

    /**
     * 评价评分Dialog
     */
    private void appointmentDialogShow(int position) {
        // Reuses a builder that is still around; it is set to null after either button, so
        // normally a new one is made per dialog.
        if (null == builders) {
            builders = new AppraiseDialog.Builder(this);
        }
        builders.setListData(mAppointmentEntity);
        builders.setMessage("").setTitle("提示")
                .setPositiveButton("评价", (dialog, star, content) -> {
                    appointmentevaluate(star, position, content);
                    dialog.dismiss();
                    builders = null;
                });
        builders.setNegativeButton("取消", (dialog, which) -> {
            dialog.dismiss();
            builders = null;
        });
        builders.create().show();
    }

    /**
     * 订单评价
     */
    private void appointmentevaluate(int star, int position, String content) {
        // Rates the order at the given position against its first chosen server; the star count is
        // sent as a string "level" together with the comment text.
        Map<String, String> stringMap = new LinkedHashMap<>();
        stringMap.put("operate", "appointmentevaluate");
        stringMap.put("appointment_id", mDatas.get(position).getAppointment_id());
        stringMap.put("server_id", mDatas.get(position).getChosen_server().get(0).getServer_id());
        stringMap.put("level", star + "");
        stringMap.put("content", content);
        RequestParams requestParams = new RequestParams(Util.URL);
        requestParams.addHeader("Authorization", getHenderFile(Util.encryptionString(stringMap), App.sharedPreferences.getString("userToken", ""), 0));
        requestParams.addParameter("operate", "appointmentevaluate");
        requestParams.addParameter("appointment_id", mDatas.get(position).getAppointment_id());
        requestParams.addParameter("server_id", mDatas.get(position).getChosen_server().get(0).getServer_id());
        requestParams.addParameter("level", star + "");
        requestParams.addParameter("content", content);
        showProgressBar("正在提交...");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("AppLog", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On success it thanks the user and reloads from page 1 so the evaluated order
                    // shows its new state.
                    if (jsonObject.getInt("code") == 0) {
                        showToastMsgLong("感谢您的评价");
                        mPage = 1;
                        loadData();
                    } else {
                        showToastMsgLong(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged, with no toast, so the user sees just the progress bar
                // closing.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("AppLog", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);

                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                hideProgressBar();

            }
        });
    }

    /**
     * 开始服务  或  开始之后完成任务
     * serverprogress
     */

    private void serverprogress(String appointment_id, String status) {
        // Posts a new progress status for an appointment without naming a server; on success it
        // reloads from page 1.
        Map<String, String> stringMap = new LinkedHashMap<>();
        stringMap.put("operate", "serverprogress");
        stringMap.put("appointment_id", appointment_id);
        stringMap.put("status", status);
        RequestParams requestParams = new RequestParams(Util.URL);
        requestParams.addHeader("Authorization", getHenderFile(Util.encryptionString(stringMap), App.sharedPreferences.getString("userToken", ""), 0));
        requestParams.addParameter("operate", "serverprogress");
        requestParams.addParameter("appointment_id", appointment_id);
        requestParams.addParameter("status", status);
        showProgressBar("正在提交...");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("AppLog", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        mPage = 1;
                        loadData();
                    } else {
                        showToastMsgLong(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // As in appointmentevaluate, failures are only logged and the user gets no
                // message.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("AppLog", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);

                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                hideProgressBar();

            }
        });
    }
}
