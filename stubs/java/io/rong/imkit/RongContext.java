// Stand-in for Rong IMKit 2.x's RongContext (io.rong.imkit), written from the app's calls.
package io.rong.imkit;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

import java.util.HashMap;
import java.util.Map;

/** The kit's shared state: its event bus and the message templates (item providers). */
public class RongContext {
    private static final RongContext INSTANCE = new RongContext();

    private final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider<?>> templates =
            new HashMap<>();

    public static RongContext getInstance() {
        return INSTANCE;
    }

    /** The kit's event bus (the same as io.rong.eventbus.EventBus.getDefault()). */
    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    /** Keeps the provider for the content class named by its @ProviderTag(messageContent). */
    public void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        templates.put(tag.messageContent(), provider);
    }

    /** The provider registered for the content class, or null. */
    public IContainerItemProvider.MessageProvider<?> getMessageTemplate(Class<? extends MessageContent> type) {
        return templates.get(type);
    }
}
