/*
 * Callbacks for a location request: one receives the AMapLocation result, the other signals a
 * failure.
 */
package com.mellafen.android.util;

import com.amap.api.location.AMapLocation;

public interface LocationListener {
    void locationSuccess(AMapLocation location);
    void locationError();
}
