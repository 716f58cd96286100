// Plain stand-in for Fabric (net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents), not the real thing.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

/** Fired at the start and end of each client tick. */
public final class ClientTickEvents {
    public static final Event<StartTick> START_CLIENT_TICK = new Event<>(listeners -> client -> {
        for (StartTick listener : listeners) {
            listener.onStartTick(client);
        }
    });
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(listeners -> client -> {
        for (EndTick listener : listeners) {
            listener.onEndTick(client);
        }
    });

    private ClientTickEvents() {
    }

    @FunctionalInterface
    public interface StartTick {
        void onStartTick(Minecraft client);
    }

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(Minecraft client);
    }
}
