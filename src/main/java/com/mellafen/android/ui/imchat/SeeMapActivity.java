package com.mellafen.android.ui.imchat;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.mellafen.android.R;
import com.mellafen.android.ui.base.BaseActivity;

/**
 * Shows a location sent in a chat: a marker on the AMap 2D map at the "latitude"/"longitude"
 * extras, with the "desc" text as the marker's title and under the title bar.
 */
@SuppressLint("Registered")
public class SeeMapActivity extends BaseActivity {
    private MapView mapView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map exists only after MapView.onCreate, so the marker is placed here rather than in
        // initView, which runs inside super.onCreate.
        mapView.onCreate(savedInstanceState);
        showLocation();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_see_map;
    }

    @Override
    protected void initView() {
        init(getString(R.string.see_map_title), true);
        mapView = findView(R.id.map_view);
        TextView desc = findView(R.id.see_map_desc);
        desc.setText(getIntent().getStringExtra("desc"));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
    }

    private void showLocation() {
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        String desc = getIntent().getStringExtra("desc");
        LatLng latLng = new LatLng(latitude, longitude);
        AMap aMap = mapView.getMap();
        Marker marker = aMap.addMarker(new MarkerOptions().position(latLng).title(desc));
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
        if (!TextUtils.isEmpty(desc) && marker != null) {
            marker.showInfoWindow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
