/*
 * Shows a user's account history in four tabs (tags 1 to 4, labelled income, expense, recharge and
 * withdrawal) in one RecyclerView, as rows grouped by day. initData builds the lists, tabs and
 * adapter, then fires three independent server requests whose JSON bodies Gson parses into
 * DetailedEntity lists. The income/expense reply is grouped into GroupEntity days and then split
 * by each entry's expend flag into two lists. The recharge and withdrawal replies each fill their
 * own list. Every path that changes data ends in setData, which copies the list chosen by mStatus
 * into showList, the list the adapter was built with.
 */
package com.mellafen.android.ui.personalcenter;

import android.annotation.SuppressLint;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.AccountDetailsAdapter;
import com.mellafen.android.entity.AccountSectionEntity;
import com.mellafen.android.entity.DetailedEntity;
import com.mellafen.android.entity.GroupEntity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AccountDetailsActivity extends BaseActivity {

    /**
     * Passed to the adapter in initData and never reassigned, only cleared and refilled in place
     * by setData, so it always holds the current tab's rows.
     */
    private ArrayList<AccountSectionEntity> showList;
    /**
     * Flattened rows per tab: each day contributes one header entity followed by one entity per
     * entry. rechargeList and cashList are filled by setShowSectionData, the other two by
     * setIncomeExpandList.
     */
    private ArrayList<AccountSectionEntity> rechargeList, cashList, incomeSectionList, expendSectionList;
    /**
     * Day groups: incomeExpendList holds the per-day groups from the income/expense reply, which
     * setIncomeExpandList splits into incomeList and expendList.
     */
    private ArrayList<GroupEntity> incomeList, expendList, incomeExpendList;

    /**
     * Tag of the selected tab, 1 to 4. The listener is attached only after the tabs are added, so
     * the initial selection never reaches it, and this default of 1 makes setData show the first
     * tab's rows until a tab is clicked.
     */
    private int mStatus = 1;

    private AccountDetailsAdapter adapter;

    @ViewInject(R.id.llEmpty)
    private LinearLayout llEmpty;
    @ViewInject(R.id.rv)
    private RecyclerView rv;
    @ViewInject(R.id.tabLayout)
    private TabLayout tabLayout;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_account_details;
    }

    @Override
    protected void initView() {
        init("明细", true);
    }

    @Override
    protected void initData() {
        incomeList = new ArrayList<>();
        expendList = new ArrayList<>();
        rechargeList = new ArrayList<>();
        cashList = new ArrayList<>();
        showList = new ArrayList<>();
        incomeExpendList = new ArrayList<>();
        incomeSectionList = new ArrayList<>();
        expendSectionList = new ArrayList<>();
        setTabLayout();
        rv.setLayoutManager(new LinearLayoutManager(this));//创建布局管理
        // The adapter keeps showList and the item/header layouts; rows reach the screen only
        // through setData refilling showList and notifying.
        adapter = new AccountDetailsAdapter(R.layout.detailed_item, R.layout.group_head, showList);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        // The three requests complete in any order. Each refreshes only via setData, which shows
        // whatever list the current tab selects, so a late reply for another tab does not disturb
        // the visible one.
        getIncomeExpandData();
        getRechargeData();
        getWithdrawData();
    }

    @Override
    protected void initListener() {

    }

    private void setTabLayout() {
        tabLayout.addTab(tabLayout.newTab().setText("收入").setTag(1));
        tabLayout.addTab(tabLayout.newTab().setText("支出").setTag(2));
        tabLayout.addTab(tabLayout.newTab().setText("充值").setTag(3));
        tabLayout.addTab(tabLayout.newTab().setText("提现").setTag(4));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {//Tab选中事件
                // Tags set in setTabLayout are Integers 1 to 4, so the cast holds. setType runs
                // before setData so the adapter knows the new type when the refreshed rows bind.
                mStatus = (Integer) tab.getTag();
                adapter.setType(mStatus);
                setData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setIncomeExpandList() {
        incomeList.clear();
        expendList.clear();
        for (int i = 0; i < incomeExpendList.size(); i++) {
            ArrayList<DetailedEntity> childrenList = incomeExpendList.get(i).getChildren();
            ArrayList<DetailedEntity> incomes = new ArrayList<>();
            ArrayList<DetailedEntity> expends = new ArrayList<>();
            incomes.clear();
            expends.clear();
            if (childrenList != null) {
                for (int j = 0; j < childrenList.size(); j++) {
                    String expend = childrenList.get(j).getExpend();
                    // Entries whose expend flag is neither "0" nor "1", including null, go into
                    // neither list.
                    if ("0".equals(expend)) {//收入
                        incomes.add(childrenList.get(j));
                    }
                    else if ("1".equals(expend)) {//支出
                        expends.add(childrenList.get(j));
                    }
                }
            }
            // A day gets a group in a list only if it has entries for it, so no empty header is
            // shown. Example: a day with flags "0","1","0" yields an income group of two and an
            // expense group of one, both under that day's header.
            if (incomes.size() > 0) {
                incomeList.add(new GroupEntity(incomeExpendList.get(i).getHeader(), "", incomes));
            }
            if (expends.size() > 0) {
                expendList.add(new GroupEntity(incomeExpendList.get(i).getHeader(), "", expends));
            }
        }
        // Flatten each group into a header row (the true flag) followed by one row per entry; rows
        // are appended to incomeSectionList and expendSectionList.
        for (int i = 0; i < incomeList.size(); i++) {
            String header = incomeList.get(i).getHeader();
            ArrayList<DetailedEntity> children = incomeList.get(i).getChildren();
            final AccountSectionEntity accountSectionEntity = new AccountSectionEntity(true, header);
            incomeSectionList.add(accountSectionEntity);
            if (children != null)
                for (int j = 0; j < children.size(); j++) {
                    final AccountSectionEntity accountSectionEntity2 = new AccountSectionEntity(children.get(j));
                    incomeSectionList.add(accountSectionEntity2);
                }
        }
        for (int i = 0; i < expendList.size(); i++) {
            String header = expendList.get(i).getHeader();
            ArrayList<DetailedEntity> children = expendList.get(i).getChildren();
            final AccountSectionEntity accountSectionEntity = new AccountSectionEntity(true, header);
            expendSectionList.add(accountSectionEntity);
            if (children != null)
                for (int j = 0; j < children.size(); j++) {
                    final AccountSectionEntity accountSectionEntity2 = new AccountSectionEntity(children.get(j));
                    expendSectionList.add(accountSectionEntity2);
                }
        }
        // Refreshes whichever tab is visible, since setData just re-copies the selected list.
        setData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start/end and resume/pause are paired across onResume and onPause so Umeng times
        // this screen under the class's simple name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);       //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    private void getIncomeExpandData() {
        // LinkedHashMap keeps the order in which parameters are put before Util.encryptionString
        // signs them; the map mirrors the body parameters sent below.
        Map<String, String> param = new LinkedHashMap<>();
        param.put("operate", "usertransaction");
        RequestParams requestParams = new RequestParams("https://api.host.example/1.0/index.php");
        requestParams.addHeader("Authorization", getHenderFile(Util.encryptionString(param),AppSPUtils.getUserToken(this),0));
        requestParams.addBodyParameter("operate", "usertransaction");
        // Sent as a GET, while the recharge and withdrawal lists are POSTed.
        x.http().get(requestParams, new Callback.CommonCallback<String>() {

            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String s) {
                LogUtils.i("收入和支出:" + s);
                try {
                    JSONObject respMsg = new JSONObject(s);
                    int code = respMsg.getInt("code");
                    if (code == 0) {
                        String body = respMsg.getString("body");
                        ArrayList<DetailedEntity> list = new Gson().fromJson(body, new TypeToken<List<DetailedEntity>>(){}.getType());
                        // A null or empty list leaves incomeExpendList as it was.
                        if (list != null &&  list.size() > 0) {
                            incomeExpendList.clear();
                            LogUtils.i("收入支出：" + list.size());
                            String lastDay = "";
                            for (int i = 0; i < list.size(); i++) {
                                try {
                                    // Only the last day that started a group is compared, so
                                    // following entries of that day are skipped. Each new day then
                                    // scans the whole list and collects every entry of that day,
                                    // not just the adjacent run.
                                    if (!TextUtils.isEmpty(lastDay) && lastDay.equals(Util.getTimeData(list.get(i).getCreate_time()))) {
                                        continue;
                                    }
                                    lastDay = Util.getTimeData(list.get(i).getCreate_time());
                                    ArrayList<DetailedEntity> childrenList = new ArrayList<>();
                                    childrenList.clear();
                                    for (int j = 0; j < list.size(); j++) {
                                        try {
                                            // Entries with money zero or below are left out of the
                                            // group. If money cannot be parsed, the exception is
                                            // only printed and the entry is still matched by day.
                                            if (Double.parseDouble(list.get(j).getMoney()) <= 0) {
                                                continue;
                                            }
                                        }
                                        catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (lastDay.equals(Util.getTimeData(list.get(j).getCreate_time()))) {
                                            childrenList.add(list.get(j));
                                        }
                                    }
                                    // A day whose entries all have money at or below zero still
                                    // gets a group with no children. setIncomeExpandList then adds
                                    // it to neither list.
                                    incomeExpendList.add(new GroupEntity(lastDay, "", childrenList));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // Non-zero codes are turned into a message by ErrorCodeHandle and shown as
                        // a short toast.
                        showToastMsgShort(ErrorCodeHandle.getInstance().init(code));
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // onFinished follows success, error or cancel alike, so the split and refresh run
                // even after a failed request, using whatever incomeExpendList still holds.
                setIncomeExpandList();
            }
        });
    }

    /**=====================充值记录===============================**/
    private void setShowSectionData(ArrayList<DetailedEntity> list, int type) {
        // Same day grouping as the income/expense reply but without the money filter. Example:
        // items on days A, A, B give groups A(2) and B(1), flattened to header A, a1, a2, header
        // B, b1.
        ArrayList<GroupEntity> groupList = new ArrayList<>();
        String lastDay = "";
        for (int i = 0; i < list.size(); i++) {
            try {
                // A new group starts for the first item and for each item whose day differs from
                // the last group started; later items of that day are then gathered by the inner
                // scan over the whole list.
                if (TextUtils.isEmpty(lastDay) || !lastDay.equals(Util.getTimeData(list.get(i).getCreate_time()))) {
                    lastDay = Util.getTimeData(list.get(i).getCreate_time());
                    ArrayList<DetailedEntity> childrenList = new ArrayList<>();
                    childrenList.clear();
                    for (int j = 0; j < list.size(); j++) {
                        if (lastDay.equals(Util.getTimeData(list.get(j).getCreate_time()))) {
                            childrenList.add(list.get(j));
                        }
                    }
                    groupList.add(new GroupEntity(lastDay, "", childrenList));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < groupList.size(); i++) {
            ArrayList<DetailedEntity> children = groupList.get(i).getChildren();
            String header = groupList.get(i).getHeader();
            final AccountSectionEntity accountSectionEntity = new AccountSectionEntity(true, header);
            // Type 3 appends to rechargeList and 4 to cashList. Any other value builds groups but
            // stores nothing. Both callers clear their list first, so rows land on an empty list.
            if (type == 3) {
                rechargeList.add(accountSectionEntity);
            }
            else if(type == 4) {
                cashList.add(accountSectionEntity);
            }
            if (children != null)
                for (int j = 0; j < children.size(); j++) {
                    final AccountSectionEntity accountSectionEntity2 = new AccountSectionEntity(children.get(j));
                    if (type == 3) {
                        rechargeList.add(accountSectionEntity2);
                    }
                    else if (type == 4) {
                        cashList.add(accountSectionEntity2);
                    }
                }
        }
    }

    private void getRechargeData() {
        Map<String, String> param = new LinkedHashMap<>();
        RequestParams requestParams = new RequestParams("https://api.host.example/1.0/index.php");
        // The signed map and the body both carry operate=rechargelist.
        param.put("operate", "rechargelist");
        requestParams.addHeader("Authorization", getHenderFile(Util.encryptionString(param), AppSPUtils.getUserToken(this), 0));
        requestParams.addBodyParameter("operate", "rechargelist");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String s) {
                LogUtils.i("充值:" + s);
                try {
                    JSONObject respMsg = new JSONObject(s);
                    int code = respMsg.getInt("code");
                    String body;
                    ArrayList<DetailedEntity> list;
                    if (code == 0) {
                        body = respMsg.getString("body");
                        list = new Gson().fromJson(body, new TypeToken<List<DetailedEntity>>(){}.getType());
                        // rechargeList is cleared only when the reply has entries, so an empty
                        // reply keeps earlier rows.
                        if (list != null &&  list.size() > 0) {
                            rechargeList.clear();
                            LogUtils.i("充值：" + list.size());
                            setShowSectionData(list, 3);
                            setData();
                        }
                    } else {
                        showToastMsgShort(ErrorCodeHandle.getInstance().init(code));
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            // Unlike the income/expense request, nothing refreshes here, so an error or cancel
            // leaves the recharge tab as it was.
            @Override
            public void onFinished() {

            }
        });
    }

    /**==========================提现记录======================**/
    private void getWithdrawData() {
        Map<String, String> param = new LinkedHashMap<>();
        RequestParams requestParams = new RequestParams("https://api.host.example/1.0/index.php");
        param.put("operate", "userwithdrawlist");
        // status "0" is both signed into the header and sent in the body. The header is built only
        // after the map is complete, so both values are included.
        param.put("status", "0");
        requestParams.addBodyParameter("operate", "userwithdrawlist");
        requestParams.addBodyParameter("status", "0");
        requestParams.addHeader("Authorization", getHenderFile(Util.encryptionString(param), AppSPUtils.getUserToken(this), 0));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String s) {
                LogUtils.i("提现:" + s);
                try {
                    JSONObject respMsg = new JSONObject(s);
                    int code = respMsg.getInt("code");
                    String body;
                    ArrayList<DetailedEntity> list;
                    // Non-zero codes are ignored here, with no toast as in the other two requests.
                    if (code == 0) {
                        body = respMsg.getString("body");
                        list = new Gson().fromJson(body, new TypeToken<List<DetailedEntity>>(){}.getType());
                        if (list != null &&  list.size() > 0) {
                            // Cleared only when entries arrive, so an empty reply keeps earlier
                            // withdrawal rows.
                            cashList.clear();
                            LogUtils.i("提现：" + list.size());
                            setShowSectionData(list, 4);
                            setData();
                        }
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void setData() {
        // Any mStatus outside 1 to 4 leaves showList as it was.
        switch (mStatus) {
            case 1:
                showList.clear();
                showList.addAll(incomeSectionList);
                break;
            case 2:
                showList.clear();
                showList.addAll(expendSectionList);
                break;
            case 3:
                showList.clear();
                showList.addAll(rechargeList);
                break;
            case 4:
                showList.clear();
                showList.addAll(cashList);
                break;
        }
        // The empty view follows the copied list, so a tab whose request has not returned shows it
        // until data arrives.
        if (showList.size() == 0) {
            llEmpty.setVisibility(View.VISIBLE);
        } else {
            llEmpty.setVisibility(View.GONE);
        }
        // A full notify, because the whole backing list was replaced in place.
        adapter.notifyDataSetChanged();
    }
}
