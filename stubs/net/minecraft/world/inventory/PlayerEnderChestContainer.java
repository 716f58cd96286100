// Plain stand-in for the game (net.minecraft.world.inventory.PlayerEnderChestContainer), not the real thing.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;

import org.jetbrains.annotations.Nullable;

/** A player's own 27 ender chest slots; the chest block it was opened from is not kept. */
public class PlayerEnderChestContainer extends SimpleContainer {
    public PlayerEnderChestContainer() {
        super(27);
    }

    public void setActiveChest(@Nullable EnderChestBlockEntity chest) {
    }
}
