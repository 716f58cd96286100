// Plain stand-in for the game (net.minecraft.client.gui.screens.inventory.InventoryScreen), not the real thing.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** The survival inventory, over the player's open menu. */
public class InventoryScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    public InventoryScreen(Player player) {
        super(player.containerMenu, player.getInventory(), Component.translatable("container.crafting"));
    }

    /** Draws the entity looking at the mouse; nothing is drawn here. */
    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x0, int y0, int x1,
                                                            int y1, int size, float yOffset, float mouseX,
                                                            float mouseY, LivingEntity entity) {
    }
}
