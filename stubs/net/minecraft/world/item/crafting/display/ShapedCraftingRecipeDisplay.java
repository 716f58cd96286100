// Plain stand-in for the game (net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay), not the real thing.
package net.minecraft.world.item.crafting.display;

import java.util.List;

/** A shaped recipe: width × height cells, row by row. */
public record ShapedCraftingRecipeDisplay(int width, int height, List<SlotDisplay> ingredients, SlotDisplay result)
        implements RecipeDisplay {
}
