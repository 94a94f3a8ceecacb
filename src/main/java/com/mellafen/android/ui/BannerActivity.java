/*
 * Shows a single-column list of banners fetched from the server and sends a tap to a screen chosen
 * by the banner's type and url. initView starts the basebanner request, and initData wires the
 * RecyclerView and adapter to the shared bannerList. The response replaces that list's contents in
 * place and notifies the adapter. Type 1 opens a video, type 3 opens a web page, and type 2 treats
 * the url as a command: one command fetches appointment categories through loadData, the other
 * branches on Util.USERTYPE. Both commands need a network and a stored user token; without a token
 * the user is sent to the login screen.
 */
package com.mellafen.android.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.BannerAdapter;
import com.mellafen.android.app.App;
import com.mellafen.android.entity.AboutHairMain;
import com.mellafen.android.entity.BannerEntity;
import com.mellafen.android.ui.abouthair.ShowVideoActivity;
import com.mellafen.android.ui.abouthair.VideoCallDetailsActivity;
import com.mellafen.android.ui.applyservice.VideoIntroductionActivity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.order.ServiceOrderListActivity;
import com.mellafen.android.ui.personalcenter.ShowWebpageAcitivty;
import com.mellafen.android.util.Util;

import java.lang.reflect.Type;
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
 * 广告页
 */
public class BannerActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.recycleview)
    private RecyclerView mRecyclerView;

    private BannerAdapter mAdapter;
    /**
     * The adapter gets this list by reference. basebanner clears and refills this same list rather
     * than replacing it, which keeps the adapter's view of the data current.
     */
    List<BannerEntity> bannerList = new ArrayList<>();

    @Override
    protected void initView() {
        // 设置沉浸式状态栏
        mImmersionBar.statusBarDarkFont(false).init();

        // The response handler of this request calls mAdapter, which initData creates.
        basebanner();
    }

    @Override
    protected void initData() {

        // A span count of 1 lays the banners out as a single vertical column.
        GridLayoutManager manager = new GridLayoutManager(this, 1);

        mRecyclerView.setLayoutManager(manager);

        mAdapter = new BannerAdapter(bannerList, this);

        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickLitener((view, position, type) -> {
            // Only proceeds when Util.isClickAllowed() returns true, so clicks it rejects are dropped
            // silently.
            if (Util.isClickAllowed()) {
                // The type is compared as a string: "1" is a video, "2" is an in-app command named
                // by the url, and "3" is a web link. Any other type does nothing.
                if (bannerList.get(position).getType().equals("1")) {
                    Intent intent = new Intent(BannerActivity.this, ShowVideoActivity.class);
                    intent.putExtra("url", bannerList.get(position).getUrl());
                    intent.putExtra("type", "9");
                    startActivity(intent);
                } else if (bannerList.get(position).getType().equals("2")) {
                    if (bannerList.get(position).getUrl().equals("video_create_touser")) {
                        if (!Util.isNetworkAvailable(BannerActivity.this)) {
                            showToastMsgLong("请检查网络");
                            return;
                        }

                        // 未登录
                        if (TextUtils.isEmpty(App.sharedPreferences.getString("userToken", ""))) {
                            Intent intent = new Intent(BannerActivity.this, LoginActivity0.class);
                            startActivity(intent);
                        } else {
                            loadData();
                        }
                    } else if (bannerList.get(position).getUrl().equals("apply_server_toserver")) {
                        if (!Util.isNetworkAvailable(BannerActivity.this)) {
                            showToastMsgLong("请检查网络");
                            return;
                        }

                        // 未登录
                        if (TextUtils.isEmpty(App.sharedPreferences.getString("userToken", ""))) {
                            openActivity(LoginActivity0.class);
                        } else {
                            // USERTYPE picks the next step. "0" opens the introduction video with
                            // request code 1500, and "2" opens the service order list with request
                            // code 200. "1", "3" and "4" each show a dialog, and any other value
                            // does nothing.
                            switch (Util.USERTYPE) {
                                case "0":
                                    Intent videoIntent = new Intent(BannerActivity.this, VideoIntroductionActivity.class);
                                    openReenterActivityByIntent(videoIntent, 1500);
                                    break;
                                case "1":
                                    dialogShow("您的申请已在审核列表中，请耐心等待审核");
                                    break;
                                case "2":
                                    openReenterActivity(ServiceOrderListActivity.class, 200);
                                    break;
                                case "3":
                                    dialogShow("服务者账号存在异常，请联系客服");
                                    break;
                                case "4":
                                    dialogShow("系统操作失败");
                                    break;
                            }
                        }
                    }
                } else if (bannerList.get(position).getType().equals("3")) {
                    // 链接
                    Intent intent = new Intent(BannerActivity.this, ShowWebpageAcitivty.class);
                    intent.putExtra("url", bannerList.get(position).getUrl());
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Builds a titled alert with a single dismiss button.
     */
    public void dialogShow(String str) {
        AlertDialog alertDialog = new AlertDialog.Builder(BannerActivity.this)
                .setTitle("提示")
                .setMessage(str)
                .setPositiveButton("知道了", (dialog, which) -> {
                    dialog.dismiss();
                }).create();
        alertDialog.show();
        // The button colour is set only after show(), because AlertDialog.getButton returns the
        // button only once the dialog has been shown.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
    }

    @Override
    protected void initListener() {
        findView(R.id.main_menu_btn).setOnClickListener(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_banner;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The menu button closes the screen; the overridden finish() also plays the close
            // animation.
            case R.id.main_menu_btn:
                finish();
                break;
        }
    }

    private void basebanner() {

        Map<String, String> showParameterList = new LinkedHashMap<>();
        showParameterList.put("operate", "basebanner");
        RequestParams params = new RequestParams(Util.URL);
        // The header is built from Util.encryptionString of the same parameters that are sent in
        // the body, together with the stored token, or "" when there is none.
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(showParameterList), App.sharedPreferences.getString("userToken", ""), 0));

        params.addBodyParameter("operate", "basebanner");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("LJL", "banner==>" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 0) {
                        // Clearing before addAll makes a repeated request replace the banners
                        // instead of appending duplicates.
                        bannerList.clear();
                        Type tye = new TypeToken<List<BannerEntity>>() {
                        }.getType();
                        List<BannerEntity> list = new Gson().fromJson(json.getString("body"), tye);
                        bannerList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    } else if (json.getInt("code") == 110) {
                        showToastMsgLong("此帐户在其他设备上登录");
                        // 清除登录信息
                        cleanInformation();
                        finish();
                    } else if (json.getInt("code") == 109) {
                        showToastMsgLong("无效的token");
                        // 清除登录信息
                        cleanInformation();
                        finish();
                    }
                } catch (JSONException e) {

                }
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
     * 获取预约类型，并打开第一个类型的视频通话详情页
     */
    private void loadData() {
        Map<String, String> showParameterList = new LinkedHashMap<>();
        showParameterList.put("operate", "appointmenttype");

        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(showParameterList), App.sharedPreferences.getString("userToken", ""), 0));

        params.addParameter("operate", "appointmenttype");

        showProgressBar("加载中...");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("LJL", result);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 0) {
                        String body = json.getString("body");
                        Gson gson = new Gson();
                        // A body of "[]" means there are no categories, so nothing is opened.
                        // Otherwise only the first category's id and name are passed on.
                        if (!body.equals("[]")) {
                            Type type = new TypeToken<List<AboutHairMain>>() {
                            }.getType();
                            List<AboutHairMain> list = gson.fromJson(body, type);

                            Intent intent = new Intent(BannerActivity.this, VideoCallDetailsActivity.class);
                            // The type and isLook extras are fixed at "1", while typeid and desc
                            // come from the first category in the list.
                            intent.putExtra("type", "1");
                            intent.putExtra("isLook", "1");
                            intent.putExtra("typeid", list.get(0).getCate_id());
                            intent.putExtra("desc", list.get(0).getCate_name());
                            Log.i("LJL", list.get(0).getCate_comment() + "<=====");
                            startActivity(intent);
                        }
                    } else {
                        // On a non-zero code the server's own msg text is shown, rather than a
                        // message from ErrorCodeHandle.
                        showToastMsgLong(json.getString("msg"));
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                } else { // 其他错误
                    Log.i("LJL", "其他错误");
                }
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
    public void finish() {
        super.finish();
        // Swaps the default exit animation for activity_close with no enter animation. It is
        // called right after super.finish() so that it applies to this closing.
        overridePendingTransition(0, R.anim.activity_close);
    }
}
