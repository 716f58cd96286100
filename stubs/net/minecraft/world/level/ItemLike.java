// Plain stand-in for the game (net.minecraft.world.level.ItemLike), not the real thing.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item (an item, a block). */
public interface ItemLike {
    Item asItem();
}
