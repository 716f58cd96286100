// Plain stand-in for the game (net.minecraft.world.inventory.ChestMenu), not the real thing.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Rows of 9 container slots, then the player's inventory and hotbar. */
public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int containerRows;

    public ChestMenu(MenuType<?> type, int containerId, Inventory inventory, Container container, int rows) {
        super(type, containerId);
        checkContainerSize(container, rows * 9);
        this.container = container;
        this.containerRows = rows;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
            }
        }
        addStandardInventorySlots(inventory, 8, 18 + rows * 18 + 13);
    }

    public Container getContainer() {
        return container;
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    /** Container slots go to the player's inventory (hotbar first), the player's slots into the container. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return quickMoveContainerSlots(index, containerRows * 9);
    }
}
