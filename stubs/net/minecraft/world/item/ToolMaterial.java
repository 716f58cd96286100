// Plain stand-in for the game (net.minecraft.world.item.ToolMaterial), not the real thing.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Unlike the game's record, this stub keeps no attack bonus, enchantability or repair items.
 */
public record ToolMaterial(TagKey<Block> incorrectBlocksForDrops, int durability, float speed) {
    public static final ToolMaterial IRON = new ToolMaterial(BlockTags.INCORRECT_FOR_IRON_TOOL, 250, 6.0F);
    public static final ToolMaterial NETHERITE = new ToolMaterial(BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 2031, 9.0F);
}
