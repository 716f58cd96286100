package com.elvelio.client.screen;

import com.elvelio.duplicator.DuplicatorBlockEntity;
import com.elvelio.duplicator.DuplicatorMenu;
import com.elvelio.duplicator.DuplicatorNet;
import com.elvelio.duplicator.FuelLog;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Écran du Duplicateur au style des machines vanilla : panneau à coins coupés, slots
 * gravés, ligne d'état avec barre de progression, petit écran de la réserve, icône
 * d'historique des conversions et deux boutons (dupliquer, convertir).
 */
public class DuplicatorScreen extends AbstractContainerScreen<DuplicatorMenu> {

    // Couleurs maison, à la vanilla (panneau gris clair à ombres portées)
    private static final int PANEL = 0xFFC6C6C6;
    private static final int EDGE_LIGHT = 0xFFFFFFFF;
    private static final int EDGE_DARK = 0xFF555555;
    private static final int SLOT_FILL = 0xFF8B8B8B;
    private static final int SLOT_DARK = 0xFF373737;
    private static final int TRACK = 0xFF555555;
    private static final int AQUA = 0xFF33E0E0;        // barre de progression
    private static final int AQUA_HI = 0xFFB6FFFF;     // barre de progression, pic de la pulsation
    private static final int POINTS = 0xFFFFFFFF;       // réserve (blanc)
    private static final int READOUT_BG = 0xFF15171C;  // petit écran de la réserve
    private static final int READOUT_DARK = 0xFF000000;
    private static final int READOUT_LIGHT = 0xFF3A3F46;
    private static final int ALERT_TEXT = 0xFFFF5555;
    // Bornes horizontales de la ligne d'état
    private static final int ROW_X0 = 8;
    private static final int ROW_X1 = 170;

    // Petit écran de la réserve
    private static final int RO_X0 = 124;
    private static final int RO_Y0 = 69;
    private static final int RO_X1 = 168;
    private static final int RO_Y1 = 87;
    // Boutons « duplicate » / « convert ».
    private static final int BTN_W = 54;
    private static final int BTN_H = 20;
    private static final int BTN_DUP_X = 8;
    private static final int BTN_CONV_X = 66;
    // Journal des conversions reçu du serveur.
    private static List<FuelLog> fuelLog = List.of();
    // Icône d'historique, en haut à droite du panneau.
    private static final int HIST_X0 = 156;
    private static final int HIST_Y0 = 4;
    private static final int HIST_X1 = 168;
    private static final int HIST_Y1 = 14;
    // Pagination de l'infobulle : 5 conversions par page, défilables à la molette.
    private static final int HIST_PER_PAGE = 5;
    // Largeur max en pixels d'une ligne d'objets dans l'infobulle (voir wrapItems).
    private static final int HIST_WIDTH = 220;
    /**
     * Dates use this machine's time zone.
     */
    private static final DateTimeFormatter HIST_DATE =
            DateTimeFormatter.ofPattern("dd/MM 'à' HH:mm").withZone(ZoneId.systemDefault());
    private int historyPage = 0; // page affichée des conversions récentes

    // Retrait des coins coupés du panneau, selon la distance au bord.
    private static final int[] CORNER = {3, 1, 1};

    public DuplicatorScreen(DuplicatorMenu menu, Inventory inventory, Component title) {
        // The inventory label y of 159 is local to the 176×253 panel.
        super(menu, inventory, title, 176, DuplicatorMenu.SCREEN_HEIGHT);
        this.inventoryLabelY = 159;
    }

    @Override
    protected void init() {
        super.init();
        // Each id reaches the open menu through handleInventoryButtonClick: 1 duplicates and 0
        // converts.
        addRenderableWidget(menuButton("duplicate", DuplicatorMenu.BUTTON_DUPLICATE, BTN_DUP_X));
        addRenderableWidget(menuButton("convert", DuplicatorMenu.BUTTON_CONVERT, BTN_CONV_X));
    }

    private Button menuButton(String action, int button, int localX) {
        return Button.builder(
                        Component.translatable("screen.elvelio.duplicator." + action),
                        btn -> {
                            if (this.minecraft != null && this.minecraft.gameMode != null) {
                                this.minecraft.gameMode.handleInventoryButtonClick(menu.containerId, button);
                            }
                        })
                .bounds(leftPos + localX, topPos + DuplicatorMenu.BUTTON_Y, BTN_W, BTN_H)
                .tooltip(Tooltip.create(Component.translatable("screen.elvelio.duplicator." + action + ".tip")))
                .build();
    }

    // Infobulles maison : objet survolé (valeurs de duplication et de carburant),
    // historique des conversions, puis réserve ; sinon celle par défaut.
    @Override
    protected void extractTooltip(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // Custom tooltips show only while nothing is on the cursor. The hovered stack's own
        // tooltip comes first.
        if (hoveredSlot != null && hoveredSlot.hasItem() && menu.getCarried().isEmpty()) {
            ItemStack stack = hoveredSlot.getItem();
            List<Component> lines = new ArrayList<>(getTooltipFromItem(this.minecraft, stack));
            lines.add(Component.empty());
            long value = DuplicatorBlockEntity.pointValue(stack);
            // A value of 0 or less means the item cannot be duplicated.
            if (value > 0) {
                lines.add(Component.literal("Duplication : " + String.format("%,d", value) + " pts")
                        .withStyle(ChatFormatting.WHITE));
            } else {
                lines.add(Component.literal("Non duplicable").withStyle(ChatFormatting.DARK_GRAY));
            }
            long fuel = DuplicatorBlockEntity.fuelPointValue(stack);
            lines.add(Component.literal("Carburant : "
                    + tenths(DuplicatorBlockEntity.fuelTenths(fuel)) + " pts")
                    .withStyle(ChatFormatting.GRAY));
            g.setComponentTooltipForNextFrame(this.font, lines, mouseX, mouseY);
        } else if (menu.getCarried().isEmpty() && isOverHistory(mouseX, mouseY)) {
            g.setComponentTooltipForNextFrame(this.font, historyLines(), mouseX, mouseY);
        } else if (menu.getCarried().isEmpty() && isOverReadout(mouseX, mouseY)) {
            List<Component> lines = new ArrayList<>();
            lines.add(Component.translatable("screen.elvelio.duplicator.reserve").withStyle(ChatFormatting.WHITE));
            // Whole points and the separate tenth from the menu, so 1250 and 5 show as 1250,5 with
            // the locale's grouping.
            lines.add(Component.literal(tenths(menu.points(), menu.pointTenths()) + " pts").withStyle(ChatFormatting.WHITE));
            lines.add(Component.translatable("screen.elvelio.duplicator.reserve.desc").withStyle(ChatFormatting.DARK_GRAY));
            g.setComponentTooltipForNextFrame(this.font, lines, mouseX, mouseY);
        } else {
            super.extractTooltip(g, mouseX, mouseY);
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        int x = leftPos;
        int y = topPos;

        // Drawn back to front: panel first, then slot grooves, track, readout and icon on top.
        drawPanel(g, x, y, imageWidth, imageHeight);

        for (Slot slot : menu.slots) {
            drawSlot(g, x + slot.x, y + slot.y);
        }

        drawStatusTrack(g);
        drawReadoutBox(g);
        drawHistoryIcon(g, isOverHistory(mouseX, mouseY));
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        super.extractLabels(g, mouseX, mouseY);
        // Libellé gris à gauche, valeur en carburant blanche et alignée à droite.
        g.text(this.font, Component.translatable("screen.elvelio.duplicator.fuel"), 8, 92, 0xFF404040, false);
        long fuel = menu.fuelValue();
        if (fuel > 0) {
            Component gain = Component.translatable("screen.elvelio.duplicator.fuelvalue",
                    tenths(DuplicatorBlockEntity.fuelTenths(fuel)));
            // Right-aligned to x 170, the same edge as ROW_X1.
            g.text(this.font, gain, 170 - this.font.width(gain), 92, 0xFFFFFFFF, true);
        }
        drawStatusText(g);

        // Réserve dans le petit écran, gemme à gauche : dès 10 000, le montant se
        // compacte (k, M, B, T) — le nombre exact reste à l'infobulle. Le groupe
        // gemme + montant est centré à l'horizontale.
        long pts = menu.points();
        // Below 10,000 the exact value with its tenth fits the box. From 10,000 on, compact()
        // shortens it.
        String num = pts < 10000 ? tenths(pts, menu.pointTenths()) : compact(pts);
        int numW = this.font.width(num);
        // The 6 px hold the gem drawn around startX + 1 and the gap before the number.
        int groupW = 6 + numW;
        int startX = RO_X0 + ((RO_X1 - RO_X0) - groupW) / 2;
        // Vertical centre of the box, 78 here. The text at cy - 3 sits on it.
        int cy = (RO_Y0 + RO_Y1) / 2;
        drawGem(g, startX + 1, cy, POINTS);
        g.text(this.font, num, startX + 6, cy - 3, POINTS, false);
    }

    /** Ligne d'état : temps restant en cours de duplication ; sinon coût et durée de
     *  l'entrée, ou la raison qui empêche de démarrer. */
    private void drawStatusText(GuiGraphicsExtractor g) {
        if (menu.running()) {
            long secs = menu.remainingSeconds();
            // Zero seconds left while still running means the run waits for a free output.
            Component text = Component.literal(secs > 0
                    ? duration(secs) + " restantes"
                    : "En attente d'une sortie libre");
            int w = this.font.width(text);
            int x = ROW_X0 + ((ROW_X1 - ROW_X0) - w) / 2;
            // y 38 puts the text inside the track, which spans 36 to 46.
            int y = 38;
            g.text(this.font, text, x, y, POINTS, true);
            return;
        }
        if (!menu.hasInput()) return;
        long cost = menu.inputCost();
        Component text;
        int color;
        // Checks run in this order, so only the first blocking reason shows. A negative cost marks
        // an input that cannot be duplicated.
        if (cost < 0L) {
            text = Component.translatable("screen.elvelio.duplicator.notdupe");
            color = ALERT_TEXT;
        } else if (cost > menu.points()) {
            text = Component.translatable("screen.elvelio.duplicator.notenough");
            color = ALERT_TEXT;
        } else if (outputBlocked()) {
            text = Component.translatable("screen.elvelio.duplicator.outputfull");
            color = ALERT_TEXT;
        } else {
            // Ticks to whole seconds, rounded up: 25 ticks give 2 s.
            long secs = (DuplicatorBlockEntity.durationTicks(cost) + 19) / 20;
            String points = String.format("%,d", cost);
            text = Component.translatable("screen.elvelio.duplicator.costtime",
                    points, duration(secs));
            // Version courte si le texte rendu déborde de la ligne.
            if (this.font.width(text) > ROW_X1 - ROW_X0 - 4) {
                text = Component.translatable("screen.elvelio.duplicator.costtime.short",
                        points, duration(secs));
            }
            color = 0xFFFFFFFF;
        }
        int w = this.font.width(text);
        int x = ROW_X0 + ((ROW_X1 - ROW_X0) - w) / 2;
        int y = 38;
        g.text(this.font, text, x, y, color, false);
    }

    // Vrai si une rangée a un objet en entrée alors que sa sortie est encore occupée.
    private boolean outputBlocked() {
        // Relies on slots 0–8 being inputs and 9–17 their outputs, paired by index.
        for (int i = 0; i < DuplicatorMenu.MENU_INPUT_END; i++) {
            boolean hasInput = menu.slots.get(i).hasItem();
            boolean outTaken = menu.slots.get(DuplicatorMenu.MENU_OUTPUT_START + i).hasItem();
            if (hasInput && outTaken) {
                return true;
            }
        }
        return false;
    }

    /** Enregistre la réception du journal des conversions. */
    public static void registerNet() {
        // The log is static and replaced whole on the client thread. It outlives this screen, so
        // the next one opens with it.
        ClientPlayNetworking.registerGlobalReceiver(
                DuplicatorNet.Log.TYPE,
                (payload, ctx) -> ctx.client().execute(() -> fuelLog = payload.entries()));
    }

    private boolean isOverHistory(double mx, double my) {
        return mx >= leftPos + HIST_X0 && mx < leftPos + HIST_X1
                && my >= topPos + HIST_Y0 && my < topPos + HIST_Y1;
    }

    /** Molette au-dessus de l'icône : feuillette les pages de l'historique. */
    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        if (isOverHistory(mx, my) && !fuelLog.isEmpty()) {
            // Ceiling division: 12 entries make 3 pages.
            int pages = (fuelLog.size() + HIST_PER_PAGE - 1) / HIST_PER_PAGE;
            // Scrolling up (positive dy) goes back a page. The empty-log guard matters here: with
            // 0 pages the upper bound would be -1, and Math.clamp throws when max < min.
            historyPage = Math.clamp(historyPage - (int) Math.signum(dy), 0, pages - 1);
            return true;
        }
        return super.mouseScrolled(mx, my, dx, dy);
    }

    /** Icône d'historique : case gravée et trois lignes, grisées si le journal est vide. */
    private void drawHistoryIcon(GuiGraphicsExtractor g, boolean hovered) {
        int x0 = leftPos + HIST_X0; int y0 = topPos + HIST_Y0;
        int x1 = leftPos + HIST_X1; int y1 = topPos + HIST_Y1;
        g.fill(x0, y0, x1, y1, hovered ? TRACK : SLOT_FILL);
        g.fill(x0, y0, x1, y0 + 1, SLOT_DARK);
        g.fill(x0, y0, x0 + 1, y1, SLOT_DARK);
        g.fill(x0, y1 - 1, x1, y1, EDGE_LIGHT);
        g.fill(x1 - 1, y0, x1, y1, EDGE_LIGHT);
        // Dim lines signal an empty log.
        int line = fuelLog.isEmpty() ? SLOT_DARK : EDGE_LIGHT;
        for (int i = 0; i < 3; i++) {
            // Three 1 px lines two rows apart; the last is 3 px shorter.
            g.fill(x0 + 3, y0 + 2 + i * 2, x1 - 3 - (i == 2 ? 3 : 0), y0 + 3 + i * 2, line);
        }
    }

    private List<Component> historyLines() {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal("Carburant converti").withStyle(ChatFormatting.WHITE));
        if (fuelLog.isEmpty()) {
            lines.add(Component.literal("Aucune conversion pour l'instant").withStyle(ChatFormatting.DARK_GRAY));
            return lines;
        }
        int pages = (fuelLog.size() + HIST_PER_PAGE - 1) / HIST_PER_PAGE;
        // The log can shrink after a scroll, so the stored page is capped again here.
        int page = Math.min(historyPage, pages - 1);
        for (int i = page * HIST_PER_PAGE; i < Math.min(fuelLog.size(), (page + 1) * HIST_PER_PAGE); i++) {
            FuelLog entry = fuelLog.get(i);
            lines.add(Component.literal(entry.player()).withStyle(ChatFormatting.YELLOW)
                    .append(Component.literal(" · " + HIST_DATE.format(Instant.ofEpochMilli(entry.time())) + " · ")
                            .withStyle(ChatFormatting.GRAY))
                    .append(Component.literal("+" + tenths(entry.tenths()) + " pts").withStyle(ChatFormatting.WHITE)));
            // Item lines are indented two spaces under their entry header.
            for (String text : wrapItems(entry)) {
                lines.add(Component.literal("  " + text).withStyle(ChatFormatting.GRAY));
            }
        }
        if (pages > 1) {
            lines.add(Component.literal("Page " + (page + 1) + "/" + pages + " — molette pour défiler")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    /** Objets d'une conversion, regroupés sur des lignes d'au plus HIST_WIDTH pixels. */
    private List<String> wrapItems(FuelLog entry) {
        List<String> out = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (FuelLog.Line line : entry.items()) {
            // An empty item id marks a summary that counts the remaining types instead of listing
            // them.
            String part = line.item().isEmpty()
                    ? "+" + line.count() + " autres types"
                    : String.format("%,d", line.count()) + " " + itemName(line.item());
            String candidate = current.isEmpty() ? part : current + ", " + part;
            // A part is never split: one wider than HIST_WIDTH gets a line of its own. Wrapped
            // lines keep a trailing comma.
            if (!current.isEmpty() && font.width(candidate) > HIST_WIDTH) {
                out.add(current + ",");
                current = new StringBuilder(part);
            } else {
                current = new StringBuilder(candidate);
            }
        }
        // No items give an empty list.
        if (!current.isEmpty()) out.add(current.toString());
        return out;
    }

    private static String itemName(String id) {
        Identifier key = Identifier.tryParse(id);
        // Ids that fail to parse or that the registry maps to air are shown raw.
        Item item = key == null ? Items.AIR
                : BuiltInRegistries.ITEM.getValue(key);
        return item == Items.AIR ? id : new ItemStack(item).getHoverName().getString();
    }

    /** Largeur retirée à un panneau de `size` px au i-ème pixel depuis son bord. */
    private static int corner(int i, int size) {
        // Distance to the nearer edge, so both ends are cut alike. With {3, 1, 1}, rows 0 and h-1
        // lose 3 px, rows 1, 2, h-3 and h-2 lose 1 px.
        int d = Math.min(i, size - 1 - i);
        return d < CORNER.length ? CORNER[d] : 0;
    }

    /** Panneau vanilla : fond clair à coins coupés, lumière en haut-gauche, ombre en
     *  bas-droite. */
    private void drawPanel(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        for (int row = 0; row < h; row++) {
            int ins = corner(row, h);
            g.fill(x + ins, y + row, x + w - ins, y + row + 1, PANEL);
            g.fill(x + ins, y + row, x + ins + 1, y + row + 1, EDGE_LIGHT);
            g.fill(x + w - ins - 1, y + row, x + w - ins, y + row + 1, EDGE_DARK);
        }
        // Columns are drawn after rows, so the top and bottom edges overwrite the side edges where
        // they meet.
        for (int col = 0; col < w; col++) {
            int ins = corner(col, w);
            g.fill(x + col, y + ins, x + col + 1, y + ins + 1, EDGE_LIGHT);
            g.fill(x + col, y + h - ins - 1, x + col + 1, y + h - ins, EDGE_DARK);
        }
    }

    /** Slot 18×18 gravé dans le panneau (creux vanilla, liseré sombre en haut-gauche). */
    private void drawSlot(GuiGraphicsExtractor g, int sx, int sy) {
        // slot.x/y is the item's 16 px corner, so the groove reaches one pixel past it on the top
        // and left.
        g.fill(sx - 1, sy - 1, sx + 17, sy + 17, SLOT_FILL);
        g.fill(sx - 1, sy - 1, sx + 17, sy, SLOT_DARK);
        g.fill(sx - 1, sy - 1, sx, sy + 17, SLOT_DARK);
        g.fill(sx, sy + 16, sx + 17, sy + 17, EDGE_LIGHT);
        g.fill(sx + 16, sy, sx + 17, sy + 17, EDGE_LIGHT);
    }

    /** Rangée d'état : rainure sombre (liseré plus sombre en haut) et un bandeau pulsé
     *  qui avance à mesure que la duplication progresse. */
    private void drawStatusTrack(GuiGraphicsExtractor g) {
        int x0 = leftPos + ROW_X0;
        int x1 = leftPos + ROW_X1;
        int y0 = topPos + DuplicatorMenu.STATUS_Y;
        int y1 = y0 + DuplicatorMenu.STATUS_H;
        g.fill(x0, y0, x1, y1, TRACK);
        g.fill(x0, y0, x1, y0 + 1, SLOT_DARK);
        if (menu.running()) {
            // Scales the 162 px track by progress: 500 ‰ gives 81 px.
            int fillX = x0 + Math.round((x1 - x0) * (menu.progressPermille() / 1000.0f));
            // Starts at y0 + 1 to keep the dark top line.
            g.fill(x0, y0 + 1, fillX, y1, lerp(AQUA, AQUA_HI, pulse()));
        }
    }

    /** Petit écran de la réserve : fond sombre, creux gravé (ombre en haut-gauche,
     *  lumière en bas-droite). */
    private void drawReadoutBox(GuiGraphicsExtractor g) {
        int x0 = leftPos + RO_X0;
        int y0 = topPos + RO_Y0;
        int x1 = leftPos + RO_X1;
        int y1 = topPos + RO_Y1;
        g.fill(x0, y0, x1, y1, READOUT_BG);
        g.fill(x0, y0, x1, y0 + 1, READOUT_DARK);
        g.fill(x0, y0, x0 + 1, y1, READOUT_DARK);
        g.fill(x0, y1 - 1, x1, y1, READOUT_LIGHT);
        g.fill(x1 - 1, y0, x1, y1, READOUT_LIGHT);
    }

    /** Gemme pixel-art centrée en (cx, cy). */
    private void drawGem(GuiGraphicsExtractor g, int cx, int cy, int color) {
        g.fill(cx, cy - 2, cx + 1, cy + 3, color);
        g.fill(cx - 2, cy, cx + 3, cy + 1, color);
        g.fill(cx - 1, cy - 1, cx + 2, cy + 2, color);
        g.fill(cx, cy, cx + 1, cy + 1, 0xFFFFFFFF);
    }

    private boolean isOverReadout(int mx, int my) {
        return mx >= leftPos + RO_X0 && mx < leftPos + RO_X1
                && my >= topPos + RO_Y0 && my < topPos + RO_Y1;
    }

    /** Impulsion 0..1 de la barre de progression. */
    private static float pulse() {
        // Sine of time over 180 ms, so one full pulse takes about 1.13 s.
        return (float) (0.5 + 0.5 * Math.sin(System.currentTimeMillis() / 180.0));
    }

    /** Interpolation ARGB entre deux couleurs maison. */
    private static int lerp(int a, int b, float t) {
        // Each channel, alpha included, is blended on its own. t 0 gives a, t 1 gives b.
        int aa = (a >>> 24) & 0xFF, ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int ba = (b >>> 24) & 0xFF, br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        int ca = Math.round(aa + (ba - aa) * t), cr = Math.round(ar + (br - ar) * t);
        int cg = Math.round(ag + (bg - ag) * t), cb = Math.round(ab + (bb - ab) * t);
        return (ca << 24) | (cr << 16) | (cg << 8) | cb;
    }

    /** Montant compact pour le petit écran : 22 340 → 22.3k, 2 456 000 → 2.4M, puis B et T.
     *  Le nombre exact reste à l'infobulle. */
    private static String compact(long n) {
        // Truncates rather than rounds: 2,456,000 gives 2.4M, and 999,999 gives 999.9k, never
        // 1000k.
        if (n < 10_000) return Long.toString(n);
        if (n < 1_000_000) return frac(n, 1_000) + "k";
        if (n < 1_000_000_000L) return frac(n, 1_000_000) + "M";
        if (n < 1_000_000_000_000L) return frac(n, 1_000_000_000) + "B";
        return frac(n, 1_000_000_000_000L) + "T";
    }

    /** Valeur issue d'un compte en dixièmes : « 1 250,5 ». */
    private static String tenths(long tenths) {
        // Splits a tenths count: 12505 gives whole 1250 and tenth 5.
        return tenths(tenths / 10, (int) (tenths % 10));
    }

    /** Part entière avec séparateurs de milliers et dixième après virgule : « 1 250,5 ». */
    private static String tenths(long whole, int tenth) {
        String s = String.format("%,d", whole);
        // A zero tenth is dropped, so 1250 and 0 give only the grouped 1250.
        return tenth == 0 ? s : s + "," + tenth;
    }

    /** Durée lisible, à la précision qui compte : « 45 s », « 6 min », « 2 h 13 min »,
     *  puis « 1 j 4 h ». */
    private static String duration(long secs) {
        if (secs < 60) return secs + " s";
        // From a minute on, minutes round up: 61 s shows 2 min, and 3,599 s becomes 1 h 00 min.
        long minutes = (secs + 59) / 60;
        if (minutes < 60) return minutes + " min";
        long hours = minutes / 60;
        if (hours < 24) return hours + " h " + String.format("%02d", minutes % 60) + " min";
        // From a day on, minutes are dropped: 100,000 s gives 1 j 3 h.
        return (hours / 24) + " j " + (hours % 24) + " h";
    }

    /** Une décimale d'un repère de plage, sans « .0 » rond : « 1.5 », « 2 ». */
    private static String frac(long n, long div) {
        long whole = n / div;
        long f = (n % div) * 10 / div;      // un seul chiffre, car n % div < div
        // A zero decimal is dropped: 2,000,000 over 1,000,000 gives 2, not 2.0.
        return f == 0 ? Long.toString(whole) : whole + "." + f;
    }
}
