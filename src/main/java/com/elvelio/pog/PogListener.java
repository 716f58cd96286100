package com.elvelio.pog;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Gain d'XP du POG : chaque bloc miné avec le POG en main lui rapporte de l'XP. */
public final class PogListener {

    /**
     * One XP per block: xpForLevel counts its costs in these units (8 blocks for level 1), and no
     * other rate appears anywhere in the mod.
     */
    private static final double XP_PER_BLOCK = 1.0;

    private PogListener() {
    }

    public static void register() {
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            if (!(player instanceof ServerPlayer sp)) return;
            ItemStack held = sp.getMainHandItem();
            if (!Pog.isPog(held)) return;
            if (Pog.addXp(held, XP_PER_BLOCK)) Pog.showLevelUp(sp, Pog.getLevel(held));
        });
    }
}
