// Plain stand-in for Fabric (net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry), not the real thing.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The payload types of one direction, each with its codec. A payload is sent only once its type is here. */
public final class PayloadTypeRegistry<B extends RegistryFriendlyByteBuf> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND_PLAY = new PayloadTypeRegistry<>("clientbound");
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND_PLAY = new PayloadTypeRegistry<>("serverbound");

    private final String direction;
    private final Map<Identifier, StreamCodec<? super B, ?>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistry(String direction) {
        this.direction = direction;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND_PLAY;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND_PLAY;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        if (codecs.putIfAbsent(type.id(), codec) != null) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is already registered (" + direction + ")");
        }
    }

    /** Throws unless that payload's type was registered in this direction, as the real send would. */
    void checkRegistered(CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        if (!codecs.containsKey(id)) {
            throw new IllegalArgumentException("Payload type " + id + " is not registered (" + direction + " play)");
        }
    }
}
