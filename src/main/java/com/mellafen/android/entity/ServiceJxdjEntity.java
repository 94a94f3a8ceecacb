/*
 * A mutable holder for one appointment record, with its sender's profile and a second person's
 * user_* profile beside it. Nearly every value is kept as a String, even ones that look numeric
 * such as unit_price, people_need, time_len_seconds and fee_minutes, so any parsing is left to
 * callers. The gender fields and the signup and invite flags are ints, and isheadclick is a
 * boolean. The class has only plain pass-through accessors, with no validation or conversion.
 * Three fields start with a value other than the Java default, and readers can rely on those
 * before any setter runs.
 */
package com.mellafen.android.entity;

import java.util.List;

public class ServiceJxdjEntity {

    private String appointment_id;
    private String cate_id;
    private String user_id;
    private String create_time;
    private String comment;
    private String people_need;
    private String appointment_code;
    private String gender_limit;
    private String city_id;
    private String unit_price;
    private String anonymous;
    /**
     * Starts as "0" rather than null, so getIs_online returns a comparable string even when no
     * value was ever set. Only an explicit setIs_online(null) makes it null.
     */
    private String is_online = "0";
    /**
     * Coordinates are kept as a List<Double> with no length or order check. The setter stores the
     * caller's list reference and the getter hands that same reference back.
     */
    private List<Double> gps;
    private String sender_status;
    private String sender_nickname;
    private String sender_age;
    /**
     * An int, unlike most fields here, so an unset sender gender reads as 0, not null.
     */
    private int sender_gender;
    private String sender_sign;
    private String sender_headportrait;
    private String sender_level;
    private String start_time;
    private String continue_time;
    private String address;
    private String online_type;
    /**
     * This field and fee_minutes are Strings. Arithmetic on either needs a parse by the caller,
     * which fails on null or non-numeric text.
     */
    private String time_len_seconds;
    private String fee_minutes;
    private String address_comment;
    private String tags;
    private String cate_name;
    private String status;
    private String sender_phone;
    /**
     * Starts at -1, which differs from the 0 that is_invite gets by default. A reader can
     * therefore tell "never set" (-1) apart from an explicitly set 0.
     */
    private int is_signup = -1;
    private int is_invite;
    /**
     * Defaults to true. Because it is a boolean, its getter takes the isX form and is named
     * isIsheadclick.
     */
    private boolean isheadclick = true;
    private String sender_is_vip;
    private String sender_vip_finish_time;

    /**
     * The user_* fields describe a second person alongside the sender_* ones. As with the sender,
     * the gender is an int and the age is a String.
     */
    private String user_nickname;
    private int user_gender;
    private String user_age;
    /**
     * A separate list from gps, and each is set independently. Setting one never changes the
     * other.
     */
    private List<Double> sender_gps;
    private String sender_city;
    private String sender_company;

    /**
     * The accessors do not follow the field order. For example, create_time's pair sits between
     * sender_is_vip's getter and setter. When adding a field, declare it with the others and add
     * both accessors.
     */
    public String getSender_is_vip() {
        return sender_is_vip;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setSender_is_vip(String sender_is_vip) {
        this.sender_is_vip = sender_is_vip;
    }

    public String getSender_vip_finish_time() {
        return sender_vip_finish_time;
    }

    public void setSender_vip_finish_time(String sender_vip_finish_time) {
        this.sender_vip_finish_time = sender_vip_finish_time;
    }

    public String getSender_company() {
        return sender_company;
    }

    public void setSender_company(String sender_company) {
        this.sender_company = sender_company;
    }

    public boolean isIsheadclick() {
        return isheadclick;
    }

    public int getIs_invite() {
        return is_invite;
    }

    public void setIs_invite(int is_invite) {
        this.is_invite = is_invite;
    }

    public void setIsheadclick(boolean isheadclick) {
        this.isheadclick = isheadclick;
    }

    /**
     * Returns -1 until setIs_signup is called.
     */
    public int getIs_signup() {
        return is_signup;
    }

    public void setIs_signup(int is_signup) {
        this.is_signup = is_signup;
    }

    public String getUser_age() {
        return user_age;
    }

    /**
     * Returns the stored list itself, so any change the caller makes to it also shows through this
     * object.
     */
    public List<Double> getSender_gps() {
        return sender_gps;
    }

    public void setSender_gps(List<Double> sender_gps) {
        this.sender_gps = sender_gps;
    }

    public String getSender_city() {
        return sender_city;
    }

    public void setSender_city(String sender_city) {
        this.sender_city = sender_city;
    }

    public void setUser_age(String user_age) {
        this.user_age = user_age;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public int getUser_gender() {
        return user_gender;
    }

    public void setUser_gender(int user_gender) {
        this.user_gender = user_gender;
    }

    public String getAppointment_id() {
        return appointment_id;
    }

    public void setAppointment_id(String appointment_id) {
        this.appointment_id = appointment_id;
    }

    public String getCate_id() {
        return cate_id;
    }

    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getPeople_need() {
        return people_need;
    }

    public void setPeople_need(String people_need) {
        this.people_need = people_need;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAppointment_code() {
        return appointment_code;
    }

    public void setAppointment_code(String appointment_code) {
        this.appointment_code = appointment_code;
    }

    public String getGender_limit() {
        return gender_limit;
    }

    public void setGender_limit(String gender_limit) {
        this.gender_limit = gender_limit;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public void setUnit_price(String unit_price) {
        this.unit_price = unit_price;
    }

    public String getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(String anonymous) {
        this.anonymous = anonymous;
    }

    public String getIs_online() {
        return is_online;
    }

    public void setIs_online(String is_online) {
        this.is_online = is_online;
    }

    /**
     * Same reference semantics as getSender_gps: the caller and this object share one list.
     */
    public List<Double> getGps() {
        return gps;
    }

    public void setGps(List<Double> gps) {
        this.gps = gps;
    }

    public String getSender_phone() {
        return sender_phone;
    }

    public void setSender_phone(String sender_phone) {
        this.sender_phone = sender_phone;
    }

    public String getSender_status() {
        return sender_status;
    }

    public void setSender_status(String sender_status) {
        this.sender_status = sender_status;
    }

    public String getSender_nickname() {
        return sender_nickname;
    }

    public void setSender_nickname(String sender_nickname) {
        this.sender_nickname = sender_nickname;
    }

    public String getSender_age() {
        return sender_age;
    }

    public void setSender_age(String sender_age) {
        this.sender_age = sender_age;
    }

    public int getSender_gender() {
        return sender_gender;
    }

    public void setSender_gender(int sender_gender) {
        this.sender_gender = sender_gender;
    }

    public String getSender_sign() {
        return sender_sign;
    }

    public void setSender_sign(String sender_sign) {
        this.sender_sign = sender_sign;
    }

    public String getSender_headportrait() {
        return sender_headportrait;
    }

    public void setSender_headportrait(String sender_headportrait) {
        this.sender_headportrait = sender_headportrait;
    }

    public String getSender_level() {
        return sender_level;
    }

    public void setSender_level(String sender_level) {
        this.sender_level = sender_level;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getContinue_time() {
        return continue_time;
    }

    public void setContinue_time(String continue_time) {
        this.continue_time = continue_time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOnline_type() {
        return online_type;
    }

    public void setOnline_type(String online_type) {
        this.online_type = online_type;
    }

    public String getTime_len_seconds() {
        return time_len_seconds;
    }

    public void setTime_len_seconds(String time_len_seconds) {
        this.time_len_seconds = time_len_seconds;
    }

    public String getFee_minutes() {
        return fee_minutes;
    }

    public void setFee_minutes(String fee_minutes) {
        this.fee_minutes = fee_minutes;
    }

    public String getAddress_comment() {
        return address_comment;
    }

    public void setAddress_comment(String address_comment) {
        this.address_comment = address_comment;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getCate_name() {
        return cate_name;
    }

    public void setCate_name(String cate_name) {
        this.cate_name = cate_name;
    }
}
