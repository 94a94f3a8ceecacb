// Stand-in for PictureViewer (com.SuperKotlin.pictureviewer), written from the app's calls.
package com.SuperKotlin.pictureviewer;

import java.util.ArrayList;

/** What {@link ImagePagerActivity} shows: the image URLs, the first page and the viewer's options. */
public class PictureConfig {

    final ArrayList<String> listData;
    final int position;
    final String downloadPath;
    final boolean isShowNumber;
    final boolean needDownload;
    final boolean isShowWaterMark;
    final int placeHolder;

    private PictureConfig(Builder builder) {
        listData = builder.listData;
        position = builder.position;
        downloadPath = builder.downloadPath;
        isShowNumber = builder.isShowNumber;
        needDownload = builder.needDownload;
        isShowWaterMark = builder.isShowWaterMark;
        placeHolder = builder.placeHolder;
    }

    /** Builds a {@link PictureConfig}. */
    public static class Builder {
        private ArrayList<String> listData = new ArrayList<>();
        private int position;
        private String downloadPath = "pictureviewer";
        private boolean isShowNumber = true;
        private boolean needDownload;
        private boolean isShowWaterMark;
        private int placeHolder;

        /** The image URLs or file paths, in page order. */
        public Builder setListData(ArrayList<String> listData) {
            this.listData = listData == null ? new ArrayList<String>() : listData;
            return this;
        }

        /** The page shown first. */
        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        /** Folder under the public Pictures directory that saved images go to. */
        public Builder setDownloadPath(String downloadPath) {
            this.downloadPath = downloadPath;
            return this;
        }

        /** Shows "page/count" at the top. */
        public Builder setIsShowNumber(boolean isShowNumber) {
            this.isShowNumber = isShowNumber;
            return this;
        }

        /** Shows a button that saves the current image. */
        public Builder needDownload(boolean needDownload) {
            this.needDownload = needDownload;
            return this;
        }

        /** Shows the app's name over the images. */
        public Builder isShowWaterMark(boolean isShowWaterMark) {
            this.isShowWaterMark = isShowWaterMark;
            return this;
        }

        /** Drawable shown while an image loads or when it fails. */
        public Builder setPlacrHolder(int placeHolder) {
            this.placeHolder = placeHolder;
            return this;
        }

        public PictureConfig build() {
            return new PictureConfig(this);
        }
    }
}
