// Plain stand-in for Fabric (net.fabricmc.fabric.api.networking.v1.ServerLoginConnectionEvents), not the real thing.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerLoginPacketListenerImpl;

/** Start of the login phase, where the server sends its queries; fired by {@link MinecraftServer#join}. */
public final class ServerLoginConnectionEvents {
    public static final Event<QueryStart> QUERY_START = new Event<>(list -> (handler, server, sender, synchronizer) -> {
        for (QueryStart l : list) l.onLoginStart(handler, server, sender, synchronizer);
    });

    private ServerLoginConnectionEvents() {
    }

    @FunctionalInterface
    public interface QueryStart {
        void onLoginStart(ServerLoginPacketListenerImpl handler, MinecraftServer server, PacketSender sender,
                ServerLoginNetworking.LoginSynchronizer synchronizer);
    }
}
