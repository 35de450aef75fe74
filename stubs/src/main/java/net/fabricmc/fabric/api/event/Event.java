/*
 * Stand-in for Fabric's Event: a list of listeners of one callback type. register adds one;
 * whoever fires the event walks listeners() and calls each in the order they registered.
 */
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** The registered listeners, oldest first; the firing side calls each one. */
    public List<T> listeners() {
        return listeners;
    }
}
