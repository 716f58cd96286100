// Plain stand-in for the game (net.minecraft.world.inventory.CraftingContainer), not the real thing.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.crafting.CraftingInput;

/** A crafting grid; every change tells its menu, which recomputes the result. */
public class CraftingContainer extends SimpleContainer {
    private final AbstractContainerMenu menu;
    private final int width;
    private final int height;

    public CraftingContainer(AbstractContainerMenu menu, int width, int height) {
        super(width * height);
        this.menu = menu;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The grid's items as a recipe input. */
    public CraftingInput asCraftInput() {
        return CraftingInput.of(width, height, getItems());
    }

    @Override
    public void setChanged() {
        super.setChanged();
        menu.slotsChanged(this);
    }
}
