// Plain stand-in for Fabric (net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry), not the real thing.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The payload types of one direction (their codecs are not needed in-process). A payload is sent only once its type is here. */
public final class PayloadTypeRegistry<B extends RegistryFriendlyByteBuf> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND_PLAY = new PayloadTypeRegistry<>("clientbound");
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND_PLAY = new PayloadTypeRegistry<>("serverbound");

    private final String direction;
    private final Set<Identifier> ids = ConcurrentHashMap.newKeySet();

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
        if (!ids.add(type.id())) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is already registered (" + direction + ")");
        }
    }

    /** Throws unless that payload's type was registered in this direction, as the real send would. */
    void checkRegistered(CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        if (!ids.contains(id)) {
            throw new IllegalArgumentException("Payload type " + id + " is not registered (" + direction + " play)");
        }
    }
}
