// Plain stand-in for the game (net.minecraft.recipebook.PlaceRecipeHelper), not the real thing.
package net.minecraft.recipebook;

import java.util.Iterator;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapedRecipe;

/** Lays a recipe's cells onto a grid from its top-left corner, row by row. */
public final class PlaceRecipeHelper {
    private PlaceRecipeHelper() {
    }

    public static <T> void placeRecipe(int gridWidth, int gridHeight, Recipe<?> recipe, Iterable<T> entries, Output<T> output) {
        int width = gridWidth;
        int height = gridHeight;
        if (recipe instanceof ShapedRecipe shaped) {
            width = shaped.getWidth();
            height = shaped.getHeight();
        }
        Iterator<T> it = entries.iterator();
        for (int y = 0; y < gridHeight && it.hasNext(); y++) {
            for (int x = 0; x < gridWidth; x++) {
                if (x >= width || y >= height) continue;
                if (!it.hasNext()) return;
                output.addItemToSlot(it.next(), x + y * gridWidth, x, y);
            }
        }
    }

    @FunctionalInterface
    public interface Output<T> {
        void addItemToSlot(T entry, int gridIndex, int x, int y);
    }
}
