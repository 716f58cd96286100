package com.elvelio.client.screen;

import com.elvelio.client.render.SearchHighlight;
import com.elvelio.client.sorter.SorterClient;
import com.elvelio.sorter.SorterMenu;
import com.elvelio.sorter.SorterNet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The sorting machine's screen. Carries a quick-access panel of every registered link: click a row
 * to highlight its chest, shift+right-click its cross to unlink it after confirmation.
 */
public class SorterScreen extends AbstractContainerScreen<SorterMenu> {

    // Grey bevelled palette.
    private static final int PANEL = 0xFFC6C6C6;      // panels
    private static final int EDGE_LIGHT = 0xFFFFFFFF;
    private static final int EDGE_DARK = 0xFF555555;
    private static final int SLOT_FILL = 0xFF8B8B8B;
    private static final int SLOT_DARK = 0xFF373737;
    private static final int LABEL = 0xFF404040;      // section labels
    private static final int AMBER_TEXT = 0xFFC07A28; // small state notes

    // The quick-access panel slides out to the machine's right.
    private static final int LIST_GAP = 4;
    private static final int LIST_W = 140;
    private static final int ROW_H = 18;
    private static final int LIST_TOP = 18;
    private static final int ICON_STEP = 17;
    private static final int TOOLTIP_MAX = 12;       // tooltip lists at most this many items

    private static final int SHADE = 0xA0000000;
    private static final int BTN = 0xFF8B8B8B;
    private static final int BTN_HOVER = 0xFFA8A8A8;
    private static final int CLEAR = 0xFF9A2B2B;
    private static final int CLEAR_HOVER = 0xFFC03838;
    private static final int ROW_HOVER = 0xFFB0B0B0;
    private static final int CROSS = 0xFF8B2020;
    private static final int CROSS_HOVER = 0xFFFF4040;
    private static final int REST_TEXT = 0xFFB0661A;
    private static final int TARGET_COLOR = 0xFFC0C0C0;
    private static final long TARGET_MS = 20_000L;

    private int listScroll;
    /** Whether the link panel is open; toggled by its show button and hide arrow. */
    private boolean listShown;
    private Button hideButton;

    /** A batch awaiting confirmation before its links are unlinked. */
    private Row pendingRemove;

    private static final int SLOT = 18;

    public SorterScreen(SorterMenu menu, Inventory playerInventory, Component title) {
        // The tall image holds the buffer, the filter grid and the player inventory.
        super(menu, playerInventory, title, 176, 268);
        // Player inventory label sits below the sorter's grid.
        this.inventoryLabelY = 175;
    }

    @Override
    protected void init() {
        super.init();
        if (listShown) {
            // Centre the machine and the open panel together as one unit.
            leftPos = Math.max(0, (this.width - imageWidth - LIST_GAP - LIST_W) / 2);
            // The arrow sits in the panel's top-right corner. It is kept in a field so
            // mouseClicked can offer it the click before the panel swallows clicks.
            hideButton = addRenderableWidget(Button.builder(Component.literal("◀"),
                            b -> toggleList())
                    .bounds(listX() + LIST_W - 21, topPos + 2, 18, 14)
                    .tooltip(Tooltip.create(
                            Component.translatable("screen.elvelio.sorter.list.hide")))
                    .build());
        } else {
            // Cleared so mouseClicked never forwards to an arrow from an earlier layout.
            hideButton = null;
            // The show button takes the spot where the panel would open.
            addRenderableWidget(Button.builder(
                            Component.translatable("screen.elvelio.sorter.list.show"),
                            b -> toggleList())
                    .bounds(leftPos + imageWidth + LIST_GAP, topPos, 40, 20)
                    .tooltip(Tooltip.create(Component.translatable(
                            "screen.elvelio.sorter.list.show.tip")))
                    .build());
        }

        // Ids 0, 1 and 2 are sent as container button clicks for the open menu. The three buttons
        // here must keep these ids.
        addRenderableWidget(Button.builder(Component.translatable("screen.elvelio.sorter.assign"),
                        b -> sendButton(0))
                .bounds(leftPos + 8, topPos + 152, 50, 20)
                .tooltip(Tooltip.create(Component.translatable("screen.elvelio.sorter.assign.tip")))
                .build());
        addRenderableWidget(Button.builder(Component.translatable("screen.elvelio.sorter.unassign"),
                        b -> sendButton(1))
                .bounds(leftPos + 60, topPos + 152, 58, 20)
                .tooltip(Tooltip.create(Component.translatable("screen.elvelio.sorter.unassign.tip")))
                .build());
        addRenderableWidget(Button.builder(Component.translatable("screen.elvelio.sorter.rest"),
                        b -> sendButton(2))
                .bounds(leftPos + 120, topPos + 152, 48, 20)
                .tooltip(Tooltip.create(Component.translatable("screen.elvelio.sorter.rest.tip")))
                .build());
    }

    private void toggleList() {
        listShown = !listShown;
        // rebuildWidgets runs init again, which also recomputes leftPos for the new layout.
        rebuildWidgets(); // swaps the show button and the hide arrow
    }

    private void sendButton(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);

        drawPanel(g, leftPos, topPos, imageWidth, imageHeight);

        // Slot positions are relative to the image. drawSlot draws the well 1 px up and left of
        // each one.
        for (Slot slot : menu.slots) {
            drawSlot(g, leftPos + slot.x, topPos + slot.y);
        }

        if (listShown) drawList(g, mouseX, mouseY);
    }

    private int listX() {
        return leftPos + imageWidth + LIST_GAP;
    }

    private int visibleRows() {
        // With height 268: (268 - 18 - 6) / 18 = 13 rows.
        return (imageHeight - LIST_TOP - 6) / ROW_H;
    }

    // --- Quick-access list ---

    /** One row: a batch for a single chest; the fallback row has no items. */
    private record Row(List<Identifier> items, BlockPos pos) {}

    private static List<Row> rows() {
        var links = SorterClient.current();
        List<Row> rows = new ArrayList<>();
        if (links == null) return rows;
        // The fallback row comes first.
        links.fallback().ifPresent(pos -> rows.add(new Row(List.of(), pos)));
        // Group items by chest, keeping arrival order.
        var byPos = new LinkedHashMap<BlockPos, List<Identifier>>();
        // Items for one chest join a single row even when their entries are not adjacent. Chests
        // keep the order they first appear in.
        links.entries().forEach(e ->
                byPos.computeIfAbsent(e.pos(), p -> new ArrayList<>()).add(e.item()));
        byPos.forEach((pos, items) -> rows.add(new Row(items, pos)));
        return rows;
    }

    /** Index of the row under the mouse, -1 outside the panel (scrolled offset included). */
    private int rowAt(double mx, double my, List<Row> rows) {
        int x = listX(), y = topPos + LIST_TOP;
        // A 2 px inset on each side keeps the panel's rim from counting as a row.
        if (mx < x + 2 || mx >= x + LIST_W - 2 || my < y) return -1;
        int idx = (int) ((my - y) / ROW_H);
        // Rows past the visible window are not hit-testable, even if more rows exist.
        if (idx >= visibleRows()) return -1;
        idx += listScroll;
        return idx < rows.size() ? idx : -1;
    }

    /** Whether the mouse is over the row's red "✕". */
    private boolean overCross(double mx) {
        // Only x is tested, so callers must first get a row index of 0 or more from rowAt.
        return mx >= listX() + LIST_W - 16;
    }

    private void drawList(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        List<Row> rows = rows();
        // Scrolling only clamps at 0, so the upper bound is applied here on every frame. With 20
        // rows and 13 visible the maximum is 7. With fewer rows than fit, the result stays 0.
        listScroll = Math.max(0, Math.min(listScroll, rows.size() - visibleRows()));
        int x = listX(), y = topPos;
        drawPanel(g, x, y, LIST_W, imageHeight);

        // The title count is all linked items, with the fallback row counted as 1.
        int total = rows.stream().mapToInt(r -> Math.max(1, r.items().size())).sum();
        g.text(font, Component.translatable("screen.elvelio.sorter.list", total),
                x + 7, y + 6, LABEL, false);

        if (rows.isEmpty()) {
            g.text(font, Component.translatable("screen.elvelio.sorter.list.empty"),
                    x + 7, y + LIST_TOP + 5, EDGE_DARK, false);
            return;
        }

        int hovered = rowAt(mouseX, mouseY, rows);
        int end = Math.min(rows.size(), listScroll + visibleRows());
        for (int i = listScroll; i < end; i++) {
            Row row = rows.get(i);
            int ry = y + LIST_TOP + (i - listScroll) * ROW_H;
            if (i == hovered) g.fill(x + 3, ry, x + LIST_W - 3, ry + ROW_H, ROW_HOVER);

            // Coordinates sit at the right edge; the item icons fill the rest, with a
            // hanging "+n" once they overflow.
            BlockPos pos = row.pos();
            Component coords = Component.literal(pos.getX() + " " + pos.getY() + " " + pos.getZ());
            // Coordinates are right-aligned, leaving 18 px for the cross.
            int coordsX = x + LIST_W - 18 - font.width(coords);
            if (row.items().isEmpty()) {
                // Fallback row: no items to show, say what it is.
                g.text(font, Component.translatable("screen.elvelio.sorter.rest"),
                        x + 5, ry + 5, REST_TEXT, false);
            } else {
                // This counts how many 17 px icon steps fit between x + 4 and 2 px short of the
                // coordinates, with at least 1. For 50 px coordinates, coordsX = x + 72 and (68 -
                // 4) / 17 = 3.
                int slotsFit = Math.max(1, (coordsX - 2 - (x + 4)) / ICON_STEP);
                int count = row.items().size();
                // On overflow, one step is given up to the "+n" text. For 3 steps and 5 items this
                // shows 2 icons and "+3". For 1 step it shows no icons and "+count".
                int iconsShown = count <= slotsFit ? count : slotsFit - 1;
                for (int k = 0; k < iconsShown; k++) {
                    g.item(iconFor(row.items().get(k)), x + 4 + k * ICON_STEP, ry + 1);
                }
                if (iconsShown < count) {
                    g.text(font, Component.literal("+" + (count - iconsShown)),
                            x + 6 + iconsShown * ICON_STEP, ry + 5, LABEL, false);
                }
            }

            g.text(font, coords, coordsX, ry + 5, LABEL, false);
            boolean onCross = i == hovered && overCross(mouseX);
            g.text(font, Component.literal("✕"), x + LIST_W - 13, ry + 5,
                    onCross ? CROSS_HOVER : CROSS, false);

            // Hover tooltip for the row, suppressed while the popup is open.
            if (i == hovered && pendingRemove == null) {
                g.setComponentTooltipForNextFrame(font, tooltip(row, onCross), mouseX, mouseY);
            }
        }

        // Slim scrollbar along the right inner edge, shown only once rows overflow.
        if (rows.size() > visibleRows()) {
            int trackTop = y + LIST_TOP;
            int trackH = visibleRows() * ROW_H;
            // The bar is proportional to the visible share, with a minimum of 8 px. maxScroll is
            // at least 1 inside this branch, so the division below cannot be by zero. With 26
            // rows: trackH 234, barH 117, maxScroll 13.
            int barH = Math.max(8, trackH * visibleRows() / rows.size());
            int maxScroll = rows.size() - visibleRows();
            int barY = trackTop + (trackH - barH) * listScroll / maxScroll;
            g.fill(x + LIST_W - 3, barY, x + LIST_W - 2, barY + barH, EDGE_DARK);
        }
    }

    /** Unlinks one batch via the existing per-link removal packet (ALL entries of it). */
    private static void removeRow(Row row) {
        var links = SorterClient.current();
        // This does nothing when no links are known or the server cannot take the packet.
        if (links == null || !ClientPlayNetworking.canSend(SorterNet.Remove.TYPE)) return;
        if (row.items().isEmpty()) {
            // The fallback row has no items, so it is removed with an empty item. For that row the
            // loop below sends nothing.
            ClientPlayNetworking.send(new SorterNet.Remove(links.sorter(), Optional.empty()));
        }
        for (Identifier item : row.items()) {
            ClientPlayNetworking.send(new SorterNet.Remove(links.sorter(), Optional.of(item)));
        }
    }

    // --- Confirmation popup ---

    private static final int POPUP_W = 190, POPUP_H = 74;
    private static final int POPUP_BTN_W = 70, POPUP_BTN_H = 20;

    /**
     * The popup is centred on the whole window, not on the machine.
     */
    private int popupX() { return (this.width - POPUP_W) / 2; }
    private int popupY() { return (this.height - POPUP_H) / 2; }

    /** Clear sits on the left, cancel on the right. */
    private boolean overPopupButton(double mx, double my, boolean clear) {
        // This geometry must match drawPopupButton. In a 190-wide popup, clear spans +16 to +86
        // and cancel spans +104 to +174, both 8 px above the bottom.
        int bx = clear ? popupX() + 16 : popupX() + POPUP_W - 16 - POPUP_BTN_W;
        int by = popupY() + POPUP_H - POPUP_BTN_H - 8;
        return mx >= bx && mx < bx + POPUP_BTN_W && my >= by && my < by + POPUP_BTN_H;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Everything behind the popup draws as on any other frame...
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        if (pendingRemove == null) return;
        // ...then one stratum up, so the shade, the panel and its text draw over it.
        g.nextStratum();
        g.fill(0, 0, this.width, this.height, SHADE);
        int x = popupX(), y = popupY();
        drawPanel(g, x, y, POPUP_W, POPUP_H);
        g.centeredText(font, Component.translatable("screen.elvelio.sorter.confirm.title"),
                x + POPUP_W / 2, y + 10, LABEL);
        BlockPos pos = pendingRemove.pos();
        Component what = pendingRemove.items().isEmpty()
                ? Component.translatable("screen.elvelio.sorter.confirm.rest", pos.getX(), pos.getY(), pos.getZ())
                : Component.translatable("screen.elvelio.sorter.confirm.items",
                        pendingRemove.items().size(), pos.getX(), pos.getY(), pos.getZ());
        g.centeredText(font, what, x + POPUP_W / 2, y + 24, LABEL);

        drawPopupButton(g, mouseX, mouseY, true, Component.translatable("screen.elvelio.sorter.confirm.clear"));
        drawPopupButton(g, mouseX, mouseY, false, Component.translatable("screen.elvelio.sorter.confirm.cancel"));
    }

    private void drawPopupButton(GuiGraphicsExtractor g, int mouseX, int mouseY, boolean clear, Component label) {
        int bx = clear ? popupX() + 16 : popupX() + POPUP_W - 16 - POPUP_BTN_W;
        int by = popupY() + POPUP_H - POPUP_BTN_H - 8;
        boolean hover = overPopupButton(mouseX, mouseY, clear);
        int face = clear ? (hover ? CLEAR_HOVER : CLEAR) : (hover ? BTN_HOVER : BTN);
        g.fill(bx, by, bx + POPUP_BTN_W, by + POPUP_BTN_H, face);
        g.fill(bx, by, bx + POPUP_BTN_W, by + 1, EDGE_LIGHT);
        g.fill(bx, by + POPUP_BTN_H - 1, bx + POPUP_BTN_W, by + POPUP_BTN_H, SLOT_DARK);
        g.centeredText(font, label, bx + POPUP_BTN_W / 2, by + 6, 0xFFFFFFFF);
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // No base screen tooltips while the popup is open.
        if (pendingRemove == null) super.extractTooltip(g, mouseX, mouseY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (pendingRemove != null) {
            // Escape only dismisses the popup. Super is not called, so the screen itself stays
            // open.
            if (event.isEscape()) pendingRemove = null;
            return true; // swallow everything while the popup is up
        }
        return super.keyPressed(event);
    }

    /** Hover tooltip: the row's action line, then the items it holds. */
    private static List<Component> tooltip(Row row, boolean onCross) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable(onCross
                ? "screen.elvelio.sorter.list.remove" : "screen.elvelio.sorter.list.locate"));
        if (row.items().isEmpty()) {
            // The fallback row has no items, so its tooltip names what it is instead.
            lines.add(Component.translatable("screen.elvelio.sorter.rest"));
        }
        int count = row.items().size();
        // At most 12 names are listed, then a "+n" line for the rest.
        for (int k = 0; k < Math.min(count, TOOLTIP_MAX); k++) {
            lines.add(iconFor(row.items().get(k)).getHoverName());
        }
        if (count > TOOLTIP_MAX) lines.add(Component.literal("+" + (count - TOOLTIP_MAX)));
        return lines;
    }

    private static ItemStack iconFor(Identifier id) {
        // An id missing from the item registry gives an empty stack, so its icon draws nothing.
        return BuiltInRegistries.ITEM.getOptional(id)
                .map(Item::getDefaultInstance)
                .orElse(ItemStack.EMPTY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The popup is modal: its buttons take the click, everything else is ignored.
        if (pendingRemove != null) {
            // Clear sends the removal before closing the popup. A click outside both buttons
            // leaves the popup open and is still swallowed.
            if (overPopupButton(event.x(), event.y(), true)) {
                removeRow(pendingRemove);
                pendingRemove = null;
            } else if (overPopupButton(event.x(), event.y(), false)) {
                pendingRemove = null;
            }
            return true;
        }
        // With the panel hidden, the show button is handled by the base screen.
        if (!listShown) return super.mouseClicked(event, doubleClick);

        List<Row> rows = rows();
        int index = rowAt(event.x(), event.y(), rows);
        if (index >= 0 && overCross(event.x())) {
            // Shift+right-click on the cross asks for confirmation.
            if (event.button() == 1 && event.hasShiftDown()) pendingRemove = rows.get(index);
            // Plain clicks on the cross are also consumed, so they never fall through to the
            // locate action.
            return true; // the cross clicks for itself
        }
        if (index >= 0) {
            // Clicking a row highlights its chest.
            SearchHighlight.show(rows.get(index).pos(), TARGET_MS, TARGET_COLOR);
            return true;
        }

        // The arrow lies inside the panel's area, so it must be tried before the absorbing check
        // below swallows the click.
        if (this.hideButton != null
                && this.hideButton.mouseClicked(event, doubleClick)) return true;
        // Absorb clicks inside the open panel so they don't fall through onto slots behind it.
        if (event.x() >= listX() && event.x() < listX() + LIST_W
                && event.y() >= topPos && event.y() < topPos + imageHeight) {
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
        if (pendingRemove != null) return true; // the popup owns the wheel while open
        if (listShown && mouseX >= listX() && mouseX < listX() + LIST_W) {
            // This moves one row per wheel event, whatever the delta's size. The upper bound is
            // clamped when the list is next drawn.
            listScroll = Math.max(0, listScroll - (int) Math.signum(dy));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, dx, dy);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // Label coordinates are relative to the image, like the slot positions.
        super.extractLabels(g, mouseX, mouseY);

        // Section labels.
        g.text(font, Component.translatable("screen.elvelio.sorter.buffer"),
                8, 16, LABEL, false);
        g.text(font, Component.translatable("screen.elvelio.sorter.filters"),
                8, 84, LABEL, false);

        // Top-right state notes: the default-chest target, and link count for an in-progress batch.
        if (menu.hasFallback()) {
            Component fb = Component.translatable("screen.elvelio.sorter.rest.set");
            // Right-aligned 8 px from the image's right edge, on the same row as the buffer label.
            g.text(font, fb, imageWidth - 8 - font.width(fb), 16, AMBER_TEXT, false);
        }
        if (!menu.batchEmpty()) {
            Component links = Component.translatable("screen.elvelio.sorter.links", menu.linkedInBatch());
            g.text(font, links, imageWidth - 8 - font.width(links), 84, AMBER_TEXT, false);
        }
    }

    /** Rounded-corner insets for the outer rows: 3 px, then 1 px for two rows, then square. */
    private static final int[] CORNER = {3, 1, 1};

    private static int corner(int i, int size) {
        // This is the distance from the nearer end, so both ends round alike. For h = 74, rows 0
        // and 73 are inset 3, and rows 1, 2, 71 and 72 are inset 1.
        int d = Math.min(i, size - 1 - i);
        return d < CORNER.length ? CORNER[d] : 0;
    }

    /** A rounded bevelled panel: light top/left rim, dark bottom/right rim, opaque fill. */
    private void drawPanel(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // Each row is filled, then given a light pixel at its left inset and a dark pixel at its
        // right inset.
        for (int row = 0; row < h; row++) {
            int ins = corner(row, h);
            g.fill(x + ins, y + row, x + w - ins, y + row + 1, PANEL);
            g.fill(x + ins, y + row, x + ins + 1, y + row + 1, EDGE_LIGHT);
            g.fill(x + w - ins - 1, y + row, x + w - ins, y + row + 1, EDGE_DARK);
        }
        // Drawn after the rows so the top and bottom rims land on top of the fill.
        for (int col = 0; col < w; col++) {
            int ins = corner(col, w);
            g.fill(x + col, y + ins, x + col + 1, y + ins + 1, EDGE_LIGHT);
            g.fill(x + col, y + h - ins - 1, x + col + 1, y + h - ins, EDGE_DARK);
        }
    }

    /** A recessed 18x18 slot well around the slot position: dark top/left lip, light bottom/right lip. */
    private void drawSlot(GuiGraphicsExtractor g, int sx, int sy) {
        // The well spans sx - 1 to sx + 17, 18 px around a 16 px item.
        g.fill(sx - 1, sy - 1, sx + SLOT - 1, sy + SLOT - 1, SLOT_FILL);
        g.fill(sx - 1, sy - 1, sx + SLOT - 1, sy, SLOT_DARK);
        g.fill(sx - 1, sy - 1, sx, sy + SLOT - 1, SLOT_DARK);
        g.fill(sx, sy + SLOT - 2, sx + SLOT - 1, sy + SLOT - 1, EDGE_LIGHT);
        g.fill(sx + SLOT - 2, sy, sx + SLOT - 1, sy + SLOT - 1, EDGE_LIGHT);
    }
}
