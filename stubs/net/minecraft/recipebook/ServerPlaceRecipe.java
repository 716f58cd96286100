// Plain stand-in for the game (net.minecraft.recipebook.ServerPlaceRecipe), not the real thing.
package net.minecraft.recipebook;

import java.util.List;

import net.minecraft.util.Prediction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Places a recipe from the inventory into a crafting grid: the grid is emptied back into the
 * inventory, then one craft (or as many as fit, with useMaxItems) is laid in; a ghost when the
 * inventory lacks an ingredient.
 */
public final class ServerPlaceRecipe {
    private ServerPlaceRecipe() {
    }

    public static <R extends Recipe<?>> RecipeBookMenu.PostPlaceAction placeRecipe(CraftingMenuAccess<R> menu,
            int gridWidth, int gridHeight, List<Slot> inputGridSlots, List<Slot> slotsToClear, Inventory inventory,
            RecipeHolder<R> recipe, boolean useMaxItems, boolean allowDroppingItemsToClear) {
        for (Slot slot : slotsToClear) {
            if (slot.hasItem()) {
                ItemStack stack = slot.getItem();
                slot.set(ItemStack.EMPTY);
                inventory.placeItemBackInInventory(stack, Prediction.SERVER_ONLY);
            }
        }
        menu.clearCraftingContent();
        PlacementInfo placement = recipe.value().placementInfo();
        if (placement.isImpossibleToPlace()) return RecipeBookMenu.PostPlaceAction.NOTHING;
        List<Ingredient> ingredients = placement.ingredients();
        int crafts = craftableCount(ingredients, inventory, useMaxItems ? 64 : 1);
        if (crafts == 0) return RecipeBookMenu.PostPlaceAction.PLACE_GHOST_RECIPE;
        PlaceRecipeHelper.placeRecipe(gridWidth, gridHeight, recipe.value(), placement.slotsToIngredientIndex(),
                (ingredient, gridIndex, x, y) -> {
                    if (ingredient == -1 || gridIndex >= inputGridSlots.size()) return;
                    inputGridSlots.get(gridIndex).set(take(ingredients.get(ingredient), inventory, crafts));
                });
        inventory.setChanged();
        return RecipeBookMenu.PostPlaceAction.NOTHING;
    }

    /** How many times every ingredient can be taken from the inventory, at most max. */
    private static int craftableCount(List<Ingredient> ingredients, Inventory inventory, int max) {
        int[] left = new int[inventory.getContainerSize()];
        for (int i = 0; i < left.length; i++) left[i] = inventory.getItem(i).getCount();
        int crafts = 0;
        while (crafts < max) {
            for (Ingredient ingredient : ingredients) {
                int found = -1;
                for (int i = 0; i < left.length && found < 0; i++) {
                    ItemStack stack = inventory.getItem(i);
                    if (left[i] > 0 && ingredient.test(stack) && crafts < stack.getMaxStackSize()) found = i;
                }
                if (found < 0) return crafts;
                left[found]--;
            }
            crafts++;
        }
        return crafts;
    }

    /** Takes count items matching the ingredient out of the inventory, as one stack. */
    private static ItemStack take(Ingredient ingredient, Inventory inventory, int count) {
        ItemStack result = ItemStack.EMPTY;
        for (int i = 0; i < inventory.getContainerSize() && result.getCount() < count; i++) {
            ItemStack stack = inventory.getItem(i);
            if (!ingredient.test(stack)) continue;
            if (!result.isEmpty() && !ItemStack.isSameItemSameComponents(result, stack)) continue;
            ItemStack part = stack.split(count - result.getCount());
            if (result.isEmpty()) result = part;
            else result.grow(part.getCount());
        }
        return result;
    }

    /** What the placement needs from the menu. */
    public interface CraftingMenuAccess<T extends Recipe<?>> {
        void fillCraftSlotsStackedContents(StackedItemContents contents);

        void clearCraftingContent();

        boolean recipeMatches(RecipeHolder<T> recipe);
    }
}
