package com.elvelio.duplicator;

import com.elvelio.registry.ModBlocks;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Ouverture de l'UI d'un duplicateur au clic droit. Accroupi avec un objet en main → le clic
 *  PASSE (l'objet se pose) ; sinon → écran. */
public final class DuplicatorLogic {
    private DuplicatorLogic() {}

    public static void register() {
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // Handles the main hand only, so one click does not open the screen twice.
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
            // Accroupi avec un objet en main : le joueur peut poser un bloc contre un duplicateur.
            if (player.isSecondaryUseActive() && !player.getItemInHand(hand).isEmpty()) return InteractionResult.PASS;
            // Other blocks are left to normal handling.
            if (!world.getBlockState(hit.getBlockPos()).is(ModBlocks.DUPLICATOR)) return InteractionResult.PASS;
            if (!world.isClientSide() && player instanceof ServerPlayer serverPlayer) {
                BlockEntity be = world.getBlockEntity(hit.getBlockPos());
                if (be instanceof DuplicatorBlockEntity duplicator) {
                    serverPlayer.openMenu(duplicator);
                }
            }
            // Returned on both client and server so the held item is not also used on the block.
            return InteractionResult.SUCCESS;   // clic consommé
        });
    }
}
