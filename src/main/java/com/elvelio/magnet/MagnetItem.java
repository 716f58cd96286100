package com.elvelio.magnet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** Aimant : clic droit en main pour l'allumer ou l'éteindre ({@link MagnetLogic}). */
public class MagnetItem extends Item {

    public MagnetItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The flag is a component of the stack, so only the server writes it.
        if (!level.isClientSide()) MagnetLogic.toggle(player.getItemInHand(hand), player);
        return InteractionResult.SUCCESS;
    }
}
