package io.rong.callkit.usergift;

/**
 * Holds the gift providers that GiftExtensionModule was built with.
 */
public class GiftContext {

    private static GiftContext instance;

    private IGiftInfoProvider contactCardInfoProvider;
    private IGiftSelectListProvider contactCardSelectListProvider;

    private GiftContext() {
    }

    public static synchronized GiftContext getInstance() {
        if (instance == null) {
            instance = new GiftContext();
        }
        return instance;
    }

    public void setContactCardInfoProvider(IGiftInfoProvider provider) {
        this.contactCardInfoProvider = provider;
    }

    public IGiftInfoProvider getContactCardInfoProvider() {
        return contactCardInfoProvider;
    }

    public void setContactCardSelectListProvider(IGiftSelectListProvider provider) {
        this.contactCardSelectListProvider = provider;
    }

    public IGiftSelectListProvider getContactCardSelectListProvider() {
        return contactCardSelectListProvider;
    }
}
