// Stand-in for Rong IMKit 2.x's EventBus (io.rong.eventbus), written from the app's calls.
package io.rong.eventbus;

/**
 * The IM kit's event bus. It hands every call on to a greenrobot EventBus 2.4 of its own, so
 * subscribers receive events through their {@code onEvent*} methods (e.g. onEventMainThread).
 */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    private final de.greenrobot.event.EventBus bus = new de.greenrobot.event.EventBus();

    /** The one bus of the kit; RongContext's bus is this one too. */
    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
