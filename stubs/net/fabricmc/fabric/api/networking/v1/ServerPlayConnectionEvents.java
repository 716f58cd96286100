// Plain stand-in for Fabric (net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents), not the real thing.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** A player joins (after login) or leaves; fired by {@link MinecraftServer#join} and {@link MinecraftServer#leave}. */
public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(list -> (handler, sender, server) -> {
        for (Join l : list) l.onPlayReady(handler, sender, server);
    });
    public static final Event<Disconnect> DISCONNECT = new Event<>(list -> (handler, server) -> {
        for (Disconnect l : list) l.onPlayDisconnect(handler, server);
    });

    private ServerPlayConnectionEvents() {
    }

    @FunctionalInterface
    public interface Join {
        void onPlayReady(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server);
    }
}
