package com.mellafen.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The album photos uploaded on one date.
 */
public class AlbumEntity {

    private String date_time;
    private ArrayList<PhotoInfo> photo_info;

    public String getDate_time() {
        return date_time;
    }

    public ArrayList<PhotoInfo> getPhoto_info() {
        return photo_info;
    }

    /**
     * One photo. status is text ("1" is compared); select is UI state and starts false.
     */
    public static class PhotoInfo implements Serializable {

        private String photo_id;
        private String photo_url;
        private String status;
        private boolean select;

        public String getPhoto_id() {
            return photo_id;
        }

        public String getPhoto_url() {
            return photo_url;
        }

        public String getStatus() {
            return status;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
