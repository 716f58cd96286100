// Plain stand-in for Fabric (net.fabricmc.fabric.api.networking.v1.ServerLoginNetworking), not the real thing.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerLoginPacketListenerImpl;

/** Server side of the login queries: the receiver of each channel's answer. Run by {@link MinecraftServer#join}. */
public final class ServerLoginNetworking {
    private static final Map<Identifier, LoginQueryResponseHandler> RECEIVERS = new ConcurrentHashMap<>();

    private ServerLoginNetworking() {
    }

    public static boolean registerGlobalReceiver(Identifier channel, LoginQueryResponseHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    /** Stand-in hook: the receiver of that channel's answers, or null. */
    public static LoginQueryResponseHandler receiver(Identifier channel) {
        return RECEIVERS.get(channel);
    }

    @FunctionalInterface
    public interface LoginQueryResponseHandler {
        void receive(MinecraftServer server, ServerLoginPacketListenerImpl handler, boolean understood,
                FriendlyByteBuf buf, LoginSynchronizer synchronizer, PacketSender responseSender);
    }

    /** The login waits for every future given here before the player joins. */
    @FunctionalInterface
    public interface LoginSynchronizer {
        void waitFor(CompletableFuture<?> future);
    }
}
