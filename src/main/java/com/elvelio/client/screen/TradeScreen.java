/*
 * Draws a two-party trade screen entirely with flat colour fills instead of a background texture:
 * a bevelled panel, a sunken frame under every menu slot, translucent veils over the locked offer
 * grids, and a pair of arrows between the offers. `init` adds one button, and each click sends
 * button id 0 for this menu's container through the game mode. `containerTick` relabels that
 * button from `menu.iAmReady()` on every tick, and `extractLabels` shows the partner's state from
 * `menu.partnerReady()`. All background drawing is offset by `leftPos`/`topPos`, which the
 * superclass sets during `init`.
 */
package com.elvelio.client.screen;

import com.elvelio.trade.TradeMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** Écran d'échange : panneau et slots en relief, les deux offres côte à
 * côte, un bouton de confirmation et l'état du partenaire. */
public class TradeScreen extends AbstractContainerScreen<TradeMenu> {

    /**
     * Colours are ARGB. `LOCK_VEIL` has alpha 0x30, so the veiled slots stay visible underneath.
     */
    private static final int PANEL = 0xFFC6C6C6;
    private static final int EDGE_LIGHT = 0xFFFFFFFF;
    private static final int EDGE_DARK = 0xFF555555;
    private static final int SLOT_FILL = 0xFF8B8B8B;
    private static final int SLOT_DARK = 0xFF373737;
    private static final int LABEL = 0xFF404040;
    private static final int READY = 0xFF3FA34D;
    private static final int WAITING = 0xFF9A6B00;
    private static final int LOCK_VEIL = 0x30000000;

    /**
     * `BTN_W` also sets the span on the partner's side where the partner-state text is centred.
     */
    private static final int BTN_W = 72;
    private static final int BTN_H = 20;

    private Button readyButton;

    public TradeScreen(TradeMenu menu, Inventory inventory, Component title) {
        // The panel is 176×204. The button row covers y 86 to 106, so the player-inventory label
        // is moved down to y 110, below it.
        super(menu, inventory, title, 176, 204);
        this.inventoryLabelY = 110;
    }

    @Override
    protected void init() {
        super.init();
        readyButton = addRenderableWidget(Button.builder(
                        Component.translatable("screen.elvelio.trade.confirm"),
                        b -> {
                            // Without a client game mode the click does nothing.
                            if (minecraft != null && minecraft.gameMode != null) {
                                // The same id 0 is sent whether the label reads confirm or cancel.
                                // Only the text changes.
                                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0);
                            }
                        })
                .bounds(leftPos + 8, topPos + 86, BTN_W, BTN_H)
                .build());
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The label is polled every tick rather than pushed, so it follows the menu's ready flag
        // within one tick of a change.
        readyButton.setMessage(Component.translatable(menu.iAmReady()
                ? "screen.elvelio.trade.cancel"
                : "screen.elvelio.trade.confirm"));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        int x = leftPos;
        int y = topPos;
        // Order matters: panel first, then slot frames, veils and arrows, each later fill covering
        // the earlier ones.
        drawPanel(g, x, y, imageWidth, imageHeight);

        // Slot coordinates are relative to the panel. Every slot in the menu gets a frame, the
        // player inventory included.
        for (Slot slot : menu.slots) drawSlot(g, x + slot.x, y + slot.y);

        /* Voile : toujours sur l'offre du partenaire, sur la mienne une fois prête */
        veil(g, x + 98);
        // Veils the player's own offer at x 8 only once they are ready. The partner's offer at x
        // 98 is always veiled.
        if (menu.iAmReady()) veil(g, x + 8);

        /* Flèches entre les deux offres, au niveau de la grille */
        drawArrows(g, x + 72 + 10, y + 28 + 18);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        super.extractLabels(g, mouseX, mouseY);
        // The "yours" label sits at y 18, just above the offer grids that start at y 28.
        g.text(font, Component.translatable("screen.elvelio.trade.yours"), 8, 18, LABEL, false);

        Component theirs = Component.translatable("screen.elvelio.trade.theirs");
        // Right-aligned so the text ends 6 px from the panel's 176 px edge; a 40 px label starts
        // at x 130.
        g.text(font, theirs, 176 - 6 - font.width(theirs), 18, LABEL, false);

        /* État du partenaire, centré sous son offre */
        Component state = Component.translatable(menu.partnerReady()
                ? "screen.elvelio.trade.partner.ready"
                : "screen.elvelio.trade.partner.waiting");
        int w = font.width(state);
        // Centres the text within the 72 px span starting at x 98; a 52 px label gives 98 + 10 = x
        // 108.
        int cx = 98 + (BTN_W - w) / 2;
        g.text(font, state, cx, 92, menu.partnerReady() ? READY : WAITING, false);
    }

    /**
     * Covers a 72×54 area (4 columns and 3 rows of 18 px), starting one pixel up and left of `x0`,
     * at panel y 28.
     */
    private void veil(GuiGraphicsExtractor g, int x0) {
        int y0 = topPos + 28;
        g.fill(x0 - 1, y0 - 1, x0 + 9 * 8 - 1, y0 + 3 * 18 - 1, LOCK_VEIL);
    }

    /**
     * The upper arrow has its tip at cx−6 and widens rightward over four columns, 1 to 7 px tall.
     * The lower arrow is its mirror, 8 px below, with its tip at cx+5.
     */
    private void drawArrows(GuiGraphicsExtractor g, int cx, int cy) {
        for (int i = 0; i < 4; i++) {
            g.fill(cx - 6 + i, cy - 8 - i, cx - 5 + i, cy - 8 + i + 1, EDGE_DARK);
            g.fill(cx + 5 - i, cy + 8 - i, cx + 6 - i, cy + 8 + i + 1, EDGE_DARK);
        }
        g.fill(cx - 8, cy - 9, cx - 2, cy - 8, EDGE_DARK);
        g.fill(cx + 2, cy + 8, cx + 8, cy + 9, EDGE_DARK);
    }

    /**
     * Inset per distance from an edge: 3 px for the outermost line, 1 px for the next two, 0
     * deeper in. This rounds the panel corners.
     */
    private static final int[] CORNER = { 3, 1, 1 };

    /**
     * `d` is the distance to the nearer end. For size 204: i=0 and i=203 give 3, i=1 gives 1, i=5
     * gives 0.
     */
    private static int corner(int i, int size) {
        int d = Math.min(i, size - 1 - i);
        return d < CORNER.length ? CORNER[d] : 0;
    }

    /**
     * Each row is filled grey between its insets, with a light pixel on the left and a dark one on
     * the right. Each column then gets a light top and a dark bottom pixel, so the panel looks
     * raised.
     */
    private void drawPanel(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        for (int row = 0; row < h; row++) {
            int ins = corner(row, h);
            g.fill(x + ins, y + row, x + w - ins, y + row + 1, PANEL);
            g.fill(x + ins, y + row, x + ins + 1, y + row + 1, EDGE_LIGHT);
            g.fill(x + w - ins - 1, y + row, x + w - ins, y + row + 1, EDGE_DARK);
        }
        for (int col = 0; col < w; col++) {
            int ins = corner(col, w);
            g.fill(x + col, y + ins, x + col + 1, y + ins + 1, EDGE_LIGHT);
            g.fill(x + col, y + h - ins - 1, x + col + 1, y + h - ins, EDGE_DARK);
        }
    }

    /**
     * `(sx, sy)` is the 16×16 item origin. The 18×18 frame is dark on the top and left and light
     * on the bottom and right, giving a sunken look.
     */
    private void drawSlot(GuiGraphicsExtractor g, int sx, int sy) {
        g.fill(sx - 1, sy - 1, sx + 17, sy + 17, SLOT_FILL);
        g.fill(sx - 1, sy - 1, sx + 17, sy, SLOT_DARK);
        g.fill(sx - 1, sy - 1, sx, sy + 17, SLOT_DARK);
        g.fill(sx, sy + 16, sx + 17, sy + 17, EDGE_LIGHT);
        g.fill(sx + 16, sy, sx + 17, sy + 17, EDGE_LIGHT);
    }
}
