/*
 * Lets the user pick a location on a map and upload it. A one-shot high-accuracy fix centers the
 * map and starts a search for points of interest within 3000 m, whose results are sorted nearest
 * first into a list. Dragging moves the center marker and, when the camera stops, searches again
 * around the new center, while tapping a row moves the marker there without a new search; a search
 * screen can also supply a point. The isTouchMap flag ties these paths together. Pressing the
 * title requests a map screenshot, whose callback stores and posts the selected point, and the
 * result arrives as an EventMsg.
 */
package com.mellafen.android.ui.personalcenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.mellafen.android.R;
import com.mellafen.android.adapter.MyLocationAdapter;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.ui.abouthair.AddressSearchActivity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.Util;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;

public class UpdateLocationActivity extends BaseActivity implements
        AMapLocationListener, PoiSearch.OnPoiSearchListener, AMap.OnMapTouchListener, AMap.OnCameraChangeListener, AMap.OnMapScreenShotListener, View.OnClickListener {

    @ViewInject(R.id.map_view)
    private MapView mapView;
    private AMap aMap;
    private Marker mk;
    private MyLocationAdapter adapter;
    private ListView lv;
    /**
     * True until the first non-empty search result; while true, a location fix animates the camera
     * to itself and the first result becomes the default selection.
     */
    private boolean isFristEntry = true;
    /**
     * Set by map drags and by a point returned from the search screen, cleared when a list row is
     * chosen. A camera stop searches again only while it is true, so the camera animation from a
     * row tap keeps the list. Results also auto-select their nearest item only while it is true.
     */
    private boolean isTouchMap= true;
    /**
     * Lets only the first successful fix start a search; later searches come from camera stops or
     * the search screen.
     */
    private boolean isFirst = true;
    /**
     * City code from the latest fix or search-screen result, passed to each search.
     */
    private String cityCode;
    private TextView tvLoading;
    /**
     * The point uploaded on send; it stays null until a search result or a row tap sets it, and
     * while null sending does nothing.
     */
    private PoiItem selectWhere;
    private AMapLocationClient mLocationClient;

    /**
     * 初始化
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forwards the lifecycle to the MapView; onResume, onPause, onSaveInstanceState and
        // onDestroy below forward theirs as well.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        init("发  送", true);

        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Zoom 17 is the working level, also used when centering on a fix or a tapped row; a point
        // from the search screen zooms to 20.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        //初始化定位
        mLocationClient = new AMapLocationClient(this);
        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mLocationClient.setLocationListener(this);
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //只是一次定位
        mLocationOption.setOnceLocation(true);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mLocationClient.startLocation();
        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_point));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(0);
        // 自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(-1);
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(0);
        // 将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationStyle(myLocationStyle);
        // The camera listener keeps the marker at the map center while it moves; the touch
        // listener records drags in isTouchMap.
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapTouchListener(this);

        lv = (ListView) findViewById(R.id.lv);
        // Starts empty; onPoiSearched supplies the sorted items.
        adapter = new MyLocationAdapter(getApplicationContext(), null);
        lv.setAdapter(adapter);
        tvLoading = (TextView) findViewById(R.id.tvLoading);
    }

    @Override
    public void onClick(View v) {
        // The title serves as the send button: it only asks for a screenshot, and the save and
        // upload happen in onMapScreenShot once the image is ready. The address entry opens
        // AddressSearchActivity with type 200 and request code 200.
        switch (v.getId()){
            case R.id.title_name://发送
                aMap.getMapScreenShot(UpdateLocationActivity.this);
                aMap.invalidate();
                break;
            case R.id.map_address_seacch://调整位置
                Intent intent = new Intent();
                intent.setClass(UpdateLocationActivity.this,AddressSearchActivity.class);
                intent.putExtra("type", 200);
                openReenterActivityByIntent(intent, 200);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The "location" extra is read as "longitude,latitude", so index 1 is latitude and index 0
        // longitude; "116.40,39.90" gives latitude 39.90, longitude 116.40.
        if (requestCode == 200 && resultCode == 200) {
            LogUtils.i(data.getStringExtra("location"));
            String[] locationAry = data.getStringExtra("location").split(",");
            //获取返回的城市编码
            cityCode = data.getStringExtra("citycode");
            LatLng latLng = new LatLng(Double.parseDouble(locationAry[1]), Double.parseDouble(locationAry[0]));
            //绘制标记
            if (mk == null) {
                // The marker is created by whichever callback first needs it and then moved.
                // isTouchMap is set so the new search's nearest item becomes the selection.
                AddMark(latLng.latitude, latLng.longitude);
            }
            mk.setPosition(latLng);
            isTouchMap = true;
            PoiSearch(latLng.latitude, latLng.longitude, cityCode);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 20));
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_show_map;
    }

    @Override
    protected void initListener() {
        // Row taps move the marker, animate the camera and highlight the row, but clear isTouchMap
        // so the camera stop that follows keeps this list instead of searching again.
        lv.setOnItemClickListener((parent, view, position, id) -> {
            selectWhere = (PoiItem) adapter.getItem(position);
            LatLng latLng = new LatLng(selectWhere.getLatLonPoint()
                    .getLatitude(), selectWhere.getLatLonPoint().getLongitude());
            mk.setPosition(latLng);
            aMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(new CameraPosition(latLng, 17, 0, 0)));
            adapter.showSelect(position);
            isTouchMap = false;
        });
        // Both views share onClick, which switches on the view id.
        findView(R.id.map_address_seacch).setOnClickListener(this);
        findView(R.id.title_name).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location client is created in initView, so it is null-checked before release.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int i) {

    }

    /**
     * 返回的信息
     *
     * @param result
     * @param rcode
     */
    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // Any code other than CODE_AMAP_SUCCESS is shown in a toast.
        if (rcode == AMapException.CODE_AMAP_SUCCESS) {
            // Results are sorted nearest first. The nearest becomes the selection on the first
            // non-empty result and, while isTouchMap is true, on every later one, with its row
            // highlighted.
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                ArrayList<PoiItem> poiItems = result.getPois();
                Collections.sort(poiItems, new DisComparator());
                adapter.setData(poiItems);
                if (poiItems.size() > 0 && isFristEntry == true) {
                    selectWhere = poiItems.get(0);
                    isFristEntry = false;
                }
                if (isTouchMap == true && poiItems.size() > 0) {
                    selectWhere = poiItems.get(0);
                    adapter.showSelect(0);
                }
                // Only a successful result with a query reveals the list and hides the loading
                // text; a failure code shows a toast with the code instead.
                lv.setVisibility(View.VISIBLE);
                tvLoading.setVisibility(View.INVISIBLE);
            }

        } else {
            Toast.makeText(getApplicationContext(), "失败" + rcode,
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 距离比较器
     */
    class DisComparator implements Comparator<PoiItem> {
        @Override
        public int compare(PoiItem lhs, PoiItem rhs) {
            // Orders items by ascending getDistance, so the nearest point comes first.
            if (lhs.getDistance() > rhs.getDistance()) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * 获取位置信息
     *
     * @param aMapLocation
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Null fixes are ignored and failed ones only logged. A successful fix records the city
        // code, starts the first search once through isFirst, creates the marker if none exists
        // and, before the first search result, zooms to 17 and animates the camera to the fix.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                //可在其中解析amapLocation获取相应内容。
                aMapLocation.getLocationType();
                double lat = aMapLocation.getLatitude();
                double lon = aMapLocation.getLongitude();
                aMapLocation.getAccuracy();
                cityCode = aMapLocation.getCityCode();
                if (isFirst) {
                    PoiSearch(lat, lon, cityCode);
                    isFirst = false;
                }
                if (mk == null) {
                    AddMark(lat, lon);
                }
                LatLng latLng = new LatLng(lat, lon);
                LatLonPoint posi = new LatLonPoint(lat, lon);
                if (isFristEntry == true) {
                    new PoiItem(aMapLocation.getBuildingId(), posi, "位置",
                            aMapLocation.getAddress());
                    aMap.moveCamera(CameraUpdateFactory
                            .zoomTo(17));
                    aMap.animateCamera(
                            CameraUpdateFactory.newCameraPosition(new CameraPosition(
                                    latLng, 17, 0, 0)));
                }
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * 地图触摸事件
     */
    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Only move events count as a drag; a tap without movement leaves isTouchMap unchanged.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            isTouchMap = true;
        }
    }

    /**
     * 地图绘制
     *
     * @param latitude  纬度
     * @param longitude 经度
     */
    private void AddMark(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        // Kept in mk so later callbacks move this one marker rather than adding more.
        mk = aMap.addMarker(new MarkerOptions().position(latLng));
    }

    /**
     * 定位搜索
     *
     * @param lat      纬度
     * @param lon      经度
     * @param cityCode 城市编码
     */
    private void PoiSearch(double lat, double lon, String cityCode) {
        LatLonPoint posi = new LatLonPoint(lat, lon);
        // An empty keyword with a pipe-separated category list, restricted to the city code, 20
        // items per page, within a 3000 m circle around the point. Results arrive asynchronously
        // in onPoiSearched.
        PoiSearch.Query query = new PoiSearch.Query("", "汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|道路附属设施|地名地址信息|公共设施", cityCode);
        query.setPageSize(20);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setBound(new PoiSearch.SearchBound(posi, 3000, true));

        poiSearch.setOnPoiSearchListener(this);

        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        //显示地图中心点
        LatLng latLng = cameraPosition.target;
        //绘制标记
        if (mk == null) {
            AddMark(latLng.latitude, latLng.longitude);
        }
        // Called repeatedly while the map moves, so the marker tracks the center without any
        // search.
        mk.setPosition(cameraPosition.target);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        LatLng latLng = cameraPosition.target;
        //绘制标记
        if (mk == null) {
            AddMark(latLng.latitude, latLng.longitude);
        }
        mk.setPosition(cameraPosition.target);
        // While isTouchMap is true, each camera stop searches around the new center and shows the
        // loading text in place of the list; otherwise the current list stays visible.
        if (isTouchMap) {
            PoiSearch(latLng.latitude, latLng.longitude, cityCode);
            lv.setVisibility(View.INVISIBLE);
            tvLoading.setVisibility(View.VISIBLE);
        } else {
            lv.setVisibility(View.VISIBLE);
            tvLoading.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        // Nothing is sent until a point is selected. The position is longitude then latitude, each
        // to six decimals, joined by "||": 116.4 and 39.9 give "116.400000||39.900000". It is
        // stored locally with the city name and a flag, the city code goes to Util.CITYCODE, and
        // the string is uploaded.
        if (selectWhere == null) {
            return;
        }
        //上传位置
        AppSPUtils.put(this, "CAN_CHANGE_LOCATION", true);
        DecimalFormat decimalFormat = new DecimalFormat("0.000000");
        String gps = decimalFormat.format(selectWhere.getLatLonPoint().getLongitude()) + "||" + decimalFormat.format(selectWhere.getLatLonPoint().getLatitude());
        Util.CITYCODE = selectWhere.getCityCode();
        AppSPUtils.put(UpdateLocationActivity.this, "VIRTUAL_CITY_NAME", selectWhere.getCityName());
        AppSPUtils.put(UpdateLocationActivity.this, "VIRTUAL_LOCATION", gps);
        uploadGps(gps);
    }

    @Override
    public void onEventMainThread(EventMsg msg) {
        // The upload reply comes back under the tag given to getNetworkData; an obj of 0 means
        // success and any other value failure.
        if ("UPLOAD_USER_LOC".equals(msg.getMsg())) {
            if ((int) msg.getObj() == 0) {
                showToastMsgLong("修改成功");
            } else {
                showToastMsgLong("修改失败");
            }
        }

    }

    private void uploadGps(String gps) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "usersetgps");
        map.put("position", gps);
        // Tagged "UPLOAD_USER_LOC" so onEventMainThread can match the reply to this request.
        CommonNetworkUtils.getInstance().getNetworkData("UPLOAD_USER_LOC", UpdateLocationActivity.this, map, 1, 0);
    }

    @Override
    public boolean useEventBus() {
        // Opts into event delivery so onEventMainThread receives the upload result.
        return true;
    }
}
