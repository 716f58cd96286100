// Plain stand-in for the game (net.minecraft.world.inventory.ShulkerBoxMenu), not the real thing.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The 27 slots of a placed shulker box, then the player's inventory and hotbar. */
public class ShulkerBoxMenu extends AbstractContainerMenu {
    private static final int CONTAINER_SIZE = 27;
    private final Container container;

    public ShulkerBoxMenu(int containerId, Inventory inventory, Container container) {
        super(MenuType.SHULKER_BOX, containerId);
        checkContainerSize(container, CONTAINER_SIZE);
        // Unlike the game's menu, the container is never told the player opened it (no startOpen),
        // nor closed it later.
        this.container = container;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new ShulkerBoxSlot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
            }
        }
        addStandardInventorySlots(inventory, 8, 84);
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return quickMoveContainerSlots(index, CONTAINER_SIZE);
    }
}
