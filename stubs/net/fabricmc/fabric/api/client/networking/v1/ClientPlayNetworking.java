// Plain stand-in for Fabric (net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking), not the real thing.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client side of play payloads, in process: a payload sent by the current client
 * ({@link Minecraft#getInstance()}) runs the server receiver for its server player.
 */
public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** True when the server registered a receiver for that type. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return ServerPlayNetworking.hasReceiver(type);
    }

    public static void send(CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        if (client == null) {
            throw new IllegalStateException("No client to send " + payload.type().id() + " from");
        }
        ServerPlayNetworking.receive(client.serverPlayer(), payload);
    }

    /** Stand-in hook: true when the client side registered a receiver for that type. */
    public static boolean hasReceiver(CustomPacketPayload.Type<?> type) {
        return RECEIVERS.containsKey(type.id());
    }

    /** Stand-in hook: runs the client receiver of that payload on that client. */
    @SuppressWarnings("unchecked")
    public static void receive(Minecraft client, CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler != null) {
            handler.receive(payload, () -> client);
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();
    }
}
