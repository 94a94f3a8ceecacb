/*
 * Lists the user's saved payout accounts, lets the user pick one with a tap or remove one with a
 * long press, and hands the pick back to the caller. getAlipayList fetches the list with a signed
 * GET and fills mDatas, which the adapter shows. It runs from initData and again from every
 * onStart, so coming back from AddAlipayActivity refreshes the list. alipayRemove posts a signed
 * delete, and the dialog it shows reloads the list when its button is pressed. Leaving by the home
 * button or the back key sets result code 200. The result holds the checked account's fields with
 * type 0, or only type 1 when the list is empty.
 */
package com.mellafen.android.ui.personalcenter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.AlipayListAdapter;
import com.mellafen.android.entity.AlipayListEntity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.Util;
import com.noober.menu.FloatMenu;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;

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

/**
 * 支付宝列表
 */
public class AlipayListActivity extends BaseActivity {

    @ViewInject(R.id.rv)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.right_btn)
    private TextView rightBtn;
    private GridLayoutManager gManager;
    private AlipayListAdapter mAdapter;
    private boolean isLoadingMore = false;
    private List<AlipayListEntity> mDatas = new ArrayList<>();
    /**
     * Index into mDatas of the account returned to the caller; it starts at 0, the first entry,
     * and goes back to 0 after a delete.
     */
    private int checkedItem = 0;
    /**
     * Raw screen position of the last ACTION_DOWN, stored by dispatchTouchEvent so the long-press
     * menu opens where the finger went down.
     */
    private Point point = new Point();

    @Override
    protected void initView() {

        init("账户列表",true);
        rightBtn.setText("添加");
        // After AddAlipayActivity finishes, onStart reloads the list, so the new account appears.
        rightBtn.setOnClickListener(view -> openActivity(AddAlipayActivity.class));
    }

    @Override
    protected void initData() {

        gManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(gManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(
                this, DividerItemDecoration.VERTICAL));
        mAdapter = new AlipayListAdapter(AlipayListActivity.this,mDatas);
        mRecyclerView.setAdapter(mAdapter);
        // A tap updates the checked index both here and in the adapter, which keeps the returned
        // account and the highlighted row the same.
        mAdapter.setOnItemClickLitener((view, position) -> {

            checkedItem = position;
            mAdapter.setCheck(position);
        });

        mAdapter.setOnItemLongClickListener((view, position) -> {

            FloatMenu menu = new FloatMenu(AlipayListActivity.this);
            menu.items("删除");
            // Uses the position captured by the long press, not the menu's own pos; the menu has
            // only one item, so any choice deletes that entry.
            menu.setOnItemClickListener((view1, pos) ->
                    alipayRemove(mDatas.get(position).getId()));
            menu.show(point);
        });

        getAlipayList();
    }

    /**
     * 友盟统计
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the list each time the screen becomes visible again, for example when
        // AddAlipayActivity closes.
        getAlipayList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Hides the soft keyboard before the screen closes.
            Util.hideInput(this);
            Intent intent = new Intent();
            // For example, with three accounts and the second one tapped, checkedItem is 1 and
            // that entry's account, owner and id go back with type 0; with no accounts only type 1
            // is set.
            if (mDatas.size() > 0) {
                intent.putExtra("type",0);
                intent.putExtra("account",mDatas.get(checkedItem).getAccount());
                intent.putExtra("owner",mDatas.get(checkedItem).getOwner());
                intent.putExtra("id",mDatas.get(checkedItem).getId());
            } else {
                intent.putExtra("type",1);
            }
            // Both cases use result code 200; the caller tells them apart by the type extra.
            setResult(200,intent);
            finish();
        }
        // Returns true for every menu item, not only home.
        return true;
    }

    /**
     *
     * @describe 支付宝列表
     */
    private void getAlipayList() {

        Map<String, String> signMap = new LinkedHashMap<>();
        signMap.put("operate","alipaylist");
        // The signature for the list request covers only the operate pair.
        String sign = Util.encryptionString(signMap);
        String userToken = AppSPUtils.getUserToken(this);
        RequestParams params = new RequestParams("https://api.app-server.example/1.0/index.php");
        params.addHeader("Authorization", getHenderFile(sign, userToken, 0));
        params.addBodyParameter("operate","alipaylist");

        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i(result);
                JSONObject obj;
                try {
                    obj = new JSONObject(result);

                    if (obj.getInt("code")==0) {

                        String respBody = obj.getString("body");
                        // mDatas is cleared only when the code is 0; any other code leaves the old
                        // list in place and shows no message.
                        mDatas.clear();
                        Gson gson = new Gson();
                        // An exact "[]" body means no accounts: the list stays empty and the toast
                        // is shown.
                        if(respBody.equals("[]"))
                        {
                            showToastMsgLong("您还没有添加支付宝账户");
                        }
                        else
                        {
                            List<AlipayListEntity> beans2 =gson.fromJson(respBody,
                                    new TypeToken<List<AlipayListEntity>>() {
                                    }.getType());
                            mDatas.addAll(beans2);
                            isLoadingMore = mDatas.size() % 10 != 0;
                        }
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
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

                // The adapter is redrawn in onFinished, after success or error alike, so the view
                // catches up with mDatas in every outcome.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     *
     * @describe 删除
     */
    private void alipayRemove(String finance_id) {

        Map<String, String> signMap = new LinkedHashMap<>();
        signMap.put("operate","alipayremove");
        signMap.put("finance_id", finance_id);
        String sign = Util.encryptionString(signMap);
        String userToken = AppSPUtils.getUserToken(this);
        RequestParams params = new RequestParams("https://api.app-server.example/1.0/index.php");
        params.addHeader("Authorization", getHenderFile(sign, userToken, 0));
        params.addBodyParameter("operate","alipayremove");
        params.addBodyParameter("finance_id", finance_id);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i(result);
                JSONObject obj;
                try {
                    obj = new JSONObject(result);

                    if (obj.getInt("code")==0) {
                        dialogShow("删除成功");
                        // Moves the selection back to index 0 of the list that is about to reload,
                        // not a position that may no longer exist.
                        checkedItem = 0;
                        mAdapter.setCheck(checkedItem);
                    } else {
                        dialogShow("删除失败");
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialogShow("删除失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void dialogShow(String title) {

        // The dialog cannot be closed by the back key or an outside touch, so its button, which
        // reloads the list, is the only way out.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(title)
                .setPositiveButton("知道了", (dialog1, which) -> {
                    getAlipayList();
                    dialog1.dismiss();

                })
                .create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // getButton is called after show(), because the dialog's buttons exist only once it is
        // shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected int getContentViewId() {
        // Reuses the activity_black_list layout for its rv and right_btn views.
        return R.layout.activity_black_list;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction()==MotionEvent.ACTION_DOWN){
            // Records the position only on ACTION_DOWN; every event is still passed on unchanged.
            point.x =  (int) ev.getRawX();
            point.y = (int) ev.getRawY();

        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key gives the same result as the home button; other keys get the default
        // handling.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent();
            if (mDatas.size() > 0) {
                intent.putExtra("type",0);
                intent.putExtra("account",mDatas.get(checkedItem).getAccount());
                intent.putExtra("owner",mDatas.get(checkedItem).getOwner());
                intent.putExtra("id",mDatas.get(checkedItem).getId());
            } else {
                intent.putExtra("type",1);
            }
            setResult(200,intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
