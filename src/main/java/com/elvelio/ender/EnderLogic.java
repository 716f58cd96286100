/*
 * Replaces use of an ender chest block with a menu over the combined personal-plus-shared view.
 * The callback ignores off-hand uses and sneaking with an item. On the server it passes the
 * chest's block entity, when there is one, to open. It returns SUCCESS on both sides, so the
 * vanilla ender chest menu is not opened. The one-argument open gives the same menu with no block
 * involved.
 */
package com.elvelio.ender;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;

/** Remplace le menu de l'Ender Chest par la vue combinée (coffre Ender personnel + partagé). */
public final class EnderLogic {

    private EnderLogic() {}

    public static void register() {
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            if (hand != InteractionHand.MAIN_HAND) {
                return InteractionResult.PASS;
            }
            // Sneaking with an item in hand is left to vanilla, so items can still be placed
            // against the chest.
            if (player.isSecondaryUseActive() && !player.getItemInHand(hand).isEmpty()) {
                return InteractionResult.PASS;
            }
            if (!world.getBlockState(hit.getBlockPos()).is(Blocks.ENDER_CHEST)) {
                return InteractionResult.PASS;
            }
            if (!world.isClientSide() && player instanceof ServerPlayer serverPlayer) {
                BlockEntity blockEntity = world.getBlockEntity(hit.getBlockPos());
                // A missing or other-typed block entity becomes null, the same as opening without
                // a block.
                EnderChestBlockEntity chest = blockEntity instanceof EnderChestBlockEntity be ? be : null;
                open(serverPlayer, chest);
            }
            return InteractionResult.SUCCESS;
        });
    }

    public static void open(ServerPlayer player) {
        open(player, null);
    }

    public static void open(ServerPlayer player, EnderChestBlockEntity chest) {
        // A new view is built for each opening and wraps the player's own ender inventory and the
        // single shared container, so every player sees the same last two rows.
        CombinedEnderContainer combined = new CombinedEnderContainer(
                player.getEnderChestInventory(), SharedEnder.container());
        // Associe le coffre ouvert (null si l'ouverture ne vient pas d'un bloc).
        player.getEnderChestInventory().setActiveChest(chest);
        // The menu factory captures this view; the title comes from a translation key.
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new EnderMenu(id, inv, combined),
                Component.translatable("container.elvelio.ender")));
    }
}
