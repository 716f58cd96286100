/*
 * Lets a client switch the Bâtisseur's mode through a serverbound packet that carries no data.
 * register() binds the packet type to its codec and installs a server receiver. When the packet
 * arrives, the receiver checks the sender's main-hand item and, if it is a Bâtisseur, passes it to
 * BuilderItem.cycle.
 */
package com.elvelio.builder;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * La bascule du mode du Bâtisseur : le client l'envoie, le serveur l'applique
 * au Bâtisseur tenu en main principale.
 */
public final class BuilderNet {

    private BuilderNet() {}

    /**
     * The packet has no fields, so the unit codec writes no bytes and always decodes to the same
     * empty Cycle.
     */
    public record Cycle() implements CustomPacketPayload {
        public static final Type<Cycle> TYPE =
                new Type<>(Identifier.fromNamespaceAndPath("elvelio", "builder_cycle"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Cycle> CODEC =
                StreamCodec.unit(new Cycle());

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public static void register() {
        PayloadTypeRegistry.serverboundPlay().register(Cycle.TYPE, Cycle.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(Cycle.TYPE, (payload, context) ->
                cycle(context.player()));
    }

    private static void cycle(ServerPlayer player) {
        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        // Only the main hand is checked: a Bâtisseur held in the off hand, or any other item, is
        // silently left unchanged.
        if (stack.getItem() instanceof BuilderItem) {
            BuilderItem.cycle(stack, player);
        }
    }
}
