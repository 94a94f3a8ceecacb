/*
 * Pairs a city name with its list of districts, and is built only through the constructor, since
 * no setter exists.
 */
package com.mellafen.android.entity;

import java.util.List;

/**
 * One city and its districts for the video-call city picker.
 */
public class VideoCallAddressEntity {

    /**
     * center has no getter, so only name and the district list can be read back.
     */
    private String center;
    private String name;
    private List<CityBean> city;

    public VideoCallAddressEntity(String center, String name, List<CityBean> city) {
        this.center = center;
        this.name = name;
        this.city = city;
    }

    public String getName() {
        return name;
    }

    public List<CityBean> getCity() {
        return city;
    }
}
