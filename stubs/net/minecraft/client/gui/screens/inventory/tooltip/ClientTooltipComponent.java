// Plain stand-in for the game (net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent), not the real thing.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** One part of a tooltip as the client draws it. */
public interface ClientTooltipComponent {
    int getWidth(Font font);

    int getHeight(Font font);

    default void extractImage(Font font, int x, int y, int width, int height, GuiGraphicsExtractor graphics) {
    }
}
