// Plain stand-in for Fabric (net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents), not the real thing.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/** Server start and stop; fired by {@link MinecraftServer#start} and {@link MinecraftServer#stop}. */
public final class ServerLifecycleEvents {
    public static final Event<ServerStarting> SERVER_STARTING = new Event<>(list -> server -> {
        for (ServerStarting l : list) l.onServerStarting(server);
    });
    public static final Event<ServerStarted> SERVER_STARTED = new Event<>(list -> server -> {
        for (ServerStarted l : list) l.onServerStarted(server);
    });
    public static final Event<ServerStopping> SERVER_STOPPING = new Event<>(list -> server -> {
        for (ServerStopping l : list) l.onServerStopping(server);
    });
    public static final Event<ServerStopped> SERVER_STOPPED = new Event<>(list -> server -> {
        for (ServerStopped l : list) l.onServerStopped(server);
    });

    /**
     * Fabric's class also has data pack reload and data pack sync events; this stub has only the
     * four start and stop events.
     */
    private ServerLifecycleEvents() {
    }

    @FunctionalInterface
    public interface ServerStarting {
        void onServerStarting(MinecraftServer server);
    }

    @FunctionalInterface
    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }

    @FunctionalInterface
    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }

    @FunctionalInterface
    public interface ServerStopped {
        void onServerStopped(MinecraftServer server);
    }
}
