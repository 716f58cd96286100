// Plain stand-in for Fabric (net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking), not the real thing.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server side of play payloads, in process: a payload sent to a player is logged in its
 * received() and handed to the receiver its client registered, if it has the mod.
 */
public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** True when the player's client has the mod and registered a receiver for that type. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.hasModClient() && ClientPlayNetworking.hasReceiver(type);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        PayloadTypeRegistry.clientboundPlay().checkRegistered(payload);
        player.received().add("[payload] " + payload.type().id());
        if (!canSend(player, payload.type())) {
            return;
        }
        Minecraft previous = Minecraft.getInstance();
        try {
            ClientPlayNetworking.receive(Minecraft.forPlayer(player), payload);
        } finally {
            if (previous != null) {
                Minecraft.forPlayer(previous.serverPlayer());
            }
        }
    }

    /** Stand-in hook: true when the server registered a receiver for that type. */
    public static boolean hasReceiver(CustomPacketPayload.Type<?> type) {
        return RECEIVERS.containsKey(type.id());
    }

    /** Stand-in hook: runs the server receiver of that payload for the player who sent it. */
    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer player, CustomPacketPayload payload) {
        PayloadTypeRegistry.serverboundPlay().checkRegistered(payload);
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler != null) {
            handler.receive(payload, () -> player);
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        ServerPlayer player();
    }
}
