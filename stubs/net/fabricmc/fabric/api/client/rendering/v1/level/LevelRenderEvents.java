// Plain stand-in for Fabric (net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents), not the real thing.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

/** Fired while a level frame collects what it will draw. */
public final class LevelRenderEvents {
    public static final Event<CollectSubmits> COLLECT_SUBMITS = new Event<>(listeners -> context -> {
        for (CollectSubmits listener : listeners) {
            listener.collectSubmits(context);
        }
    });

    private LevelRenderEvents() {
    }

    @FunctionalInterface
    public interface CollectSubmits {
        void collectSubmits(LevelRenderContext context);
    }
}
