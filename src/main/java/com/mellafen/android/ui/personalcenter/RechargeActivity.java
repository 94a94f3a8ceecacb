/*
 * Shows the user's recharge or withdrawal history as date-grouped records in a RecyclerView, with
 * a filter action sheet to switch between the two. On view setup it sends a one-off notice
 * request. initData then attaches the adapter to showList and calls getData, which posts the
 * request for the current mode. On success it parses and groups the JSON body on a worker thread
 * and hands the groups back to the UI thread. isRecharge is the shared mode flag: the filter
 * dialog sets it, along with the title and the adapter's mode, and getData reads it to pick the
 * server operation.
 */
package com.mellafen.android.ui.personalcenter;

import android.annotation.SuppressLint;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.bigkoo.alertview.AlertView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.NoFooterAdapter;
import com.mellafen.android.app.App;
import com.mellafen.android.entity.DetailedEntity;
import com.mellafen.android.entity.GroupEntity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.OnMultiClickListener;
import com.mellafen.android.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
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

public class RechargeActivity extends BaseActivity {

    @ViewInject(R.id.right_btn)
    private Button rightBtn;

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    private NoFooterAdapter adapter;

    /**
     * Refilled on the UI thread by getData from groups built on a worker thread; each new group
     * collects every record of its date.
     */
    private ArrayList<GroupEntity> list;
    /**
     * Backing list handed to the adapter in initData. getData only clears and refills it in place
     * before calling notifyDataSetChanged, so the field must not be reassigned.
     */
    private ArrayList<GroupEntity> showList;
    /**
     * Labels for the filter sheet. The listener indexes this array with the chosen position and
     * then matches on the label text.
     */
    private String[] alterOthers = {"充值", "提现"};
    /**
     * true selects the recharge list request, false the withdrawal list; getData reads it on every
     * load.
     */
    private boolean isRecharge;

    /**
     * The lists are built here so they already exist when initData passes showList to the adapter.
     */
    public RechargeActivity() {
        list = new ArrayList<>();
        showList = new ArrayList<>();
        //充值，默认为true
        isRecharge = true;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_recharge;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name given to onPageStart must match the one given to onPageEnd in onPause so
        // the analytics library can pair the two calls.
        MobclickAgent.onPageStart("充值提现明细");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("充值提现明细");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        // The title matches the default recharge mode set in the constructor; the filter later
        // rewrites it through mTitleNameTv.
        init("明细-充值", true);
        rightBtn.setText("筛选");
        setwaiternotice();
        // This static flag is separate from this class's isRecharge field and is cleared each time
        // the view is set up.
        Util.isRecharge = false;
    }

    private void setwaiternotice() {
        // LinkedHashMap keeps insertion order, so the pairs reach Util.encryptionString in the
        // same order they are added as body parameters below.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "setwaiternotice");
        map.put("notice", "3");

        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), App.sharedPreferences.getString("userToken", ""), 0));
        params.addBodyParameter("operate", "setwaiternotice");
        params.addBodyParameter("notice", "3");
        // Sent as a GET. The result is only logged and nothing on this screen depends on it.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("LJL", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("LJL", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        /*创建并设置Adapter*/
        adapter = new NoFooterAdapter(this, showList);
        // Header and child clicks are registered with empty handlers, so tapping a row does
        // nothing.
        adapter.setOnHeaderClickListener((adapter, holder, groupPosition) -> {

        });

        adapter.setOnChildClickListener((adapter, holder, groupPosition, childPosition) -> {

        });
        recyclerView.setAdapter(adapter);
        // The first load of the default recharge list starts only once the adapter exists, because
        // the response handler notifies it.
        getData();
    }

    /**
     * 设置监听
     */
    @Override
    protected void initListener() {
        rightBtn.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                new AlertView("请选择筛选条件", null, "取消", new String[]{}, alterOthers, RechargeActivity.this, AlertView.Style.ActionSheet, (object, which) -> {
                    // Only non-negative positions pick an entry, and which is used directly as an
                    // index into alterOthers.
                    if (which > -1) {
                        int filter = -1;
                        // Matches on the label text, so renaming an entry in alterOthers without
                        // updating these cases leaves filter at -1: the title and mode stay as
                        // they were, but getData still reloads.
                        switch(alterOthers[which]) {
                            case "充值":
                                filter = 0;
                                break;
                            case "提现":
                                filter = 1;
                                break;
                        }
                        switch(filter) {
                            case 0:
                                mTitleNameTv.setText("明细-充值");
                                isRecharge = true;
                                adapter.setRecharge(true);
                                break;
                            case 1:
                                mTitleNameTv.setText("明细-提现");
                                isRecharge = false;
                                adapter.setRecharge(false);
                                break;
                            default:
                                break;
                        }
                        getData();
                    }
                }).show();
            }
        });
    }

    private void getData() {
        Map<String, String> map = new LinkedHashMap<>();
        RequestParams params = new RequestParams(Util.URL);
        // Each branch adds the same pairs to map and to params, so the header derived from map
        // matches the body parameters.
        if (isRecharge) {
            map.put("operate", "rechargelist");
            params.addBodyParameter("operate", "rechargelist");
        } else {
            map.put("operate", "userwithdrawlist");
            map.put("status", "0");
            map.put("page", "1");
            map.put("size", "0");

            params.addBodyParameter("operate", "userwithdrawlist");
            params.addBodyParameter("status", "0");
            params.addBodyParameter("page", "1");
            params.addBodyParameter("size", "0");
        }
        // The token falls back to an empty string when none is stored in the shared preferences.
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), App.sharedPreferences.getString("userToken", ""), 0));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("LJL", result);
                try {
                    JSONObject json = new JSONObject(result);
                    // Any code other than 0 empties the visible list but leaves list untouched. A
                    // missing or non-numeric code, or a missing body, lands in the JSONException
                    // branch with a toast.
                    switch (json.getInt("code")) {
                        case 0:
                            final String string = json.getString("body");
                            // An empty body is recognised only by the exact text "[]". It clears
                            // both lists on the UI thread and shows a toast instead of starting
                            // the parser thread.
                            if (string.equals("[]")) {
                                list.clear();
                                showList.clear();
                                adapter.notifyDataSetChanged();
                                showToastMsgLong("没有更多数据");
                            } else {
                                // list is cleared now and again when the groups are published,
                                // while showList keeps the previous rows on screen until then.
                                list.clear();
                                // Parsing and grouping touch only local variables here; the shared
                                // lists and the adapter change only inside runOnUiThread.
                                new Thread(() -> {
                                    Gson gson = new Gson();
                                    ArrayList<DetailedEntity> listtemp = gson.fromJson(string, new TypeToken<List<DetailedEntity>>() {
                                    }.getType());

                                    // 按日期分组，相邻同日期的记录只建一组
                                    ArrayList<GroupEntity> groups = new ArrayList<>();
                                    // date holds the date of the last group started. Example with
                                    // records dated D1, D1, D2: i=0 starts group D1 and the inner
                                    // scan collects records 0 and 1; i=1 matches date and adds
                                    // nothing; i=2 starts group D2 with record 2, giving two
                                    // groups.
                                    String date = "";
                                    for (int i = 0; i < listtemp.size(); i ++) {
                                        try {
                                            if (TextUtils.isEmpty(date) || !date.equals(Util.getTimeData(listtemp.get(i).getCreate_time()))) {
                                                date = Util.getTimeData(listtemp.get(i).getCreate_time());
                                                ArrayList<DetailedEntity> listDetailed = new ArrayList<>();
                                                listDetailed.clear();
                                                // The scan restarts at 0, so each new date costs one
                                                // full pass over the parsed records.
                                                for (int j = 0; j < listtemp.size(); j++) {
                                                    if (date.equals(Util.getTimeData(listtemp.get(j).getCreate_time()))) {
                                                        listDetailed.add(listtemp.get(j));
                                                    }
                                                }
                                                // The second GroupEntity argument is always an empty
                                                // string here.
                                                groups.add(new GroupEntity(date, "", listDetailed));
                                            }
                                        } catch (ParseException e) {
                                            // If getTimeData throws, either for record i or during
                                            // the inner scan, no group is added for this i and
                                            // date keeps whatever value it held at that point.
                                            e.printStackTrace();
                                        }
                                    }
                                    runOnUiThread(() -> {
                                        // Clearing again here makes the published groups replace
                                        // whatever list held; showList then receives the same
                                        // group objects.
                                        list.clear();
                                        list.addAll(groups);
                                        showList.clear();
                                        showList.addAll(list);
                                        adapter.notifyDataSetChanged();
                                    });
                                }).start();
                            }
                            break;
                        default:
                            showList.clear();
                            adapter.notifyDataSetChanged();
                            break;
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            // Only HttpException details are logged. Any other failure, and any cancellation,
            // leave the current rows unchanged.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("LJL", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
