// Plain stand-in for the game (net.minecraft.world.item.crafting.CraftingRecipe), not the real thing.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingInput> {
}
