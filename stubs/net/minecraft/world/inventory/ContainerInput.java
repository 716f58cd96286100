// Plain stand-in for the game (net.minecraft.world.inventory.ContainerInput), not the real thing.
package net.minecraft.world.inventory;

/**
 * The kind of click a menu receives. PICKUP: button 0 takes or places the whole stack, button 1
 * half of it (one item when placing). QUICK_MOVE: shift-click. SWAP: button is the hotbar index
 * (0-8, or 40 for the off-hand). PICKUP_ALL: double-click collecting onto the carried stack.
 */
public enum ContainerInput {
    PICKUP,
    QUICK_MOVE,
    SWAP,
    PICKUP_ALL
}
