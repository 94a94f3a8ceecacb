package com.mellafen.android.util;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * One AMap location client: reports each fix (error code 0) or a failure to the listener set with
 * setLocationListener. With setOnceLocation(true) it stops after the first answer.
 */
public class TrajectoryLocation {

    /** Interval between fixes when not locating once. */
    private static final long INTERVAL = 2000;

    private final AMapLocationClient client;
    private final AMapLocationClientOption option;
    private LocationListener listener;

    public TrajectoryLocation(Context context) {
        client = new AMapLocationClient(context.getApplicationContext());
        option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(INTERVAL);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (listener == null) {
                    return;
                }
                if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    listener.locationSuccess(location);
                } else {
                    listener.locationError();
                }
            }
        });
    }

    /** Sets the listener that receives the results. */
    public void setLocationListener(LocationListener listener) {
        this.listener = listener;
    }

    /** true: one fix, then stop; false: keep locating every 2 s. */
    public void setOnceLocation(boolean once) {
        option.setOnceLocation(once);
    }

    public void startLocation() {
        client.setLocationOption(option);
        client.startLocation();
    }

    /** Stops locating and releases the client. */
    public void stopLocation() {
        client.stopLocation();
        client.onDestroy();
    }
}
