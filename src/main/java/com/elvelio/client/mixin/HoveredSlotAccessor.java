/*
 * Accessor mixin that exposes AbstractContainerScreen's private hoveredSlot field through
 * elvelio$hoveredSlot, for code outside the screen class.
 */
package com.elvelio.client.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractContainerScreen.class)
public interface HoveredSlotAccessor {
    /**
     * Returns the field as stored, so callers must handle null when no slot is hovered.
     */
    @Accessor("hoveredSlot")
    Slot elvelio$hoveredSlot();
}
