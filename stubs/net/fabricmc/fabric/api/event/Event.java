// Plain stand-in for Fabric (net.fabricmc.fabric.api.event.Event), not the real thing.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * A list of listeners. {@code register} appends; {@code invoker()} is built once by the event's
 * owner from the live list and calls the listeners in order with the callback's own rule.
 */
public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }
}
