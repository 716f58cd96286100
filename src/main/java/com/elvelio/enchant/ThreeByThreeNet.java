package com.elvelio.enchant;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Réseau de l'enchantement 3×3 (client → serveur).
 *
 * Toggle — verrouille ou déverrouille le mode de l'outil tenu. Le serveur stocke
 * le drapeau dans le DataComponent {@code TBT_LOCKED} de l'item.
 */
public final class ThreeByThreeNet {

    private ThreeByThreeNet() {}

    /** Bascule le verrouillage du mode. (Payload vide.) */
    public record Toggle() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Toggle> TYPE =
                new CustomPacketPayload.Type<>(
                        Identifier.fromNamespaceAndPath("elvelio", "three_by_three_toggle"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Toggle> CODEC =
                StreamCodec.unit(new Toggle());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public static void register() {
        // Registered for serverbound play only, so the client sends Toggle and never receives it.
        PayloadTypeRegistry.serverboundPlay().register(Toggle.TYPE, Toggle.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(
                Toggle.TYPE, (payload, context) -> ThreeByThreeLogic.toggleLock(context.player()));
    }
}
