// Plain stand-in for the game (net.minecraft.world.WorldlyContainer), not the real thing.
package net.minecraft.world;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** A container whose slots automation reaches face by face. */
public interface WorldlyContainer extends Container {
    int[] getSlotsForFace(Direction side);

    boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side);

    boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side);
}
