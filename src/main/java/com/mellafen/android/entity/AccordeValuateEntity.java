/*
 * Holds three parallel lists of selectable entries, one list per level. Each entry carries an id,
 * display text and a checked flag. The class is a plain data holder with getters and setters and
 * no logic of its own.
 */
package com.mellafen.android.entity;

import java.util.List;

public class AccordeValuateEntity {

    private List<LvBean> lv_3;
    private List<LvBean> lv_2;
    private List<LvBean> lv_1;

    public List<LvBean> getLv_3() {
        return lv_3;
    }

    public void setLv_3(List<LvBean> lv_3) {
        this.lv_3 = lv_3;
    }

    public List<LvBean> getLv_2() {
        return lv_2;
    }

    public void setLv_2(List<LvBean> lv_2) {
        this.lv_2 = lv_2;
    }

    public List<LvBean> getLv_1() {
        return lv_1;
    }

    public void setLv_1(List<LvBean> lv_1) {
        this.lv_1 = lv_1;
    }

    public static class LvBean {
        private String accord_id;
        private String content;
        /**
         * Defaults to false, so a newly created entry is unchecked unless a setter or a
         * deserializer supplies true.
         */
        private boolean is_check = false;

        public String getAccord_id() {
            return accord_id;
        }

        public void setAccord_id(String accord_id) {
            this.accord_id = accord_id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public boolean isIs_check() {
            return is_check;
        }

        public void setIs_check(boolean is_check) {
            this.is_check = is_check;
        }
    }
}
