package com.elvelio.pog;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** L'item Pog : pioche-pelle-hache qui évolue avec le niveau. */
public class PogItem extends Item {

    public PogItem(Properties properties) {
        super(properties);
    }

    /** À chaque tick d'inventaire, applique les invariants du Pog. */
    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
        // Runs every inventory tick. enforce writes only when the level is missing, the modifiers
        // differ, or a disallowed enchantment is present.
        Pog.enforce(stack);
    }
}
