/*
 * Shows the user's transaction records grouped by date, with a filter sheet that switches between
 * all records, spending and income. initData binds the RecyclerView to showList, then starts the
 * transaction request and a notice-status request. The transaction response is parsed and grouped
 * on a worker thread, and the result is added to list and showList back on the UI thread. The
 * filter rebuilds showList from list in place, so list keeps the full grouped data and showList
 * holds only what is displayed. Every change to showList is followed by notifyDataSetChanged so
 * the adapter redraws.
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
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.NoFooterIncomeAdapter;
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

// 收入支出明细
public class IncomeActivity extends BaseActivity {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Built once in initData over showList and kept for the activity's life; later code only
     * refills that list and notifies the adapter.
     */
    private NoFooterIncomeAdapter adapter;
    @ViewInject(R.id.right_btn)
    private Button rightBtn;
    /**
     * Full grouped data from the last successful response. The filters read from it but never
     * modify it, so choosing "全部" restores everything.
     */
    private ArrayList<GroupEntity> list = new ArrayList();
    /**
     * The exact list instance handed to the adapter. It is cleared and refilled rather than
     * replaced, so the adapter keeps seeing the current contents.
     */
    private ArrayList<GroupEntity> showList = new ArrayList();
    /**
     * Stays 1 in this class, so every non-empty response clears list before new groups are added.
     */
    private int mPage = 1;
    /**
     * The filter dialog returns an index into this array, and the switch below matches on the same
     * strings, so labels and cases must change together.
     */
    private String[] alterOthers = new String[]{"全部", "支出", "收入"};

    @Override
    protected int getContentViewId() {
        return R.layout.activity_recharge;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name passed here must match the one in onPageEnd so the analytics SDK can pair
        // the two calls.
        MobclickAgent.onPageStart("收入支出明细");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("收入支出明细");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        init("明细", true);
        rightBtn.setText("筛选");
        Util.isExpenditure = false;
    }

    @Override
    protected void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter receives the showList reference itself, which is why the in-place updates
        // elsewhere show up after notifyDataSetChanged.
        adapter = new NoFooterIncomeAdapter(this, showList);
        // Header and child click listeners are set but do nothing.
        adapter.setOnHeaderClickListener(new GroupedRecyclerViewAdapter.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition) {
            }
        });
        //设置子项点击事件监听器。
        adapter.setOnChildClickListener((adapter, holder, groupPosition, childPosition) -> {
        });
        recyclerView.setAdapter(adapter);
        // The two requests run independently, so their callbacks can arrive in either order.
        getData();
        setwaiternotice();
    }

    /**
     * 设置通知状态
     */
    private void setwaiternotice() {
        // The map repeats the body parameters and is used only to build the Authorization header
        // through Util.encryptionString and getHenderFile. The same pairs are added as body
        // parameters below, so both places must be edited together.
        Map<String, String> paramsMap = new LinkedHashMap<String, String>();
        paramsMap.put("operate", "setwaiternotice");
        paramsMap.put("notice", "2");
        RequestParams params = new RequestParams(Util.URL);
        // If no userToken is stored, an empty string is passed as the token.
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(paramsMap), App.sharedPreferences.getString("userToken", ""), 0));
        params.addBodyParameter("operate", "setwaiternotice");
        params.addBodyParameter("notice", "2");
        // The response is only logged; nothing in the screen depends on it.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("LJL", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only HttpException details are logged; other failures, such as a lost
                // connection, end here with no output.
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("LJL", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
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
    protected void initListener() {
        rightBtn.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Negative positions are not used to index alterOthers; only 0 to 2 reach the
                // switch.
                new AlertView("请选择筛选条件", null, "取消", new String[]{}, alterOthers, IncomeActivity.this, AlertView.Style.ActionSheet, (o, position) -> {
                    if (position > -1) {
                        switch (alterOthers[position]) {
                            case "全部":
                                showList.clear();
                                showList.addAll(list);
                                adapter.notifyDataSetChanged();
                                break;
                            case "支出":
                                showList.clear();
                                // Each date group is rebuilt with only positive-amount entries
                                // whose expend flag is "1". For a group holding ("5", "1"), ("0",
                                // "1") and ("3", "0"), only the first entry is kept. A group with
                                // no matches is still added with an empty child list.
                                for (int i = 0; i < list.size(); i++) {
                                    ArrayList<DetailedEntity> child = new ArrayList<>();
                                    for (int j = 0; j < list.get(i).getChildren().size(); j++) {
                                        try {
                                            // If the amount does not parse, the exception is
                                            // printed and the entry still goes on to the expend
                                            // check.
                                            if (Double.parseDouble(list.get(i).getChildren().get(j).getMoney()) <= 0) {
                                                continue;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (list.get(i).getChildren().get(j).getExpend().equals("1")) {
                                            child.add(list.get(i).getChildren().get(j));
                                        }
                                    }
                                    // The date header is reused and the second field is set to an
                                    // empty string, as in getData.
                                    showList.add(new GroupEntity(list.get(i).getHeader(), "", child));
                                }
                                adapter.notifyDataSetChanged();
                                break;
                            case "收入":
                                showList.clear();
                                // Same pass as the spending case, but it keeps entries whose
                                // expend flag is "0".
                                for (int i = 0; i < list.size(); i++) {
                                    ArrayList<DetailedEntity> child = new ArrayList<>();
                                    for (int j = 0; j < list.get(i).getChildren().size(); j++) {
                                        try {
                                            if (Double.parseDouble(list.get(i).getChildren().get(j).getMoney()) <= 0) {
                                                continue;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (list.get(i).getChildren().get(j).getExpend().equals("0")) {
                                            child.add(list.get(i).getChildren().get(j));
                                        }
                                    }
                                    showList.add(new GroupEntity(list.get(i).getHeader(), "", child));
                                }
                                adapter.notifyDataSetChanged();
                                break;
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * 获取数据
     */
    private void getData() {
        Map<String, String> paramsMap = new LinkedHashMap<String, String>();
        paramsMap.put("operate", "usertransaction");
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(paramsMap), App.sharedPreferences.getString("userToken", ""), 0));
        params.addBodyParameter("operate", "usertransaction");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("LJL", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code 0 is processed. Any other code leaves the lists unchanged apart
                    // from the notify in onFinished.
                    if (jsonObject.getInt("code") == 0) {
                        final String body = jsonObject.getString("body");
                        // A literal "[]" body clears list only. showList is repopulated from list
                        // the next time a filter is chosen.
                        if (body.equals("[]")) {
                            list.clear();
                            showToastMsgLong("没有更多数据");
                        } else {
                            if (mPage == 1) {
                                list.clear();
                            }
                            // Gson parsing and grouping run off the main thread; list, showList
                            // and the adapter are touched only inside runOnUiThread.
                            new Thread(() -> {
                                Gson gson = new Gson();
                                ArrayList<GroupEntity> groups = new ArrayList<>();
                                ArrayList<DetailedEntity> detailedEntityList = gson.fromJson(body, new TypeToken<List<DetailedEntity>>() {
                                }.getType());
                                // title holds the date of the most recently created group. An
                                // entry is skipped when its date equals that title, so dates A, A,
                                // B give two groups: A, holding both A entries, and B.
                                String title = "";
                                // 按日期分组，每个日期只生成一组
                                for (int i = 0; i < detailedEntityList.size(); i++) {
                                    try {
                                        if (!TextUtils.isEmpty(title) && title.equals(Util.getTimeData(detailedEntityList.get(i).getCreate_time()))) {
                                            continue;
                                        }
                                        title = Util.getTimeData(detailedEntityList.get(i).getCreate_time());
                                        ArrayList<DetailedEntity> children = new ArrayList<>();
                                        // Each new date scans the whole response, collecting every
                                        // positive-amount entry with that date, so the cost grows
                                        // with the square of the entry count. For example, "10" on
                                        // that date is added, while "0" or "-3" is skipped. An
                                        // amount that fails to parse is still added if its date
                                        // matches.
                                        for (int j = 0; j < detailedEntityList.size(); j++) {
                                            try {
                                                if (Double.parseDouble(detailedEntityList.get(j).getMoney()) <= 0) {
                                                    continue;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (title.equals(Util.getTimeData(detailedEntityList.get(j).getCreate_time()))) {
                                                children.add(detailedEntityList.get(j));
                                            }
                                        }
                                        groups.add(new GroupEntity(title, "", children));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Both lists are appended on the UI thread, which is the thread
                                // the adapter reads them from.
                                runOnUiThread(() -> {
                                    list.addAll(groups);
                                    showList.addAll(list);
                                    adapter.notifyDataSetChanged();
                                });
                            }).start();
                        }
                    }
                } catch (JSONException e) {
                    // Covers a malformed response and a missing code or body field.
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("LJL", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // This can run before the worker thread finishes, so the grouped rows appear
                // through the separate notify in the runOnUiThread block.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
