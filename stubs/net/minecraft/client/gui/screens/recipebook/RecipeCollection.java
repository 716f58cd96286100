// Plain stand-in for the game (net.minecraft.client.gui.screens.recipebook.RecipeCollection), not the real thing.
package net.minecraft.client.gui.screens.recipebook;

import java.util.List;

import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;

/** Recipes shown together in the recipe book. */
public class RecipeCollection {
    private final List<RecipeDisplayEntry> recipes;

    public RecipeCollection(List<RecipeDisplayEntry> recipes) {
        this.recipes = List.copyOf(recipes);
    }

    public List<RecipeDisplayEntry> getRecipes() {
        return recipes;
    }
}
