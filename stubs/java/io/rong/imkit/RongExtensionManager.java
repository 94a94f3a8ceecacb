// Stand-in for Rong IMKit 2.x's RongExtensionManager (io.rong.imkit), written from the app's calls.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Keeps the registered extension modules; the input bar asks them for its plugins. */
public class RongExtensionManager {
    private static final RongExtensionManager INSTANCE = new RongExtensionManager();

    private final List<IExtensionModule> modules = new ArrayList<>();

    public static RongExtensionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the module (replacing one of the same class) and calls its onInit with the app key.
     * Register after RongIM.init.
     */
    public void registerExtensionModule(IExtensionModule module) {
        for (Iterator<IExtensionModule> it = modules.iterator(); it.hasNext(); ) {
            if (it.next().getClass() == module.getClass()) {
                it.remove();
            }
        }
        modules.add(module);
        module.onInit(RongIM.appKey);
    }

    public List<IExtensionModule> getExtensionModules() {
        return new ArrayList<>(modules);
    }
}
