// Plain stand-in for the game (net.minecraft.world.item.trading.ItemCost), not the real thing.
package net.minecraft.world.item.trading;

import net.minecraft.world.level.ItemLike;

/** What a trade asks for: an item and a count. */
public record ItemCost(ItemLike item, int count) {
}
