// Plain stand-in for the game (net.minecraft.world.item.crafting.CraftingInput), not the real thing.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** A crafting grid's stacks, row by row. */
public final class CraftingInput implements RecipeInput {
    private final int width;
    private final int height;
    private final List<ItemStack> items;

    private CraftingInput(int width, int height, List<ItemStack> items) {
        this.width = width;
        this.height = height;
        this.items = items;
    }

    /**
     * The game trims empty border rows and columns here; this stub keeps the grid exactly as
     * given.
     */
    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        return new CraftingInput(width, height, List.copyOf(items));
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public List<ItemStack> items() {
        return items;
    }

    public ItemStack getItem(int x, int y) {
        return items.get(x + y * width);
    }

    @Override
    public ItemStack getItem(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
