// Plain stand-in for the game (net.minecraft.world.item.crafting.display.RecipeDisplay), not the real thing.
package net.minecraft.world.item.crafting.display;

/** How the recipe book shows a recipe. */
public interface RecipeDisplay {
    SlotDisplay result();
}
