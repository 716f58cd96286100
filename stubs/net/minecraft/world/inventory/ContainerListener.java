// Plain stand-in for the game (net.minecraft.world.inventory.ContainerListener), not the real thing.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

/** Told by a menu of each slot whose stack changed. */
public interface ContainerListener {
    void slotChanged(AbstractContainerMenu menu, int slotId, ItemStack stack);
}
