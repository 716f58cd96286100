// Plain stand-in for the game (net.minecraft.world.inventory.AbstractCraftingMenu), not the real thing.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.recipebook.ServerPlaceRecipe;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/** A menu with a crafting grid ({@link #craftSlots}) and its result ({@link #resultSlots}). */
public abstract class AbstractCraftingMenu extends RecipeBookMenu {
    private final int width;
    private final int height;
    protected final CraftingContainer craftSlots;
    protected final ResultContainer resultSlots = new ResultContainer();
    /** While a recipe is being placed, grid changes do not recompute the result. */
    boolean placingRecipe;

    /**
     * A null menu type passed up from here is kept as given; the game's crafting table passes
     * MenuType.CRAFTING, but this stub's CraftingMenu passes null.
     */
    protected AbstractCraftingMenu(MenuType<?> menuType, int containerId, int width, int height) {
        super(menuType, containerId);
        this.width = width;
        this.height = height;
        this.craftSlots = new CraftingContainer(this, width, height);
    }

    public abstract List<Slot> getInputGridSlots();

    protected abstract Player owner();

    public int getGridWidth() {
        return width;
    }

    public int getGridHeight() {
        return height;
    }

    @Override
    public RecipeBookType getRecipeBookType() {
        return RecipeBookType.CRAFTING;
    }

    @Override
    public void fillCraftSlotsStackedContents(StackedItemContents contents) {
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            contents.accountSimpleStack(craftSlots.getItem(i));
        }
    }

    protected void beginPlacingRecipe() {
        placingRecipe = true;
    }

    /** Ends a placement and recomputes the result from the grid as it now is. */
    protected void finishPlacingRecipe(ServerLevel level, RecipeHolder<CraftingRecipe> recipe) {
        placingRecipe = false;
        slotsChanged(craftSlots);
    }

    @Override
    @SuppressWarnings("unchecked")
    public PostPlaceAction handlePlacement(boolean useMaxItems, boolean creative, RecipeHolder<?> recipe,
            ServerLevel level, Inventory inventory) {
        RecipeHolder<CraftingRecipe> holder = (RecipeHolder<CraftingRecipe>) recipe;
        beginPlacingRecipe();
        try {
            List<Slot> inputs = getInputGridSlots();
            return ServerPlaceRecipe.<CraftingRecipe>placeRecipe(new ServerPlaceRecipe.CraftingMenuAccess<CraftingRecipe>() {
                @Override
                public void fillCraftSlotsStackedContents(StackedItemContents contents) {
                    AbstractCraftingMenu.this.fillCraftSlotsStackedContents(contents);
                }

                @Override
                public void clearCraftingContent() {
                    resultSlots.clearContent();
                    craftSlots.clearContent();
                }

                @Override
                public boolean recipeMatches(RecipeHolder<CraftingRecipe> candidate) {
                    return candidate.value().matches(craftSlots.asCraftInput(), owner().level());
                }
            }, width, height, inputs, inputs, inventory, holder, useMaxItems, creative);
        } finally {
            finishPlacingRecipe(level, holder);
        }
    }
}
