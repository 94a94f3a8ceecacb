/*
 * Carries viewer settings through static fields. Building a VideoShowConfig copies the Builder's
 * values into them, and VideoViewPagerShowActivity.startActivity reads the statics, not the
 * instance, so the last config built applies to the next launch.
 */
package com.mellafen.android.ui.personalcenter;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoShowConfig {
    public static ArrayList<String> list;
    public static int position;
    public static boolean mIsShowNumber = true;
    public static boolean needDownload = false;
    public static boolean isShowWaterMark = false;

    public VideoShowConfig(Builder builder) {
        // needDownload has no Builder setter, so each build resets it to false.
        mIsShowNumber = builder.mIsShowNumber;
        needDownload = builder.needDownload;
        position = builder.position;
        list = builder.list;
        isShowWaterMark = builder.isShowWaterMark;
    }

    public static class Builder implements Serializable {
        private ArrayList<String> list;

        /**
         * Defaults apply to any setter not called: the number is shown, position is 0, there is no
         * watermark, and the list is null.
         */
        private boolean mIsShowNumber = true;

        private boolean needDownload = false;

        private int position = 0;

        private boolean isShowWaterMark = false;

        public Builder() {

        }

        public Builder setListData(ArrayList<String> list) {
            this.list = list;
            return this;
        }

        public Builder setPosition(int pos) {
            this.position = pos;
            return this;
        }

        public Builder isShowWaterMark(boolean isShowWaterMark) {
            this.isShowWaterMark = isShowWaterMark;
            return this;
        }


        public Builder setIsShowNumber(boolean mIsShowNumber) {
            this.mIsShowNumber = mIsShowNumber;
            return this;
        }

        public VideoShowConfig build() {
            return new VideoShowConfig(this);
        }
    }
}
