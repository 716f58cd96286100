// Plain stand-in for the game (net.minecraft.world.inventory.ResultContainer), not the real thing.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;

/** The one-slot output of a crafting grid or an anvil. */
public class ResultContainer extends SimpleContainer {
    public ResultContainer() {
        super(1);
    }
}
