package com.mellafen.android.entity;

/**
 * One open city. is_check is selection state for the city picker and starts false.
 */
public class AddressList {

    private String city_id;
    private String city_name;
    /**
     * The city's AMap (Gaode) code.
     */
    private String gaode_code;
    private boolean is_check;

    public String getCity_id() {
        return city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getGaode_code() {
        return gaode_code;
    }

    public boolean isIs_check() {
        return is_check;
    }

    public void setIs_check(boolean is_check) {
        this.is_check = is_check;
    }
}
