/*
 * HUD element that draws two shadowed lines near the top-left of the screen, the player's block
 * position and the world day count, each on a translucent dark box. It draws nothing without a
 * player and a level, or while the debug screen is shown. PogHud repeats the same height ratio and
 * line height to place its bar just below these two lines, so a change here must be mirrored
 * there.
 */
package com.elvelio.client.hud;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public class CoordinatesHud implements HudElement {
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int BACKGROUND_COLOR = 0x90000000;
    private static final int MARGIN_X = 5;
    private static final int BACKGROUND_PADDING = 3;
    // Near the top: ~9% of screen height.
    private static final float HEIGHT_RATIO = 0.09f;
    private static final int LINE_HEIGHT = 10;

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.level == null || client.getDebugOverlay().showDebugScreen()) {
            return;
        }

        BlockPos pos = client.player.blockPosition();
        // Game time counts ticks and a day is 24000 ticks, so 50000 ticks shows day 2 by integer
        // division, and the first day shows 0.
        long days = client.level.getGameTime() / 24000L;

        Component posLine = Component.translatable(
                "hud.elvelio.position", pos.getX(), pos.getY(), pos.getZ());
        Component daysLine = Component.translatable("hud.elvelio.days", days);

        // Example: a GUI height of 240 gives y = (int) 21.6 = 21.
        int y = (int) (graphics.guiHeight() * HEIGHT_RATIO);
        Font font = client.font;
        // Only the first line gets top padding, so the two boxes form one block: the first ends at
        // y + LINE_HEIGHT, exactly where the second begins.
        drawLine(graphics, font, posLine, MARGIN_X, y, BACKGROUND_PADDING);
        drawLine(graphics, font, daysLine, MARGIN_X, y + LINE_HEIGHT, 0);
    }

    private void drawLine(GuiGraphicsExtractor graphics, Font font, Component text, int x, int y, int padTop) {
        int width = font.width(text);
        // The box extends BACKGROUND_PADDING past the text on the left and right, and ends
        // LINE_HEIGHT below the text's top.
        graphics.fill(x - BACKGROUND_PADDING, y - padTop, x + width + BACKGROUND_PADDING, y + LINE_HEIGHT, BACKGROUND_COLOR);
        graphics.text(font, text, x, y, TEXT_COLOR, true);
    }
}
