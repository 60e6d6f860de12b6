// Stand-in for Fabric API: Event, a list of listeners the game calls in order.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** For the game: the listeners to call, in registration order. */
    public List<T> listeners() {
        return List.copyOf(listeners);
    }
}
