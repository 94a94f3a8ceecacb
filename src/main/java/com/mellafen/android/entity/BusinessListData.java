package com.mellafen.android.entity;

import java.io.Serializable;

/**
 * One venue from an AMap place search, built by hand from the POI JSON. location is "lng,lat";
 * tel may hold several numbers; distance is in the unit Util.getDistance gives, 0.0 if unknown.
 */
public class BusinessListData implements Serializable {

    private String name;
    private String address;
    private String tel;
    private String rating;
    private String cost;
    private String url;
    private String location;
    private String citycode;
    private double distance;

    public BusinessListData(String name, String address, String tel, String rating, String cost,
                            String url, String location, String citycode, double distance) {
        this.name = name;
        this.address = address;
        this.tel = tel;
        this.rating = rating;
        this.cost = cost;
        this.url = url;
        this.location = location;
        this.citycode = citycode;
        this.distance = distance;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return tel;
    }

    public String getRating() {
        return rating;
    }

    public String getCost() {
        return cost;
    }

    public String getUrl() {
        return url;
    }

    public String getLocation() {
        return location;
    }

    public String getCitycode() {
        return citycode;
    }

    public double getDistance() {
        return distance;
    }
}
