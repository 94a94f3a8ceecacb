package io.rong.callkit.newface;

/**
 * One gift from the gift list. unit_price is text;
 * effect_url is the animation played after sending; selected is UI state for the gift grid.
 */
public class GiftEntity {

    private String gift_id;
    private String name;
    private String icon_url;
    private String effect_url;
    private String unit_price;
    private boolean selected;

    public String getGift_id() {
        return gift_id;
    }

    public String getName() {
        return name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getEffect_url() {
        return effect_url;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
