// Plain stand-in for the game (net.minecraft.world.item.crafting.Recipe), not the real thing.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);

    ItemStack assemble(T input);

    /** Recipes made by code rather than listed (map cloning...), kept out of the recipe book. */
    default boolean isSpecial() {
        return false;
    }

    PlacementInfo placementInfo();

    /** How the recipe book shows this recipe. */
    List<RecipeDisplay> display();
}
