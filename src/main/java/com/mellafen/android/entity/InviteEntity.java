/*
 * Holds one invitation record as a plain bean of private fields, each read and written only
 * through a getter and setter that do no checks or conversion. Most values are kept as strings, so
 * callers parse prices, counts, durations and times themselves. Only sender_gender, item_status,
 * my_role, is_invite and unit_price_rate are primitives, and gps and sender_gps are lists of
 * doubles. The nested ChosenServerBean list holds per-server entries. Both classes implement
 * Serializable, so an instance can go through Java serialization only if every object held in its
 * lists is serializable too.
 */
package com.mellafen.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Field names are used as they stand in the toString text, so renaming a field changes that output
 * as well as its accessor names.
 */
public class InviteEntity implements Serializable {

    /**
     * Identifiers here are strings, so compare them with equals; numeric comparison needs a parse
     * first, and two ids that differ only in leading zeros count as different.
     */
    private String appointment_id;
    /**
     * The category id, name and status are three independent fields; setting one never updates the
     * others, so callers keep them in step.
     */
    private String cate_id;
    private String user_id;
    private String comment;
    /**
     * A count held as text; a caller that parses it gets a NumberFormatException from
     * Integer.parseInt when the value is null, blank or not a number.
     */
    private String people_need;
    /**
     * Status is text with no allowed values enforced here, so any string, including null, is
     * stored as given.
     */
    private String status;
    private String appointment_code;
    private String gender_limit;
    private String city_id;
    /**
     * Stored as text, while unit_price_rate below is a float; combining the two needs an explicit
     * parse of this string first.
     */
    private String unit_price;
    private String anonymous;

    /**
     * is_online and online_type are separate strings, and neither is derived from the other.
     */
    private String is_online;

    /**
     * A list rather than a fixed pair, so its length is not enforced and it stays null until
     * setGps is called.
     */
    private List<Double> gps;
    private String cate_name;
    private String cate_status;
    private String sender_nickname;
    private String online_type;
    /**
     * Durations use different units by their names, seconds here and minutes in fee_minutes and
     * min_minutes, so convert before combining them; for example, 1800 seconds equals 30 minutes.
     */
    private String time_len_seconds;
    private String fee_minutes;
    private String start_price;
    private String min_minutes;
    private String want_city;
    private String sender_tim_account;
    private String sender_age;
    /**
     * Primitive int, so it reads as 0 when never set instead of null, unlike the string fields
     * around it.
     */
    private int sender_gender;
    private String sender_sign;
    private String sender_headportrait;
    /**
     * Times are kept as strings in whatever form they were set; nothing here parses or orders
     * them.
     */
    private String start_time;
    private String continue_time;
    private String address;
    private String sender_level;
    private String address_comment;
    private String tags;
    /**
     * Null until setChosen_server is called; it holds ChosenServerBean entries, which are
     * serializable along with this entity.
     */
    private List<ChosenServerBean> chosen_server;
    /**
     * Starts at -1 instead of the int default 0, so a fresh entity can be told apart from one
     * whose status was explicitly set to 0.
     */
    private int item_status=-1;

    private int my_role;//角色
    private String sender_phone;
    /**
     * apply_create_time and create_time are separate strings, set and read independently.
     */
    private String apply_create_time;
    private String create_time;
    /**
     * Kept apart from unit_price and start_price; nothing here computes one from the others.
     */
    private String real_cost;//实际价格

    /**
     * The flag is a string, so test it with equals on its text; a null value means it was never
     * set.
     */
    private String sender_is_vip;//是否vip发起人(0-否 1-是)
    private String sender_vip_finish_time;//vip结束时间
    private String sender_company;//发起人公司简介

    private String sender_is_broker;//是否经纪人
    /**
     * Same shape as gps but independent of it; setting one list leaves the other unchanged.
     */
    private List<Double> sender_gps;//发起人gps
    /**
     * Float that reads 0.0f when never set.
     */
    private float unit_price_rate;


    public float getUnit_price_rate() {
        return unit_price_rate;
    }

    public void setUnit_price_rate(float unit_price_rate) {
        this.unit_price_rate = unit_price_rate;
    }

    /**
     * Reads is_invite, which is declared after these accessors; instance fields can be used in
     * methods before their declaration.
     */
    public int getIs_invite() {
        return is_invite;
    }

    public void setIs_invite(int is_invite) {
        this.is_invite = is_invite;
    }

    /**
     * 是否是搜索邀约0-不是，1-是
     */
    private int is_invite;

    public String getSender_is_broker() {
        return sender_is_broker;
    }

    public void setSender_is_broker(String sender_is_broker) {
        this.sender_is_broker = sender_is_broker;
    }

    public String getApply_create_time() {
        return apply_create_time;
    }

    public String getSender_is_vip() {
        return sender_is_vip;
    }

    public List<Double> getSender_gps() {
        return sender_gps;
    }

    public void setSender_gps(List<Double> sender_gps) {
        this.sender_gps = sender_gps;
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

    public void setApply_create_time(String apply_create_time) {
        this.apply_create_time = apply_create_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getSender_phone() {
        return sender_phone;
    }

    public void setSender_phone(String sender_phone) {
        this.sender_phone = sender_phone;
    }

    public String getReal_cost() {
        return real_cost;
    }

    public void setReal_cost(String real_cost) {
        this.real_cost = real_cost;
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

    public String getStart_price() {
        return start_price;
    }

    public void setStart_price(String start_price) {
        this.start_price = start_price;
    }

    public String getMin_minutes() {
        return min_minutes;
    }

    public void setMin_minutes(String min_minutes) {
        this.min_minutes = min_minutes;
    }

    public String getWant_city() {
        return want_city;
    }

    public void setWant_city(String want_city) {
        this.want_city = want_city;
    }



    public String getSender_tim_account() {
        return sender_tim_account;
    }

    public void setSender_tim_account(String sender_tim_account) {
        this.sender_tim_account = sender_tim_account;
    }

    public String getAppointment_id() {
        return appointment_id;
    }

    /**
     * Returns -1 until setItem_status is called, because of the field's initializer.
     */
    public int getItem_status() {
        return item_status;
    }

    public void setItem_status(int item_status) {
        this.item_status = item_status;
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

    public String getSender_level() {
        return sender_level;
    }

    public void setSender_level(String sender_level) {
        this.sender_level = sender_level;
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
     * Returns the stored list itself, so changes a caller makes to it show up in this entity.
     */
    public List<Double> getGps() {
        return gps;
    }

    public void setGps(List<Double> gps) {
        this.gps = gps;
    }

    public String getCate_name() {
        return cate_name;
    }

    public void setCate_name(String cate_name) {
        this.cate_name = cate_name;
    }

    public String getCate_status() {
        return cate_status;
    }

    public void setCate_status(String cate_status) {
        this.cate_status = cate_status;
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

    public int getMy_role() {
        return my_role;
    }

    public void setMy_role(int my_role) {
        this.my_role = my_role;
    }

    /**
     * Hands back the same list object, not a copy, so adding or removing entries through it
     * changes this entity.
     */
    public List<ChosenServerBean> getChosen_server() {
        return chosen_server;
    }

    /**
     * Keeps the caller's list reference as is, so later changes to that list are seen here.
     */
    public void setChosen_server(List<ChosenServerBean> chosen_server) {
        this.chosen_server = chosen_server;
    }






    /**
     * Leaves out is_invite, unit_price_rate, sender_phone, apply_create_time, create_time,
     * sender_gps and the sender VIP, VIP finish time, company and broker fields, so those never
     * appear in this text.
     */
    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and a null one prints as the text null
        // inside them, e.g. appointment_id='null'; ints and lists are printed without quotes, with
        // lists using their own toString.
        return "InviteEntity{" +
                "appointment_id='" + appointment_id + '\'' +
                ", cate_id='" + cate_id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", comment='" + comment + '\'' +
                ", people_need='" + people_need + '\'' +
                ", status='" + status + '\'' +
                ", appointment_code='" + appointment_code + '\'' +
                ", gender_limit='" + gender_limit + '\'' +
                ", city_id='" + city_id + '\'' +
                ", unit_price='" + unit_price + '\'' +
                ", anonymous='" + anonymous + '\'' +
                ", is_online='" + is_online + '\'' +
                ", gps=" + gps +
                ", cate_name='" + cate_name + '\'' +
                ", cate_status='" + cate_status + '\'' +
                ", sender_nickname='" + sender_nickname + '\'' +
                ", online_type='" + online_type + '\'' +
                ", time_len_seconds='" + time_len_seconds + '\'' +
                ", fee_minutes='" + fee_minutes + '\'' +
                ", start_price='" + start_price + '\'' +
                ", min_minutes='" + min_minutes + '\'' +
                ", want_city='" + want_city + '\'' +
                ", sender_tim_account='" + sender_tim_account + '\'' +
                ", sender_age='" + sender_age + '\'' +
                ", sender_gender=" + sender_gender +
                ", sender_sign='" + sender_sign + '\'' +
                ", sender_headportrait='" + sender_headportrait + '\'' +
                ", start_time='" + start_time + '\'' +
                ", continue_time='" + continue_time + '\'' +
                ", address='" + address + '\'' +
                ", sender_level='" + sender_level + '\'' +
                ", address_comment='" + address_comment + '\'' +
                ", tags='" + tags + '\'' +
                ", item_status=" + item_status +
                ", my_role=" + my_role +
                ", real_cost='" + real_cost + '\'' +
                ", chosen_server=" + chosen_server +
                '}';
    }

    /**
     * Static nested, so an entry can be built on its own without an InviteEntity instance; it is
     * Serializable, so entries in chosen_server can be written along with the parent.
     */
    public static class ChosenServerBean implements Serializable {
        private String is_broker;
        private String server_tim_account;//服务者tim账号
        private String serve_city_id; //服务城市id
        private String serve_city_name; //服务城市
        /**
         * Primitive boolean read through isMe; it is false unless setMe(true) is called.
         */
        private boolean me;
        private String server_id;
        private String nickname;
        private String evaluate_content;
        /**
         * Primitive int, so it reads as 0 when never set.
         */
        private int gender;
        private String age; //生日
        private String headportrait;//头像
        private String height;
        private String weight;
        private String realname_idented;
        private String support_idented;
        private String server_level;
        private String server_sign;
        /**
         * Flags such as this one are strings, so compare them by text with equals.
         */
        private String is_arrive;
        private String progress_status;
        private String progress_price;
        /**
         * Another text flag; null means it was never set, not false.
         */
        private String is_vip;
        private String company;
        private String finish_time;
        private String server_phone;
        /**
         * Starts as the string "0" instead of null, so a bean whose level was never set still
         * returns a non-null value.
         */
        private String evaluate_level = "0"; //评价的好评，中评，差评
        /**
         * An amount kept as text; summing amounts across entries needs each one parsed first.
         */
        private String gift_cost; //礼物打赏金额
        /**
         * Serializing this bean also writes this list, so each VideoEntity in it must be
         * serializable, or writing fails with NotSerializableException.
         */
        private List<VideoEntity> server_videos;


        public String getIs_broker() {
            return is_broker;
        }

        public void setIs_broker(String is_broker) {
            this.is_broker = is_broker;
        }

        public String getProgress_price() {
            return progress_price;
        }

        public String getIs_arrive() {
            return is_arrive;
        }

        public void setIs_arrive(String is_arrive) {
            this.is_arrive = is_arrive;
        }

        public String getIs_vip() {
            return is_vip;
        }

        public void setIs_vip(String is_vip) {
            this.is_vip = is_vip;
        }

        public String getFinish_time() {
            return finish_time;
        }

        public void setFinish_time(String finish_time) {
            this.finish_time = finish_time;
        }

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public void setProgress_price(String progress_price) {
            this.progress_price = progress_price;
        }

        public String getServer_phone() {
            return server_phone;
        }

        public void setServer_phone(String server_phone) {
            this.server_phone = server_phone;
        }

        public boolean isMe() {
            return me;
        }

        public void setMe(boolean me) {
            this.me = me;
        }

        public String getServe_city_name() {
            return serve_city_name;
        }

        public void setServe_city_name(String serve_city_name) {
            this.serve_city_name = serve_city_name;
        }

        public String getServe_city_id() {
            return serve_city_id;
        }

        public void setServe_city_id(String serve_city_id) {
            this.serve_city_id = serve_city_id;
        }

        public String getServer_tim_account() {
            return server_tim_account;
        }

        public void setServer_tim_account(String server_tim_account) {
            this.server_tim_account = server_tim_account;
        }

        public String getServer_id() {
            return server_id;
        }

        public void setServer_id(String server_id) {
            this.server_id = server_id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getEvaluate_content() {
            return evaluate_content;
        }

        public void setEvaluate_content(String evaluate_content) {
            this.evaluate_content = evaluate_content;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getHeadportrait() {
            return headportrait;
        }

        public void setHeadportrait(String headportrait) {
            this.headportrait = headportrait;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public String getRealname_idented() {
            return realname_idented;
        }

        public void setRealname_idented(String realname_idented) {
            this.realname_idented = realname_idented;
        }

        public String getSupport_idented() {
            return support_idented;
        }

        public void setSupport_idented(String support_idented) {
            this.support_idented = support_idented;
        }

        public String getServer_level() {
            return server_level;
        }

        public void setServer_level(String server_level) {
            this.server_level = server_level;
        }

        public String getServer_sign() {
            return server_sign;
        }

        public void setServer_sign(String server_sign) {
            this.server_sign = server_sign;
        }


        public String getProgress_status() {
            return progress_status;
        }

        public void setProgress_status(String progress_status) {
            this.progress_status = progress_status;
        }

        public String getEvaluate_level() {
            return evaluate_level;
        }

        public void setEvaluate_level(String evaluate_level) {
            this.evaluate_level = evaluate_level;
        }

        public String getGift_cost() {
            return gift_cost;
        }

        public void setGift_cost(String gift_cost) {
            this.gift_cost = gift_cost;
        }

        /**
         * Returns the stored list itself, so edits made through it change this bean.
         */
        public List<VideoEntity> getServer_videos() {
            return server_videos;
        }

        public void setServer_videos(List<VideoEntity> server_videos) {
            this.server_videos = server_videos;
        }


    }
}
