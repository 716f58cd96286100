// Plain stand-in for the game (net.minecraft.world.item.crafting.PlacementInfo), not the real thing.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

/** The distinct ingredients of a recipe, and which one each grid cell takes (-1: none). */
public final class PlacementInfo {
    private final List<Ingredient> ingredients;
    private final IntList slotsToIngredientIndex;

    private PlacementInfo(List<Ingredient> ingredients, IntList slotsToIngredientIndex) {
        this.ingredients = ingredients;
        this.slotsToIngredientIndex = slotsToIngredientIndex;
    }

    /** One entry per recipe cell, empty for a cell without an ingredient. */
    public static PlacementInfo createFromOptionals(List<Optional<Ingredient>> cells) {
        List<Ingredient> ingredients = new ArrayList<>();
        IntList indices = new IntArrayList();
        for (Optional<Ingredient> cell : cells) {
            if (cell.isEmpty()) {
                indices.add(-1);
            } else {
                indices.add(ingredients.size());
                ingredients.add(cell.get());
            }
        }
        return new PlacementInfo(List.copyOf(ingredients), indices);
    }

    public static PlacementInfo create(List<Ingredient> ingredients) {
        IntList indices = new IntArrayList();
        for (int i = 0; i < ingredients.size(); i++) indices.add(i);
        return new PlacementInfo(List.copyOf(ingredients), indices);
    }

    public List<Ingredient> ingredients() {
        return ingredients;
    }

    public IntList slotsToIngredientIndex() {
        return slotsToIngredientIndex;
    }

    public boolean isImpossibleToPlace() {
        return slotsToIngredientIndex.isEmpty();
    }
}
