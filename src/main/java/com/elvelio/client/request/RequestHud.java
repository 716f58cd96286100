/*
 * Draws the pending request as a two-line box, centred horizontally near the bottom of the screen,
 * only while a player exists and a request is active. Both lines are fetched from RequestClient on
 * every frame, so the countdown refreshes without any state of its own.
 */
package com.elvelio.client.request;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Encadré de la demande en cours, affiché en bas de l'écran. */
public class RequestHud implements HudElement {

    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int BACKGROUND_COLOR = 0xB0000000;
    private static final int PADDING = 4;
    private static final int LINE_HEIGHT = 11;
    private static final int BOTTOM_OFFSET = 74;

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || !RequestClient.active()) return;
        Font font = client.font;

        Component line1 = RequestClient.description();
        Component line2 = RequestClient.keysLine();
        // The box takes the width of the wider line, and the narrower line is centred inside it.
        int width = Math.max(font.width(line1), font.width(line2));
        int x = (graphics.guiWidth() - width) / 2;
        int y = graphics.guiHeight() - BOTTOM_OFFSET;
        // The background covers both lines plus padding, 2 pixels shorter at the bottom; with
        // y=100 it spans rows 96 to 124.
        graphics.fill(x - PADDING, y - PADDING, x + width + PADDING, y + LINE_HEIGHT * 2 + PADDING - 2,
                BACKGROUND_COLOR);
        graphics.text(font, line1, x + (width - font.width(line1)) / 2, y, TEXT_COLOR, true);
        graphics.text(font, line2, x + (width - font.width(line2)) / 2, y + LINE_HEIGHT, TEXT_COLOR, true);
    }
}
