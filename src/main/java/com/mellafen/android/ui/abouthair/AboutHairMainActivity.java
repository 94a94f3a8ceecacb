/*
 * Shows a two-column grid of appointment categories loaded from the server, with pull-to-refresh
 * and a reload when the user scrolls near the end. Every onResume calls loadDatas, which posts a
 * signed request and refills the shared mDatas list in place; its onFinished callback then
 * refreshes the adapter and hides the progress indicators. onStart asks for location permission
 * and, once granted, starts a one-shot location whose result is written into Util's static fields.
 * Item clicks are routed by the item's is_online flag and by activityType, and results coming back
 * with request code 2 forward the user to BeingNotifiedActivity.
 */
package com.mellafen.android.ui.abouthair;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.AboutHairMainAdapter;
import com.mellafen.android.entity.AboutHairMain;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.LocationListener;
import com.mellafen.android.util.TrajectoryLocation;
import com.mellafen.android.util.Util;
import com.tbruyelle.rxpermissions2.RxPermissions;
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

@SuppressLint("Registered")
public class AboutHairMainActivity extends BaseActivity {


    @ViewInject(R.id.recyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private GridLayoutManager gManager;
    /**
     * The adapter holds this same list, so loadDatas clears and refills it instead of replacing
     * the reference.
     */
    private List<AboutHairMain> mDatas = new ArrayList<>();
    private AboutHairMainAdapter mAdapter;
    /**
     * Blocks scroll-triggered loads: it is set true before such a load, and after a successful
     * load it is true when the body was empty or the item count is not a multiple of 10.
     */
    private boolean isLoadingMore = false;
    private TrajectoryLocation mTrajectoryLocation;
    /**
     * Read from the "startType" extra. A value of 3 drops the first item and the full-width
     * header, 1 and 3 open TypeDetailsActivity, and any other value returns the clicked item to
     * the caller.
     */
    private int activityType = 1;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_about_hair_main;
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("品类选择");
        MobclickAgent.onPause(AboutHairMainActivity.this);

    }


    @Override
    protected void initView() {

        init("你想约TA做什么", true);
        // initData passes this value to the adapter and the span lookup, so it has to be set
        // before initData runs.
        activityType = getIntent().getIntExtra("startType", 1);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads on every resume, including each return from a detail screen.
        loadDatas();

        MobclickAgent.onPageStart("品类选择");
        MobclickAgent.onResume(AboutHairMainActivity.this);

    }


    @Override
    protected void onStart() {
        super.onStart();

        // Permission is requested again on every onStart. The TrajectoryLocation is built only
        // once, but startLocation runs on each grant.
        RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity instance
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(granted -> {
                    if (granted) {
                        if (mTrajectoryLocation == null) {
                            mTrajectoryLocation = new TrajectoryLocation(AboutHairMainActivity.this);
                            mTrajectoryLocation.setOnceLocation(true);
                            mTrajectoryLocation.setLocationListener(new LocationListener() {
                                @SuppressLint("CommitPrefEdits")
                                @Override
                                public void locationSuccess(AMapLocation aMapLocation) {
                                    // When the fictitious-position flag is set, the fix is ignored
                                    // and the global location keeps whatever value it already had.
                                    // Otherwise longitude 116.4 and latitude 39.9 are stored as
                                    // "116.4||39.9".
                                    if (!Util.ISFICTITIOUSPOSITION) {
                                        Util.LOCATION = aMapLocation.getLongitude() + "||" + aMapLocation.getLatitude();
                                        Util.CITYCODE = aMapLocation.getCityCode();
                                        Util.CITYNAME = aMapLocation.getCity();
                                    }
                                }

                                @Override
                                public void locationError() {

                                }
                            });
                        }
                        mTrajectoryLocation.startLocation();
                    } else {
                        // When either permission is refused, the user is sent to the app settings
                        // with a prompt.
                        openAppDetails("定位权限未开启，请到设置中打开定位权限");
                    }
                });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        gManager = null;
        mDatas.clear();
        mAdapter = null;
        // Location updates are stopped before the reference is dropped so the client does not keep
        // running after the activity is gone.
        if (mTrajectoryLocation != null) {
            mTrajectoryLocation.stopLocation();
        }
        mTrajectoryLocation = null;
    }

    @Override
    protected void initData() {


        gManager = new GridLayoutManager(AboutHairMainActivity.this, 2);
        gManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Position 0 is a header spanning both columns, except for type 3, whose first
                // server item was removed. For example, position 0 gets 2 spans with type 1 but 1
                // span with type 3.
                if (position == 0 && activityType != 3) {
                    return 2;
                } else {
                    return 1;
                }

            }
        });
        mRecyclerView.setLayoutManager(gManager);
        mAdapter = new AboutHairMainAdapter(mDatas, AboutHairMainActivity.this, activityType);
        mRecyclerView.setAdapter(mAdapter);


        // A pull-to-refresh re-runs the same request, replacing the whole list rather than
        // appending to it.
        mSwipeRefreshLayout.setOnRefreshListener(() -> loadDatas());

        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //当前RecyclerView显示出来的最后一个的item的position
                int lastPosition = gManager.findLastVisibleItemPosition();
                //向下滑动且接近列表末尾时加载数据
                if (lastPosition >= mAdapter.getItemCount() - 4 && dy > 0) {

                    // The load fires when scrolling down with the last visible position within 4
                    // of the end. For example, with 20 items it fires at position 16. Because
                    // loadDatas sends the same request each time, the list is refetched rather
                    // than extended.
                    if (isLoadingMore) {
                        Log.d("sss", "ignore manually update!");
                    } else {
                        isLoadingMore = true;
                        loadDatas();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

        });

        mAdapter.setOnItemClickLitener((view, position, mViewGroup) -> {

            // Clicks go through only when Util.isClickAllowed returns true.
            if (Util.isClickAllowed()) {

                Log.i("KMW", "" + position);
                // Online categories open the video-call details screen with the category id and
                // description, whatever the activityType.
                if (mDatas.get(position).getIs_online().equals("1")) {
                    Intent intent = new Intent(AboutHairMainActivity.this, VideoCallDetailsActivity.class);
                    intent.putExtra("type", "0");
                    intent.putExtra("isLook", "2");
                    intent.putExtra("typeid", mDatas.get(position).getCate_id()); //品类id
                    intent.putExtra("desc", mDatas.get(position).getCate_comment()); //品类描述
                    // Request code 2 is the value onActivityResult checks for when these screens
                    // return.
                    openReenterActivityByIntent(intent, 2);
                } else {
                    if (activityType == 1) {


                        Intent intent = new Intent(AboutHairMainActivity.this, TypeDetailsActivity.class);
                        intent.putExtra("info", mDatas.get(position));
                        intent.putExtra("type", 0);
                        // Type 1 passes the whole category entry as "info" with type 0.
                        openReenterActivityByIntent(intent, 2);


                    } else if (activityType == 3) {

                        Intent intent = new Intent(AboutHairMainActivity.this, TypeDetailsActivity.class);
                        intent.putExtra("info", mDatas.get(position));
                        intent.putExtra("type", 3);
                        // Type 3 also forwards the service_id this activity was started with.
                        intent.putExtra("service_id", getIntent().getStringExtra("service_id"));
                        openReenterActivityByIntent(intent, 2);


                    } else {
                        // Any other start type returns the selected category with result code 1
                        // and closes this picker.
                        setResult(1, new Intent().putExtra("info", mDatas.get(position)));
                        finish();
                    }


                }

            }
        });

    }

    @Override
    protected void initListener() {

    }



    /**
     * The Authorization header is built from the encrypted operate map, and the same operate value
     * is also sent as a form parameter. A progress bar is shown here and hidden only in
     * onFinished.
     */
    private void loadDatas() {

        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "appointmenttype");

        RequestParams requestParams = new RequestParams(Util.URL);
        requestParams.addHeader("Authorization", getHenderFile(Util.encryptionString(map), "", 0));
        requestParams.addParameter("operate", "appointmenttype");
        showProgressBar("加载中...");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String FormJson) {
                Log.i("KMW", FormJson);

                try {

                    JSONObject object = new JSONObject(FormJson);

                    // A code of 0 means success. Any other code shows the server's msg and leaves
                    // the list unchanged.
                    if (object.getInt("code") == 0) {

                        String body = object.getString("body");
                        // The list is cleared before parsing, so an empty "[]" body leaves the
                        // grid empty.
                        mDatas.clear();
                        Gson gson = new Gson();

                        if (body.equals("[]")) {
                            showToastMsgLong("没有更多数据");
                            // Setting the flag here stops further scroll loads after an empty
                            // response.
                            isLoadingMore = true;
                        } else {
                            List<AboutHairMain> userList = gson.fromJson(body, new TypeToken<List<AboutHairMain>>() {
                            }.getType());
                            mDatas.addAll(userList);
                            if (activityType == 3) {
                                // For type 3 the first server entry is dropped, which matches the
                                // span lookup giving position 0 a single column.
                                mDatas.remove(0);
                            }
                            // For example, 20 items leave the flag false so scrolling can load
                            // again, while 23 items set it true.
                            isLoadingMore = (!(mDatas.size() % 10 == 0));
                        }


                    } else {
                        showToastMsgLong(object.getString("msg"));
                    }


                } catch (JSONException e) {
                    // Malformed JSON only shows a toast. The list may already have been cleared at
                    // that point, and onFinished still redraws it.
                    showToastMsgLong("数据异常");
                }


            }

            @Override
            public void onError(Throwable throwable, boolean b) {

                // Failures are only logged. The user gets no message, and onFinished still clears
                // the spinners.
                if (throwable instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) throwable;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("KMW", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                } else { // 其他错误
                    Log.i("KMW", "其他错误");
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

                // onFinished runs after both success and error. The null check covers a response
                // that arrives after onDestroy has released the adapter.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                mSwipeRefreshLayout.setRefreshing(false);
                hideProgressBar();
            }


        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from screens opened with request code 2 are handled. Each branch below
        // closes this activity.
        if (requestCode == 2) {
            if (resultCode == 2) {   //跳转到等待接收页面


                Intent intent = new Intent(AboutHairMainActivity.this, BeingNotifiedActivity.class);
                Bundle bundle = new Bundle();
                // Result code 2 forwards the appointment data, including orderMessage, to the
                // waiting screen with mType "0".
                bundle.putString("appointment_id", data.getStringExtra("appointment_id"));
                bundle.putString("mPlayers", data.getStringExtra("mPlayers"));
                bundle.putString("anonymous", data.getStringExtra("anonymous"));
                bundle.putString("orderMessage", data.getStringExtra("orderMessage"));
                bundle.putString("mType", "0");
                intent.putExtras(bundle);
                openActivityByIntent(intent);
                finish();

            } else if (resultCode == 3) {    //跳转到等待接收页面

                Intent intent = new Intent(AboutHairMainActivity.this, BeingNotifiedActivity.class);

                Bundle bundle = new Bundle();
                // Result code 3 forwards the same screen with mType "1" and isLook "0", but
                // without orderMessage.
                bundle.putString("appointment_id", data.getStringExtra("appointment_id")); //预约id
                bundle.putString("mPlayers", data.getStringExtra("mPlayers"));
                bundle.putString("anonymous", data.getStringExtra("anonymous"));
                bundle.putString("isLook", "0");
                bundle.putString("mType", "1");
                intent.putExtras(bundle);
                openActivityByIntent(intent);
                finish();

            } else if (resultCode == 4) {
                // Result code 4 just closes the picker without opening anything.
                finish();
            }

        }
    }


}
