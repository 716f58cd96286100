/*
 * Opens the fusion menu when a player uses any anvil or the fusion table with the main hand. On
 * the server it opens a FusionMenu whose title depends on the block. Both sides return SUCCESS, so
 * the block's own use, such as the vanilla anvil screen, does not run.
 */
package com.elvelio.fusion;

import com.elvelio.registry.ModBlocks;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.level.block.state.BlockState;

/** Ouvre le menu de fusion au clic sur une enclume ou sur une Table de Fusion. */
public final class FusionLogic {

    private FusionLogic() {}

    public static void register() {
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            if (hand != InteractionHand.MAIN_HAND) {
                return InteractionResult.PASS;
            }
            // Sneaking with an item in hand falls through to normal use, such as placing a block.
            if (player.isSecondaryUseActive() && !player.getItemInHand(hand).isEmpty()) {
                return InteractionResult.PASS;
            }
            var pos = hit.getBlockPos();
            BlockState state = world.getBlockState(pos);
            // Anvils are matched by block tag, so every anvil block in that tag qualifies, damaged
            // ones included.
            boolean anvil = state.is(BlockTags.ANVIL);
            boolean fusionTable = state.is(ModBlocks.FUSION_TABLE);
            if (!anvil && !fusionTable) {
                return InteractionResult.PASS;
            }
            if (!world.isClientSide() && player instanceof ServerPlayer serverPlayer) {
                serverPlayer.openMenu(new SimpleMenuProvider(
                        (id, inv, p) -> new FusionMenu(id, inv),
                        Component.translatable(anvil
                                ? "container.repair"
                                : "block.elvelio.fusion_table")));
            }
            return InteractionResult.SUCCESS;
        });
    }
}
