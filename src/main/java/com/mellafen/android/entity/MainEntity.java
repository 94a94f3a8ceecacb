/*
 * App's getImUserInfo builds this with Gson from the body of a getuserbyid answer. It reads base's
 * nickname and headportrait for the IM user cache, so field names must stay equal to the server's
 * keys. The object has no setters. Each part is null when its key is missing, and App catches the
 * exception this causes.
 */
package com.mellafen.android.entity;

import java.util.List;

/**
 * A user's full profile in three parts: base (identity and body data), server (the provider
 * side) and user (level and signature). Text flags such as is_vip are compared as strings.
 */
public class MainEntity {

    private String user_id;
    private BaseBean base;
    private ServerBean server;
    private UserBean user;

    public String getUser_id() {
        return user_id;
    }

    public BaseBean getBase() {
        return base;
    }

    public ServerBean getServer() {
        return server;
    }

    public UserBean getUser() {
        return user;
    }

    public static class BaseBean {

        private String nickname;
        /**
         * App turns an empty or missing headportrait into a null portrait Uri before use.
         */
        private String headportrait;
        /**
         * An int, unlike the text fields around it.
         */
        private int gender;
        private String age;
        private String birthday;
        private String height;
        private String weight;
        private String constellation;
        private String city;
        private String phone;
        /**
         * is_vip, is_broker, is_company and realname_idented are text, while is_server is a
         * boolean. Keep each type when editing, since Gson maps keys to these declared types.
         */
        private String is_vip;
        private String vip_finish_time;
        private String is_broker;
        private String is_company;
        private String realname_idented;
        private boolean is_server;

        public String getNickname() {
            return nickname;
        }

        public String getHeadportrait() {
            return headportrait;
        }

        public int getGender() {
            return gender;
        }

        public String getAge() {
            return age;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getHeight() {
            return height;
        }

        public String getWeight() {
            return weight;
        }

        public String getConstellation() {
            return constellation;
        }

        public String getCity() {
            return city;
        }

        public String getPhone() {
            return phone;
        }

        public String getIs_vip() {
            return is_vip;
        }

        public String getVip_finish_time() {
            return vip_finish_time;
        }

        public String getIs_broker() {
            return is_broker;
        }

        public String getIs_company() {
            return is_company;
        }

        public String getRealname_idented() {
            return realname_idented;
        }

        public boolean isIs_server() {
            return is_server;
        }
    }

    public static class ServerBean {

        /**
         * Provider-side state. Its values are text, and videos is the only list in the profile.
         */
        private String server_status;
        private String server_sign;
        private String serve_city;
        private String support_idented;
        private List<VideoEntity> videos;

        public String getServer_status() {
            return server_status;
        }

        public String getServer_sign() {
            return server_sign;
        }

        public String getServe_city() {
            return serve_city;
        }

        public String getSupport_idented() {
            return support_idented;
        }

        public List<VideoEntity> getVideos() {
            return videos;
        }
    }

    public static class UserBean {

        /**
         * user_level is text, like the other numeric-looking values here.
         */
        private String user_level;
        private String user_sign;

        public String getUser_level() {
            return user_level;
        }

        public String getUser_sign() {
            return user_sign;
        }
    }
}
