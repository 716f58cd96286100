package com.elvelio.client.screen;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;

/** Active effects drawn as cards stacked down the screen's top-right corner. */
public final class InventoryEffects {
    private InventoryEffects() {}

    /** Card width as a fraction of the window width. */
    private static final float WIDTH_RATIO = 0.20f;
    private static final int MARGIN_RIGHT = 4;
    private static final int MARGIN_TOP = 4;
    private static final int CARD_H = 28;
    private static final int GAP = 4;
    private static final int PAD = 5;
    private static final int ICON = 18;

    /** Per-row top/bottom inset making the card's ends round. */
    private static final int[] CORNER = {2, 1};
    private static final int CARD_FILL = 0xB0101010;
    private static final int CARD_EDGE = 0x66FFFFFF;
    private static final int CARD_EDGE_AMBIENT = 0x8855FFFF;
    private static final int NAME_COLOR = 0xFFFFFFFF;
    private static final int TIME_COLOR = 0xFFAAAAAA;

    public static void draw(GuiGraphicsExtractor g, Minecraft client, Font font,
                            int screenWidth, int leftPos, int topPos) {
        LocalPlayer player = client.player;
        if (player == null) return;
        // Only effects that show an icon, in a stable order by registry name.
        List<MobEffectInstance> shown = player.getActiveEffects().stream()
                .filter(MobEffectInstance::showIcon)
                .sorted(Comparator.comparing(e -> e.getEffect().getRegisteredName()))
                .toList();
        if (shown.isEmpty()) return;
        // Durations count in ticks. Dividing by the level's current tick rate keeps the clock in
        // real seconds when the rate is changed. Without a level it falls back to 20.
        float ticksPerSecond = client.level == null ? 20f
                : client.level.tickRateManager().tickrate();

        // For a 480-wide screen the card is 96 wide and starts at x0 = 480 - 4 - 96 = 380.
        int cardW = Math.round(screenWidth * WIDTH_RATIO);
        int x0 = screenWidth - MARGIN_RIGHT - cardW;

        // Draw in absolute screen coordinates: undo the inventory screen's offset.
        g.pose().pushMatrix();
        // This assumes the caller's pose is already shifted by leftPos and topPos. The popMatrix
        // after the loop must stay paired with this push.
        g.pose().translate(-leftPos, -topPos);
        // With PAD 5 and ICON 18, text starts 28 px into the card. For a 96-wide card that leaves
        // textW = 63 px.
        int textX = x0 + PAD + ICON + PAD;
        int textW = (x0 + cardW - PAD) - textX;
        int y = MARGIN_TOP;
        for (MobEffectInstance effect : shown) {
            // Rounded rim, then the fill inside it; ambient effects get a different edge colour.
            roundedFill(g, x0, y, x0 + cardW, y + CARD_H, 0,
                    effect.isAmbient() ? CARD_EDGE_AMBIENT : CARD_EDGE);
            // The fill is inset 1 px and shrunk by 1, so exactly a 1 px rim of the edge colour
            // shows, including at the corners.
            roundedFill(g, x0 + 1, y + 1, x0 + cardW - 1, y + CARD_H - 1, 1, CARD_FILL);
            g.blitSprite(RenderPipelines.GUI_TEXTURED, Hud.getMobEffectSprite(effect.getEffect()),
                    x0 + PAD, y + PAD, ICON, ICON);
            // Name + level on the upper line; duration below it, both right of the icon.
            int textY = y + (CARD_H - 2 * font.lineHeight - 1) / 2;
            // The name is cut to the text column's width so it never runs past the card's right
            // padding.
            FormattedText name = font.substrByWidth(nameAndLevel(effect), textW);
            g.text(font, Component.literal(name.getString()), textX, textY, NAME_COLOR, true);
            g.text(font, duration(effect, ticksPerSecond), textX, textY + font.lineHeight + 1,
                    TIME_COLOR, true);
            // Cards step down 32 px each (CARD_H 28 + GAP 4).
            y += CARD_H + GAP;
        }
        g.pose().popMatrix();
    }
    /** Filled rectangle whose corners are rounded by {@code CORNER}, minus {@code shrink}. */
    private static void roundedFill(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2,
                                    int shrink, int color) {
        int rows = CORNER.length;
        for (int i = 0; i < rows; i++) {
            // With shrink 1, CORNER {2, 1} becomes insets {1, 0}. This keeps the inner fill's
            // rounding concentric with the rim.
            int inset = Math.max(CORNER[i] - shrink, 0);
            g.fill(x1 + inset, y1 + i, x2 - inset, y1 + i + 1, color);
            g.fill(x1 + inset, y2 - 1 - i, x2 - inset, y2 - i, color);
        }
        // The body covers the rows between the rounded ends. The rectangle must be at least 2 *
        // rows tall.
        g.fill(x1, y1 + rows, x2, y2 - rows, color);
    }

    /** The effect's name plus level, appended like enchantments are ("Speed II"). */
    private static Component nameAndLevel(MobEffectInstance effect) {
        MutableComponent name = effect.getEffect().value().getDisplayName().copy();
        // The amplifier is zero-based. Levels 1 to 10 use the enchantment roman-numeral keys, and
        // higher levels fall back to plain digits.
        int level = effect.getAmplifier() + 1;
        Component roman = level <= 10
                ? Component.translatable("enchantment.level." + level)
                : Component.literal(Integer.toString(level));
        return name.append(" ").append(roman);
    }

    private static Component duration(MobEffectInstance effect, float ticksPerSecond) {
        // Infinite effects are handled first because their duration is not a countdown.
        if (effect.isInfiniteDuration()) return Component.literal("∞");
        // Example: 1250 ticks at 20 per second is 62 s, shown as "1:02".
        int seconds = Mth.floor(effect.getDuration() / ticksPerSecond);
        return Component.literal(String.format("%d:%02d", seconds / 60, seconds % 60));
    }
}
