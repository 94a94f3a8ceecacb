/*
 * A single instance, created eagerly, that holds one TrajectoryLocation request at a time and
 * remembers which Context started it. startLocation builds a new request and calls
 * setOnceLocation(true) on it. It then routes success and error to the caller's
 * MapLocationListener and starts the request. stopLocation stops and drops the request and clears
 * the owner.
 */
package com.mellafen.android.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.amap.api.location.AMapLocation;

/**
 * 单例模式
 */

public class MapLocationManager {
    private static MapLocationManager locationManager = new MapLocationManager();

    public static MapLocationManager getInstance() {
        return locationManager;
    }

    private TrajectoryLocation mTrajectoryLocation;
    private Context mOwner;

    /**
     * The adapter captures listener and calls it directly, so listener must be non-null. Each call
     * replaces both the stored request and the owner.
     */
    public void startLocation(Context context, MapLocationListener listener) {
        mTrajectoryLocation = new TrajectoryLocation(context);
        mOwner = context;
        mTrajectoryLocation.setOnceLocation(true);
        mTrajectoryLocation.setLocationListener(new LocationListener() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void locationSuccess(AMapLocation location) {
                listener.locationSuccess(location);
            }

            @Override
            public void locationError() {
                listener.locationError();
            }
        });
        mTrajectoryLocation.startLocation();
    }

    public void stopLocation(){
        if (mTrajectoryLocation != null) {
            mTrajectoryLocation.stopLocation();
            mTrajectoryLocation=null;
        }
        mOwner = null;
    }

    /** Stops the location only if this screen started it: another screen's end must not stop it. */
    public void stopLocation(Context owner) {
        // Contexts are compared by reference, so only the same object passed to startLocation
        // matches.
        if (owner == mOwner) {
            stopLocation();
        }
    }

    public interface MapLocationListener {
        void locationSuccess(AMapLocation location);

        void locationError();
    }

}
