// Plain stand-in for Fabric (net.fabricmc.fabric.api.client.networking.v1.ClientLoginNetworking), not the real thing.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

/** Client side of the login queries: the answer to each channel. Run by {@link net.minecraft.server.MinecraftServer#join}. */
public final class ClientLoginNetworking {
    private static final Map<Identifier, LoginQueryRequestHandler> RECEIVERS = new ConcurrentHashMap<>();

    private ClientLoginNetworking() {
    }

    public static boolean registerGlobalReceiver(Identifier channel, LoginQueryRequestHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    /** Stand-in hook: the client's receiver for that channel, or null (the query is then not understood). */
    public static LoginQueryRequestHandler receiver(Identifier channel) {
        return RECEIVERS.get(channel);
    }

    @FunctionalInterface
    public interface LoginQueryRequestHandler {
        /** The answer; the listeners given to {@code listenerAdder} run once it has been sent. */
        CompletableFuture<FriendlyByteBuf> receive(Minecraft client, ClientPacketListener handler, FriendlyByteBuf buf,
                Consumer<Runnable> listenerAdder);
    }
}
