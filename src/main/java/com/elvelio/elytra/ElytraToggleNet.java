package com.elvelio.elytra;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Réseau du vol plané (client → serveur) :
 *  • Close — le joueur relâche « voler » → arrêter le vol plané côté serveur.
 */
public final class ElytraToggleNet {

    private ElytraToggleNet() {}

    /** Le joueur vient de relâcher la touche → arrêter le vol plané. (Payload vide.) */
    public record Close() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Close> TYPE =
                new CustomPacketPayload.Type<>(
                        Identifier.fromNamespaceAndPath("elvelio", "elytra_close"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Close> CODEC =
                StreamCodec.unit(new Close());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public static void register() {
        // Registered for serverbound play only, so the client can send Close but is never sent
        // one.
        PayloadTypeRegistry.serverboundPlay().register(Close.TYPE, Close.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(
                Close.TYPE, (payload, context) -> {
                    ServerPlayer player = context.player();
                    // This guard makes the packet a no-op when the player is not gliding, so
                    // repeated or late Close packets have no effect.
                    if (player.isFallFlying()) {
                        player.stopFallFlying();
                    }
                });
    }
}
