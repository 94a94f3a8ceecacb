/*
 * LitePal-persisted record that stores one city name alongside an id field.
 */
package com.mellafen.android.entity

import org.litepal.crud.LitePalSupport

class CityListEntity(var cityname: String) : LitePalSupport() {
    val id: Long = 0L
}
