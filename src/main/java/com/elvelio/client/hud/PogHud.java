/*
 * While the main-hand item is a Pog, draws its level and XP progress as a text line over an
 * 80-pixel bar, inside one dark box placed under the two coordinate lines. Level, stored XP and
 * the XP needed for the next level come from the Pog helpers. At MAX_LEVEL or above, the bar shows
 * full and a different text omits the XP figures.
 */
package com.elvelio.client.hud;

import com.elvelio.pog.Pog;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * XP bar shown below the coordinates HUD while the player holds Pog in the main hand.
 */
public class PogHud implements HudElement {
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int BACKGROUND_COLOR = 0x90000000;
    private static final int BAR_EMPTY = 0xFF3A3A3A;
    private static final int BAR_FULL = 0xFFFFAA00;
    private static final int MARGIN_X = 5;
    private static final int PADDING = 3;
    private static final int BAR_WIDTH = 80;
    private static final int BAR_HEIGHT = 4;
    private static final float HEIGHT_RATIO = 0.09f;
    private static final int LINE_HEIGHT = 10;
    // The coordinates lines plus a gap before the bar.
    private static final int TOP_OFFSET = LINE_HEIGHT * 2 + 2;

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.getDebugOverlay().showDebugScreen()) {
            return;
        }
        ItemStack held = client.player.getMainHandItem();
        if (!Pog.isPog(held)) {
            return;
        }

        int level = Pog.getLevel(held);
        boolean maxed = level >= Pog.MAX_LEVEL;
        // At max level, needed stays 0 and is never used as a divisor, because the fraction is set
        // to 1 directly.
        double needed = maxed ? 0 : Pog.xpForLevel(level);
        double bank = Pog.getXp(held);
        // The ratio is clamped to 0..1, so a bank above the requirement or a negative value cannot
        // push the bar out of range. Example: 30 of 120 XP gives 0.25.
        float fraction = maxed ? 1f : (float) Math.min(1.0, Math.max(0.0, bank / needed));

        Component text = maxed
                ? Component.translatable("hud.elvelio.pog.max", level)
                : Component.translatable("hud.elvelio.pog", level, (int) bank, (int) needed);

        Font font = client.font;
        int x = MARGIN_X;
        // With a GUI height of 240 this gives 21 + 22 = 43, just under the second coordinates
        // line, which ends at 41.
        int y = (int) (graphics.guiHeight() * HEIGHT_RATIO) + TOP_OFFSET;

        int textWidth = font.width(text);
        // The box is as wide as the longer of the text and the bar, so a short label still covers
        // the whole bar.
        int boxWidth = Math.max(textWidth, BAR_WIDTH);
        graphics.fill(x - PADDING, y - PADDING, x + boxWidth + PADDING,
                y + LINE_HEIGHT + BAR_HEIGHT + PADDING, BACKGROUND_COLOR);
        graphics.text(font, text, x, y, TEXT_COLOR, true);

        int barY = y + LINE_HEIGHT;
        graphics.fill(x, barY, x + BAR_WIDTH, barY + BAR_HEIGHT, BAR_EMPTY);
        // Example: a fraction of 0.25 fills round(80 * 0.25) = 20 pixels. A fraction under 1/160
        // rounds to 0 and the fill is skipped.
        int filled = Math.round(BAR_WIDTH * fraction);
        if (filled > 0) {
            graphics.fill(x, barY, x + filled, barY + BAR_HEIGHT, BAR_FULL);
        }
    }
}
