/*
 * LitePal-persisted saved location holding a display name, longitude, latitude, city code, city
 * name and city id.
 */
package com.mellafen.android.entity

import org.litepal.crud.LitePalSupport

class LitePalPositionSurface(
        var showname: String,
        var longitude: Double,
        var latitude: Double,
        var citycode: String,
        var cityname: String,
        var cityid: String) : LitePalSupport() {
    val id: Long = 0L
}
