// Stand-in for Rong IMKit 2.x's IExtensionModule (io.rong.imkit), written from the app's calls.
package io.rong.imkit;

import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;

/** A module that adds plugins (panel buttons) to the input bar; see RongExtensionManager. */
public interface IExtensionModule {
    /** Called once on registration with the app key given to RongIM.init. */
    void onInit(String appKey);

    void onConnect(String userId);

    void onAttachedToExtension(RongExtension extension);

    void onDetachedFromExtension();

    void onReceivedMessage(Message message);

    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);

    List<IEmoticonTab> getEmoticonTabs();

    void onDisconnect();
}
