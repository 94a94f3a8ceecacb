/*
 * One row of a multi-type category list. The row's type is fixed at construction from the three
 * constants and handed to the list adapter through getItemType. All other fields start as null and
 * are filled by setters afterwards, so code that reads a row must allow for any of them being
 * unset.
 */
package com.mellafen.android.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

public class AllCategoryEntity implements MultiItemEntity, Serializable {

    /**
     * Values 1, 2 and 3 mark head, middle and end rows; they must stay distinct for the rows to
     * get distinct layouts.
     */
    public static final int ALL_CATEGORY_HEAD = 1;
    public static final int ALL_CATEGORY = 2;
    public static final int ALL_CATEGORY_END = 3;

    private int itemType;
    private String videoImage;
    private String warningImageTips;
    private List<String> bannerImageList;
    private List<BannerEntity> bannerEntityList;
    private AboutHairMain aboutHairMain;

    public AboutHairMain getAboutHairMain() {
        return aboutHairMain;
    }

    public void setAboutHairMain(AboutHairMain aboutHairMain) {
        this.aboutHairMain = aboutHairMain;
    }

    public List<String> getBannerImageList() {
        return bannerImageList;
    }

    public void setBannerImageList(List<String> bannerImageList) {
        this.bannerImageList = bannerImageList;
    }

    public List<BannerEntity> getBannerEntityList() {
        return bannerEntityList;
    }

    public void setBannerEntityList(List<BannerEntity> bannerEntityList) {
        this.bannerEntityList = bannerEntityList;
    }

    public String getVideoImage() {
        return videoImage;
    }

    public void setVideoImage(String videoImage) {
        this.videoImage = videoImage;
    }

    public String getWarningImageTips() {
        return warningImageTips;
    }

    public void setWarningImageTips(String warningImageTips) {
        this.warningImageTips = warningImageTips;
    }

    /**
     * The only place the type is set, since there is no setter, so a row keeps its type for its
     * whole life.
     */
    public AllCategoryEntity(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return this.itemType;
    }
}
