/*
 * Registers the two gift message types and their list renderers with RongIM, and offers a gift
 * plugin in private and group conversations. The constructors store the given info provider and
 * select-list provider in the GiftContext singleton. Those providers are therefore shared across
 * the process, and each construction overwrites them. The click listener is kept per instance and
 * handed to both item providers when onInit runs. The attach, detach, receive, connect and
 * disconnect callbacks do nothing.
 */
package io.rong.callkit.usergift;

import io.rong.callkit.usergift.message.GiftMessage;
import io.rong.callkit.usergift.message.GiftMessageItemProvider;
import io.rong.callkit.usergift.message.GiftNewMessage;
import io.rong.callkit.usergift.message.GiftNewMessageItemProvider;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class GiftExtensionModule implements IExtensionModule {
    /**
     * Passed to both item providers in onInit. It stays null with the no-argument constructor, and
     * GiftMessageItemProvider checks for null before calling it.
     */
    private IGiftClickListener giftClickListener;

    public GiftExtensionModule() {
    }

    public GiftExtensionModule(IGiftSelectListProvider giftSelectListProvider, IGiftInfoProvider giftInfoProvider, IGiftClickListener giftClickListener) {
        GiftContext.getInstance().setGiftSelectListProvider(giftSelectListProvider);
        GiftContext.getInstance().setGiftInfoProvider(giftInfoProvider);
        this.giftClickListener = giftClickListener;
    }

    /**
     * Sets only the info provider, so GiftContext keeps whatever select-list provider was set
     * before.
     */
    public GiftExtensionModule(IGiftInfoProvider giftInfoProvider, IGiftClickListener giftClickListener) {
        GiftContext.getInstance().setGiftInfoProvider(giftInfoProvider);
        this.giftClickListener = giftClickListener;
    }


    @Override
    public void onInit(String s) {
        // Each of the two message classes is registered together with its own renderer, and both
        // renderers share this module's click listener.
        RongIM.registerMessageType(GiftMessage.class);
        RongIM.registerMessageTemplate(new GiftMessageItemProvider(giftClickListener));
        RongIM.registerMessageType(GiftNewMessage.class);
        RongIM.registerMessageTemplate(new GiftNewMessageItemProvider(giftClickListener));
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        // A new list is built on each call. Any conversation type other than private or group gets
        // an empty list, so the gift plugin does not appear there.
        List<IPluginModule> pluginModuleList = new ArrayList<>();
        if (conversationType.equals(Conversation.ConversationType.PRIVATE) ||
                conversationType.equals(Conversation.ConversationType.GROUP)) {
            pluginModuleList.add(new GiftPlugin());
        }
        return pluginModuleList;
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        // Returns null rather than an empty list; this module contributes no emoticon tabs.
        return null;
    }

    @Override
    public void onAttachedToExtension(RongExtension rongExtension) {
    }

    @Override
    public void onDetachedFromExtension() {
    }

    @Override
    public void onReceivedMessage(Message message) {
    }

    @Override
    public void onConnect(String s) {
    }

    @Override
    public void onDisconnect() {
    }
}
