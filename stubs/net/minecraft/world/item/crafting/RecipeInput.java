// Plain stand-in for the game (net.minecraft.world.item.crafting.RecipeInput), not the real thing.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

/** What a recipe is matched against: a number of stacks. */
public interface RecipeInput {
    ItemStack getItem(int index);

    int size();
}
