// Plain stand-in for the game (net.minecraft.world.item.crafting.RecipeHolder), not the real thing.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceKey;

public record RecipeHolder<T extends Recipe<?>>(ResourceKey<Recipe<?>> id, T value) {
}
