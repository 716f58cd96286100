// Plain stand-in for the game (net.minecraft.client.gui.components.PlayerFaceExtractor), not the real thing.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.PlayerSkin;

/** Draws a player's face; nothing is drawn here. */
public class PlayerFaceExtractor {
    public static void extractRenderState(GuiGraphicsExtractor graphics, PlayerSkin skin, int x, int y, int size) {
    }
}
