/*
 * Searches places by keyword within the city given by the "adcode" extra, using a web place-search
 * API, and shows the results as a paged list. Text edits and pull-to-refresh start a new query at
 * page 1. Scrolling near the end fetches the next page and appends it. mQueryId tags each new
 * query so that late answers to a superseded one are dropped. Tapping a result either returns its
 * location and city code (type 200) or opens AddressDetailsActivity, whose 2002 result is passed
 * back to this screen's caller.
 */
package com.mellafen.android.ui.abouthair;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.mellafen.android.R;
import com.mellafen.android.adapter.SearchAddressAdapter;
import com.mellafen.android.entity.BusinessListData;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.Util;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AddressSearchActivity extends BaseActivity {

    @ViewInject(R.id.search_ediit)
    private EditText searchEdiit;
    @ViewInject(R.id.delete_image)
    private ImageView deleteImage;
    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;
    private SearchAddressAdapter mAdapter;
    private GridLayoutManager mGridLayoutManager;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The trimmed search box text; an empty value stops getLoadData before any request.
     */
    private String searchText = "";
    /**
     * The requested page, reset to 1 for a new query and increased by one for each scroll load.
     */
    private int mPage = 1;
    /**
     * The adapter is built on this same list instance, so clearing or adding here followed by
     * notifyDataSetChanged updates the rows.
     */
    private List<BusinessListData> businssList = new ArrayList<>();
    /**
     * Set when a scroll load starts and cleared in onFinished, so at most one page load runs from
     * scrolling at a time.
     */
    private boolean isLoadingMore = false;
    /**
     * True for a new query (replace the list), false for a next-page load (append).
     */
    private boolean isGetData = true;
    /**
     * Increased only for new queries; each callback compares its captured copy with the current
     * value.
     */
    private int mQueryId = 0;

    private int mType = 100;//100是查看店铺信息  200是获取选址的信息

    @Override
    protected int getContentViewId() {
        return R.layout.activity_address_searck;
    }

    @Override
    protected void initView() {
        init("取消",true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Without the extra the screen behaves as type 100 and opens details on tap.
        mType = getIntent().getIntExtra("type",100);


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initData() {
        searchEdiit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every edit restarts at page 1 and sets isGetData, so the next response replaces
                // the list instead of adding to it.
                searchText = searchEdiit.getText().toString().trim();
                mPage = 1;
                isGetData = true;
                getLoadData();
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

        mRecyclerView.setHasFixedSize(true);
        // A span count of 1 makes the grid a plain single-column list.
        mGridLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mAdapter = new SearchAddressAdapter(this, businssList);
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            isGetData = true;
            mPage = 1;
            getLoadData();
        });
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisibleItemPosition = mGridLayoutManager.findLastVisibleItemPosition();
                int numBoundaryToPreload = 4;
                // Loads early once the last visible row is within 4 of the end, e.g. with 20 rows
                // it triggers when row 16 is visible; dy > 0 limits this to downward scrolls.
                if (lastVisibleItemPosition >= mAdapter.getItemCount() - numBoundaryToPreload) {
                    if (dy > 0) {
                        if (isLoadingMore) {
                            Log.d("sss", "ignore manually update!");
                        } else {
                            isLoadingMore = true;
                            isGetData = false;
                            mPage += 1;
                            getLoadData();
                        }
                    }
                }
            }
        });

        mAdapter.setOnItemClickListener((v, position) -> {
            if (!Util.isClickAllowed()) {
                return;
            }
            Intent intent = new Intent();
            // In select mode the chosen place goes back with result code 200 and the screen closes
            // without showing details.
            if (mType == 200){
                intent.putExtra("location",businssList.get(position).getLocation());
                intent.putExtra("citycode",businssList.get(position).getCitycode());
                setResult(200,intent);
                finish();
            }else {
                intent.setClass(this,AddressDetailsActivity.class);
                intent.putExtra("info",businssList.get(position));
                // Request code 1004 is what onActivityResult matches to forward the details
                // screen's choice.
                openReenterActivityByIntent(intent, 1004);
            }
        });

    }

    @Override
    protected void initListener() {
        mTitleNameTv.setOnClickListener(v -> finish());
        deleteImage.setOnClickListener(v -> {
            if (!Util.isClickAllowed()) {
                return;
            }
            // Clearing the text fires onTextChanged, which takes a new query id and returns early
            // because the text is empty; the rows are then emptied here.
            searchEdiit.setText("");
            businssList.clear();
            mAdapter.notifyDataSetChanged();
        });
    }

    private void getLoadData() {
        // Only new queries advance the id, so page loads keep the current id and are accepted
        // unless another query started meanwhile. Example: typing "a" takes id 1, "ab" takes id 2;
        // the late answer for id 1 fails the check in onSuccess and is ignored.
        if (isGetData) {
            mQueryId++;
        }
        final int queryId = mQueryId;
        final boolean clearList = isGetData;
        // Returning here still leaves mQueryId advanced, so answers to the previous text are
        // dropped while its rows stay until cleared.
        if (TextUtils.isEmpty(searchText)) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        RequestParams params = new RequestParams("https://restapi.amap.com/v3/place/text");
        params.addBodyParameter("key", "YOUR_AMAP_KEY");
        params.addBodyParameter("city", getIntent().getStringExtra("adcode"));
        params.addBodyParameter("citylimit", "true");
        params.addBodyParameter("keywords", searchText);
        params.addBodyParameter("radius", "5000");
        // Ten results per page; mPage picks which page of them.
        params.addBodyParameter("offset", "10");
        params.addBodyParameter("page", mPage + "");
        params.addBodyParameter("extensions", "all");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("KTV" + result);
                if (queryId != mQueryId) {
                    return;
                }
                // A new query's answer replaces the list, even one with no places or a failure
                // status, so old rows stay visible only until it arrives.
                if (clearList) {
                    businssList.clear();
                }
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    if (status.equals("1")) {
                        String pois = object.getString("pois").trim();
                        // An empty page adds nothing.
                        if (!pois.equals("[]")) {
                            JSONArray jsonArray = new JSONArray(pois);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String name = jsonObject.getString("name");
                                String address = jsonObject.getString("address");
                                // "tel" is read as a plain Object because the service may send
                                // "[]" instead of a string when empty; that case becomes "".
                                Object tel = jsonObject.get("tel");
                                if (tel.toString().equals("[]")){
                                    tel = "";
                                }
                                String location = jsonObject.getString("location");
                                String biz_ext = jsonObject.getString("biz_ext");
                                String photos = jsonObject.getString("photos");
                                String citycode = jsonObject.getString("citycode");

                                String url = "";
                                // Only the first photo's url is kept; with no photos the url stays
                                // "".
                                if (!photos.equals("[]")) {
                                    JSONArray photosArray = new JSONArray(jsonObject.getString("photos"));
                                    if (photosArray.length() > 0) {
                                        JSONObject photosData = photosArray.getJSONObject(0);
                                        url = photosData.getString("url");
                                    }
                                }
                                JSONObject biz_ext_object = new JSONObject(biz_ext);
                                Object rating = biz_ext_object.get("rating");
                                if (rating.toString().equals("[]")){
                                    rating = "";
                                }
                                Object cost = biz_ext_object.get("cost");
                                if (cost.toString().equals("[]")){
                                    cost = "";
                                }
                                // Stays 0.0 when the distance text cannot be parsed as a number.
                                double distanceSt = 0.0;
                                try {
                                    distanceSt = Double.parseDouble(Util.getDistance(AppSPUtils.getLoc(AddressSearchActivity.this),location));
                                }catch (NumberFormatException e){

                                }
                                businssList.add(new BusinessListData(name,address,tel.toString(),rating.toString(),cost.toString(),url,location,citycode,distanceSt));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("NewFace", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so the scroll guard is always
                // released and the refresh spinner stopped.
                isLoadingMore = false;
                mAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);
            }

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards a place confirmed on the details screen to this screen's caller with the same
        // 2002 code, then closes.
        if (requestCode == 1004 && resultCode == 2002){
            setResult(2002,new Intent().putExtra("info",data.getSerializableExtra("info")));
            finish();
        }
    }
}
