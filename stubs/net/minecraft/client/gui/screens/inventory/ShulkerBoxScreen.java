// Plain stand-in for the game (net.minecraft.client.gui.screens.inventory.ShulkerBoxScreen), not the real thing.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ShulkerBoxMenu;

/** The shulker box screen. */
public class ShulkerBoxScreen extends AbstractContainerScreen<ShulkerBoxMenu> {
    public ShulkerBoxScreen(ShulkerBoxMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }
}
