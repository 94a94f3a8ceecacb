/*
 * One row of the multi-type home list. The constructor fixes the row's type from the eight
 * constants, and getItemType hands it to the multi-item adapter, which picks a layout per row. The
 * other fields are independent optional payloads, all null until set, so a row is built by
 * constructing it with a type and then setting the fields its layout reads.
 */
package com.mellafen.android.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

public class HomeDataEntity implements MultiItemEntity, Serializable {

    /**
     * Values 1 to 8 must stay distinct for rows to get distinct layouts; the title type is 3 and
     * the category type is 2, so the numbers do not follow declaration order.
     */
    public static final int HEAD_ITEM_TYPE = 1;
    public static final int TITLE_ITEM_TYPE = 3;
    public static final int CATEGORY_ITEM_TYPE = 2;
    public static final int SERVICE_ITEM_TYPE = 4;
    public static final int HOT_ITEM_TYPE = 5;
    public static final int AGENT_ITEM_TYPE = 6;
    public static final int MY_COLLECTION = 7;
    public static final int RV_VIEW_PAGER = 8;

    private int itemType;

    private List<BannerEntity> bannerList;
    private List<String> bannerImageList;
    private List<String> orderList;
    private AboutHairMain aboutHairMain;
    private NearbyServiceEntity nearbyServiceEntity;
    /**
     * Same NearbyServiceEntity type as nearbyServiceEntity, but a separate field, so one row can
     * carry both payloads independently.
     */
    private NearbyServiceEntity hotRecommendEntity;
    private GoldAgentEntity goldAgentEntity;
    private CollectionEntity collectEntity;

    @Override
    public int getItemType() {
        return this.itemType;
    }

    /**
     * There is no setter for itemType, so a row's type cannot change after construction.
     */
    public HomeDataEntity(int itemType) {
        this.itemType = itemType;
    }

    public List<BannerEntity> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerEntity> bannerList) {
        this.bannerList = bannerList;
    }

    public List<String> getBannerImageList() {
        return bannerImageList;
    }

    public void setBannerImageList(List<String> bannerImageList) {
        this.bannerImageList = bannerImageList;
    }

    public List<String> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<String> orderList) {
        this.orderList = orderList;
    }

    public AboutHairMain getAboutHairMain() {
        return aboutHairMain;
    }

    public void setAboutHairMain(AboutHairMain aboutHairMain) {
        this.aboutHairMain = aboutHairMain;
    }

    public NearbyServiceEntity getNearbyServiceEntity() {
        return nearbyServiceEntity;
    }

    public void setNearbyServiceEntity(NearbyServiceEntity nearbyServiceEntity) {
        this.nearbyServiceEntity = nearbyServiceEntity;
    }

    public NearbyServiceEntity getHotRecommendEntity() {
        return hotRecommendEntity;
    }

    public void setHotRecommendEntity(NearbyServiceEntity hotRecommendEntity) {
        this.hotRecommendEntity = hotRecommendEntity;
    }

    public GoldAgentEntity getGoldAgentEntity() {
        return goldAgentEntity;
    }

    public void setGoldAgentEntity(GoldAgentEntity goldAgentEntity) {
        this.goldAgentEntity = goldAgentEntity;
    }

    public CollectionEntity getCollectEntity() {
        return collectEntity;
    }

    public void setCollectEntity(CollectionEntity collectEntity) {
        this.collectEntity = collectEntity;
    }
}
