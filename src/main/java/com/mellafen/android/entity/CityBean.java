package com.mellafen.android.entity;

/**
 * One district of a city for the video-call city picker, read from the bundled city plist.
 * citycode holds the district's adcode where the plist has one.
 */
public class CityBean {

    private String center;
    private String name;
    private String citycode;

    public CityBean(String center, String name, String citycode) {
        this.center = center;
        this.name = name;
        this.citycode = citycode;
    }

    public String getName() {
        return name;
    }

    public String getCitycode() {
        return citycode;
    }
}
