// Plain stand-in for the game (net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen), not the real thing.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** The creative inventory, over the player's open menu. */
public class CreativeModeInventoryScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    public CreativeModeInventoryScreen(Player player) {
        super(player.containerMenu, player.getInventory(), Component.empty());
    }
}
