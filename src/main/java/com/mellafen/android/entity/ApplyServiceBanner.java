/*
 * Holds the text and pictures for an apply-to-serve screen: a title and a description for a left
 * and a right button, plus a list of banners with their own title, content and image address.
 * Values are only stored and returned by plain accessors; nothing is derived or checked, and any
 * field may be null until set.
 */
package com.mellafen.android.entity;

import java.util.ArrayList;

public class ApplyServiceBanner {

    /**
     * title : 做发型师-赚钱不简单
     * content : 一次完美的服务
     */

    /**
     * button_title_left : 向平台提交申请
     * button_content_left : 免费加入 无经验的也可轻松入驻
     * button_title_right : 重磅好消息
     * button_content_right : 玩转新世界 VR美发给您最美效果
     */

    private String button_title_left;
    private String button_content_left;
    private String button_title_right;
    private String button_content_right;
    /**
     * Declared as ArrayList rather than List, so setBanner_list accepts only an ArrayList.
     */
    private ArrayList<ServiceBanner> banner_list;

    public String getButton_title_left() {
        return button_title_left;
    }

    public void setButton_title_left(String button_title_left) {
        this.button_title_left = button_title_left;
    }

    public String getButton_content_left() {
        return button_content_left;
    }

    public void setButton_content_left(String button_content_left) {
        this.button_content_left = button_content_left;
    }

    public String getButton_title_right() {
        return button_title_right;
    }

    public void setButton_title_right(String button_title_right) {
        this.button_title_right = button_title_right;
    }

    public String getButton_content_right() {
        return button_content_right;
    }

    public void setButton_content_right(String button_content_right) {
        this.button_content_right = button_content_right;
    }

    /**
     * Returns the stored list itself, so adding or removing banners through it changes this
     * object.
     */
    public ArrayList<ServiceBanner> getBanner_list() {
        return banner_list;
    }

    public void setBanner_list(ArrayList<ServiceBanner> banner_list) {
        this.banner_list = banner_list;
    }

    /**
     * Static nested class, so a banner can exist without an ApplyServiceBanner and holds no
     * reference to one; unlike AboutHairMain.TagsBean it is not Serializable.
     */
    public static class ServiceBanner {
        private String title;
        private String content;
        private String image_url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }
    }
}
