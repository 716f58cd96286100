// Plain stand-in for the game (net.minecraft.world.entity.npc.InventoryCarrier), not the real thing.
package net.minecraft.world.entity.npc;

import net.minecraft.world.SimpleContainer;

/** An entity that carries a small inventory. */
public interface InventoryCarrier {
    SimpleContainer getInventory();
}
