// Plain stand-in for the game (net.minecraft.world.inventory.tooltip.TooltipComponent), not the real thing.
package net.minecraft.world.inventory.tooltip;

/** Extra data an item's tooltip shows as an image (a client renderer draws it). */
public interface TooltipComponent {
}
