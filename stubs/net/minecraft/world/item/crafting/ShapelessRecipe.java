// Plain stand-in for the game (net.minecraft.world.item.crafting.ShapelessRecipe), not the real thing.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.Level;

/** Ingredients in any cells of the grid, each used once. */
public class ShapelessRecipe implements CraftingRecipe {
    private final List<Ingredient> ingredients;
    private final ItemStack result;

    public ShapelessRecipe(List<Ingredient> ingredients, ItemStack result) {
        this.ingredients = List.copyOf(ingredients);
        this.result = result;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemStack stack : input.items()) if (!stack.isEmpty()) stacks.add(stack);
        if (stacks.size() != ingredients.size()) return false;
        return assign(0, stacks, new boolean[stacks.size()]);
    }

    /** Whether ingredients from index on can each take a different unused stack. */
    private boolean assign(int index, List<ItemStack> stacks, boolean[] used) {
        if (index == ingredients.size()) return true;
        for (int i = 0; i < stacks.size(); i++) {
            if (used[i] || !ingredients.get(index).test(stacks.get(i))) continue;
            used[i] = true;
            if (assign(index + 1, stacks, used)) return true;
            used[i] = false;
        }
        return false;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.copy();
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.create(ingredients);
    }

    @Override
    public List<RecipeDisplay> display() {
        // Like the shaped display, this one has no crafting-station slot, where the game's names
        // the crafting table.
        return List.of(new ShapelessCraftingRecipeDisplay(ingredients.stream().map(Ingredient::display).toList(),
                new SlotDisplay.ItemStackSlotDisplay(result)));
    }
}
