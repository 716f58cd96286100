// Plain stand-in for Fabric (net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents), not the real thing.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/** Fired by {@link MinecraftServer#tick}: server start/end, and around each level's tick. */
public final class ServerTickEvents {
    public static final Event<StartTick> START_SERVER_TICK = new Event<>(list -> server -> {
        for (StartTick l : list) l.onStartTick(server);
    });
    public static final Event<EndTick> END_SERVER_TICK = new Event<>(list -> server -> {
        for (EndTick l : list) l.onEndTick(server);
    });
    public static final Event<StartWorldTick> START_WORLD_TICK = new Event<>(list -> level -> {
        for (StartWorldTick l : list) l.onStartTick(level);
    });
    public static final Event<EndWorldTick> END_WORLD_TICK = new Event<>(list -> level -> {
        for (EndWorldTick l : list) l.onEndTick(level);
    });

    private ServerTickEvents() {
    }

    @FunctionalInterface
    public interface StartTick {
        void onStartTick(MinecraftServer server);
    }

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }

    @FunctionalInterface
    public interface StartWorldTick {
        void onStartTick(ServerLevel level);
    }

    @FunctionalInterface
    public interface EndWorldTick {
        void onEndTick(ServerLevel level);
    }
}
