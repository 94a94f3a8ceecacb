/*
 * Holds one recommended server profile: id, nickname, reason, portrait, gender, age, height,
 * weight, sign, verification and level values, serve city id and name, three evaluation tallies,
 * and a list of videos described by the nested ServerVideosBean. Every field is private and
 * reached only through a getter and setter that do no checks or conversion, so numeric values such
 * as height, weight and the tallies must be parsed by callers. Unlike InviteEntity, neither class
 * implements Serializable, so writing an instance with Java serialization throws
 * NotSerializableException.
 */
package com.mellafen.android.entity;

import java.util.List;

public class RecommendEntity {

    private String server_id;
    private String nickname;
    private String recommend_reason;
    private String headportrait;
    /**
     * Primitive int, so it reads as 0 when never set.
     */
    private int gender;
    private String age;
    private String height;
    private String weight;
    private String server_sign;
    private String realname_idented;
    private String support_idented;
    private String server_level;
    /**
     * Paired with serve_city_name, but the two are set independently, so nothing here keeps them
     * consistent.
     */
    private String serve_city;
    private String serve_city_name;
    /**
     * The three evaluation tallies are strings, so totals or ratios need each one parsed first;
     * for example, "8", "1" and "1" give 10 in all, with 8 of the 10 good.
     */
    private String good_evaluate;
    private String medium_evaluate;
    private String bad_evaluate;
    /**
     * Null until setServer_videos is called; the getter returns this same list, so edits made
     * through it change the entity.
     */
    private List<ServerVideosBean> server_videos;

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

    public String getRecommend_reason() {
        return recommend_reason;
    }

    public void setRecommend_reason(String recommend_reason) {
        this.recommend_reason = recommend_reason;
    }

    public String getHeadportrait() {
        return headportrait;
    }

    public void setHeadportrait(String headportrait) {
        this.headportrait = headportrait;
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

    public String getServer_sign() {
        return server_sign;
    }

    public void setServer_sign(String server_sign) {
        this.server_sign = server_sign;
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

    public String getServe_city() {
        return serve_city;
    }

    public void setServe_city(String serve_city) {
        this.serve_city = serve_city;
    }

    public String getServe_city_name() {
        return serve_city_name;
    }

    public void setServe_city_name(String serve_city_name) {
        this.serve_city_name = serve_city_name;
    }

    public String getGood_evaluate() {
        return good_evaluate;
    }

    public void setGood_evaluate(String good_evaluate) {
        this.good_evaluate = good_evaluate;
    }

    public String getMedium_evaluate() {
        return medium_evaluate;
    }

    public void setMedium_evaluate(String medium_evaluate) {
        this.medium_evaluate = medium_evaluate;
    }

    public String getBad_evaluate() {
        return bad_evaluate;
    }

    public void setBad_evaluate(String bad_evaluate) {
        this.bad_evaluate = bad_evaluate;
    }

    public List<ServerVideosBean> getServer_videos() {
        return server_videos;
    }

    public void setServer_videos(List<ServerVideosBean> server_videos) {
        this.server_videos = server_videos;
    }

    /**
     * Static nested, so it is built without a RecommendEntity instance; all its fields are plain
     * strings, including the is_def and is_top flags, which callers compare as text.
     */
    public static class ServerVideosBean {

        private String video_id;
        private String video_url;
        private String is_def;
        private String is_top;
        /**
         * Kept as text; nothing here parses it or orders videos by it.
         */
        private String create_time;
        private String status;

        public String getVideo_id() {
            return video_id;
        }

        public void setVideo_id(String video_id) {
            this.video_id = video_id;
        }

        public String getVideo_url() {
            return video_url;
        }

        public void setVideo_url(String video_url) {
            this.video_url = video_url;
        }

        public String getIs_def() {
            return is_def;
        }

        public void setIs_def(String is_def) {
            this.is_def = is_def;
        }

        public String getIs_top() {
            return is_top;
        }

        public void setIs_top(String is_top) {
            this.is_top = is_top;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
