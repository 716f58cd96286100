// Plain stand-in for Fabric (net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents), not the real thing.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

/** The client leaves its server; fired by {@link net.minecraft.server.MinecraftServer#leave} for a mod client. */
public final class ClientPlayConnectionEvents {
    public static final Event<Disconnect> DISCONNECT = new Event<>(list -> (handler, client) -> {
        for (Disconnect l : list) l.onPlayDisconnect(handler, client);
    });

    private ClientPlayConnectionEvents() {
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ClientPacketListener handler, Minecraft client);
    }
}
