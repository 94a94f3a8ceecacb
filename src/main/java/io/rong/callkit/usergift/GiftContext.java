/*
 * Process-wide holder for the two gift providers; getters return null until the matching setter
 * has run.
 */
package io.rong.callkit.usergift;

/**
 * Holds the gift providers that GiftExtensionModule was built with.
 */
public class GiftContext {

    private static GiftContext instance;

    private IGiftInfoProvider giftInfoProvider;
    private IGiftSelectListProvider giftSelectListProvider;

    private GiftContext() {
    }

    /**
     * Lazily creates the single instance; synchronized so two first callers cannot build two
     * instances, though the setters themselves are not synchronized.
     */
    public static synchronized GiftContext getInstance() {
        if (instance == null) {
            instance = new GiftContext();
        }
        return instance;
    }

    public void setGiftInfoProvider(IGiftInfoProvider provider) {
        this.giftInfoProvider = provider;
    }

    public IGiftInfoProvider getGiftInfoProvider() {
        return giftInfoProvider;
    }

    public void setGiftSelectListProvider(IGiftSelectListProvider provider) {
        this.giftSelectListProvider = provider;
    }

    public IGiftSelectListProvider getGiftSelectListProvider() {
        return giftSelectListProvider;
    }
}
