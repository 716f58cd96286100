// Plain stand-in for the game (net.minecraft.client.gui.screens.recipebook.RecipeUpdateListener), not the real thing.
package net.minecraft.client.gui.screens.recipebook;

import net.minecraft.world.item.crafting.display.RecipeDisplay;

/** A screen told when the known recipes change or a recipe is to be shown as a ghost. */
public interface RecipeUpdateListener {
    void recipesUpdated();

    void fillGhostRecipe(RecipeDisplay display);
}
