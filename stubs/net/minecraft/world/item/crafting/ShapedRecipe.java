// Plain stand-in for the game (net.minecraft.world.item.crafting.ShapedRecipe), not the real thing.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.Level;

/** A pattern of width × height cells (row by row, empty for no ingredient) anywhere in the grid, or mirrored. */
public class ShapedRecipe implements CraftingRecipe {
    private final int width;
    private final int height;
    private final List<Optional<Ingredient>> cells;
    private final ItemStack result;

    public ShapedRecipe(int width, int height, List<Optional<Ingredient>> cells, ItemStack result) {
        this.width = width;
        this.height = height;
        this.cells = List.copyOf(cells);
        this.result = result;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        for (int dx = 0; dx + width <= input.width(); dx++) {
            for (int dy = 0; dy + height <= input.height(); dy++) {
                if (matchesAt(input, dx, dy, false) || matchesAt(input, dx, dy, true)) return true;
            }
        }
        return false;
    }

    private boolean matchesAt(CraftingInput input, int dx, int dy, boolean mirrored) {
        for (int x = 0; x < input.width(); x++) {
            for (int y = 0; y < input.height(); y++) {
                int rx = x - dx;
                int ry = y - dy;
                Optional<Ingredient> cell = Optional.empty();
                if (rx >= 0 && ry >= 0 && rx < width && ry < height) {
                    cell = cells.get((mirrored ? width - 1 - rx : rx) + ry * width);
                }
                ItemStack stack = input.getItem(x, y);
                if (cell.isPresent() ? !cell.get().test(stack) : !stack.isEmpty()) return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.copy();
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.createFromOptionals(cells);
    }

    @Override
    public List<RecipeDisplay> display() {
        List<SlotDisplay> slots = cells.stream()
                .map(cell -> cell.map(Ingredient::display).orElse(new SlotDisplay.Empty())).toList();
        // This display has no crafting-station slot, unlike the game's shaped display, which also
        // shows the crafting table.
        return List.of(new ShapedCraftingRecipeDisplay(width, height, slots, new SlotDisplay.ItemStackSlotDisplay(result)));
    }
}
