/*
 * Callback for a plugin click, receiving the clicked index, the current fragment, the extension
 * and the plugin module.
 */
package io.rong.callkit.usergift;

import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public interface IGiftSelectListProvider {
    void onContactPluginClick(int index, Fragment currentFragment, RongExtension extension, IPluginModule pluginModule);
}
