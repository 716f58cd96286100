// Plain stand-in for the game (net.minecraft.world.inventory.RecipeBookMenu), not the real thing.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.item.crafting.RecipeHolder;

/** A menu the recipe book can place recipes into. */
public abstract class RecipeBookMenu extends AbstractContainerMenu {
    protected RecipeBookMenu(MenuType<?> menuType, int containerId) {
        super(menuType, containerId);
    }

    /** Places {@code recipe} into the grid from {@code inventory}; all of it when {@code useMaxItems}. */
    public abstract PostPlaceAction handlePlacement(boolean useMaxItems, boolean creative, RecipeHolder<?> recipe,
            ServerLevel level, Inventory inventory);

    public abstract void fillCraftSlotsStackedContents(StackedItemContents contents);

    public abstract RecipeBookType getRecipeBookType();

    /** What the client shows after a placement: nothing, or the recipe as a ghost when items were missing. */
    public enum PostPlaceAction {
        NOTHING,
        PLACE_GHOST_RECIPE
    }
}
