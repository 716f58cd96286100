// Plain stand-in for the game (net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay), not the real thing.
package net.minecraft.world.item.crafting.display;

import java.util.List;

public record ShapelessCraftingRecipeDisplay(List<SlotDisplay> ingredients, SlotDisplay result) implements RecipeDisplay {
}
