/*
 * Runs a container screen with a scrollable item or recipe picker beside the player's inventory,
 * in one of three layouts chosen from a toolbar. In creative menus the picker lists catalog items
 * by category, with collapsible groups, and a click sends a pick packet. In survival menus it
 * lists recipe results, ordered by whether they can be crafted now, and a click places or crafts
 * the chosen recipe. Most state changes end in rebuildCells, which replaces the cell list and
 * clamps scrollPx; geometry helpers such as pickerCols, gridX and pickerY serve both hit testing
 * and drawing, so clicks land on what was drawn. A tick watches the recipe book and the inventory,
 * ghost entries mark a placed recipe's ingredients until they are owned, and static fields carry
 * layout, tab and filter choices into the next screen.
 */
package com.elvelio.client.screen.bedrock;

import com.elvelio.bedrockcreative.BedrockCreativeMenu;
import com.elvelio.bedrockcreative.BedrockCreativeNet;
import com.elvelio.client.screen.InventoryEffects;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeUpdateListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Implements RecipeUpdateListener, so recipe placement can reach this screen through
 * fillGhostRecipe and recipesUpdated.
 */
public class BedrockCreativeScreen extends AbstractContainerScreen<BedrockCreativeMenu> implements RecipeUpdateListener {
    private static final int SCREEN_WIDTH = 326;
    private static final int TOP_PANEL_HEIGHT = 166;
    private static final int INVENTORY_PANEL_WIDTH = 176;
    private static final int TITLE_COLOR = 0xFF4D4D4D;
    private static final int COUNT_COLOR = 0xFFFFFFFF;
    private static final int LIST_TOP_SHADOW = 0x90000000;
    private static final int LIST_TOP_SHADOW_SOFT = 0x50000000;

    /**
     * Side of one picker cell in pixels; every row, column and scroll calculation multiplies or
     * divides by it.
     */
    private static final int CELL = 18;
    private static final int ITEM_INSET = 1;
    private static final int SEARCH_GLASS = 8;
    private static final int PAD = 6;
    private static final int TAB_W = 25;
    private static final int BAR_W = 3;
    private static final int GUTTER_W = 2;

    private static final int SEARCH_FIELD_Y = 46;
    private static final int SEARCH_FIELD_H = 16;

    private static final int BTN_H = 15;
    private static final int TOOLBAR_H = 20;
    private static final int TOOLBAR_RISE = 3;
    private static final int TOOLBAR_DROP = 4;
    private static final int TOOLBAR_ROUND = 4;
    private static final int TILE_MARGIN_TOP = 4;
    private static final int TILE_MARGIN_BOTTOM = 1;
    private static final int TOOLBAR_Y = 7;
    private static final int TOOLBAR_PAD_RIGHT = 6;
    private static final int CLOSE_X = 305;
    private static final int HELP_X = 290;
    private static final int ID_HELP = 3;
    private static final int ID_CLOSE = 4;
    private static final int VIEW_LIST_X = 235;
    private static final int ID_LIST = 1;

    private static final int BAR_MARGIN = 1;
    private static final int LIST_PAD_LEFT = 1;
    /**
     * Pixels scrolled per unit of wheel delta, so a deltaY of 1.0 moves the list by 9 pixels.
     */
    private static final int WHEEL_STEP = 9;
    private static final int FILTER_W = 27;
    private static final int FILTER_H = 15;

    /**
     * WIDE gives the picker the full screen width and shows only a hotbar panel, LIST shows the
     * picker beside the inventory, and INVENTORY hides the picker.
     */
    private enum Layout { WIDE, LIST, INVENTORY }

    /**
     * One picker entry: a catalog item, a collapsible group header, or a recipe result. Items and
     * groups carry a count of 1, so only recipe cells whose status count is 0 are drawn as
     * missing.
     */
    private record Cell(ItemStack icon, CreativeCatalog.Group group, List<RecipeDisplayEntry> recipes, int craftableCount) {
        static Cell item(ItemStack icon) { return new Cell(icon, null, List.of(), 1); }
        static Cell group(CreativeCatalog.Group group) { return new Cell(group.icon(), group, List.of(), 1); }
        static Cell recipe(RecipeCatalog.Cell cell, RecipeCatalog.Status status) {
            return new Cell(cell.result(), null, cell.recipes(), status.count());
        }
        boolean isGroup() { return group != null; }
        boolean missing() { return craftableCount == 0; }
    }

    /**
     * Creative catalog categories. Index categories.size() is the extra search tab, so valid
     * category values run from 0 to size inclusive.
     */
    private List<CreativeCatalog.Category> categories = List.of();
    /**
     * Cells that are drawn and hit-tested. Every rebuild assigns a new list here.
     */
    private List<Cell> cells = List.of();
    /**
     * Recipe cells after filtering and sorting, kept so statuses can be turned into cells in the
     * same order.
     */
    private List<RecipeCatalog.Cell> ordered = List.of();
    /**
     * Groups the user has opened; cleared on every category switch.
     */
    private final Set<CreativeCatalog.Group> expanded = new HashSet<>();
    /**
     * Static, so the last tab survives closing and reopening; crafting-table menus remember theirs
     * separately in lastTableCategory.
     */
    private static int lastCategory = -1;
    private static int lastTableCategory = -1;

    private static Layout lastLayout = Layout.LIST;
    private static boolean lastCraftableOnly = true;

    private int category = -1;
    private RecipeCatalog recipeCatalog;
    /**
     * Item counts used for craft checks, refilled from the inventory and the craft slots by
     * refreshCraftable.
     */
    private final StackedItemContents stacked = new StackedItemContents();
    /**
     * Item types present in the player inventory, used for recipe status and for pruning ghost
     * entries.
     */
    private final Set<Item> owned = new HashSet<>();
    /**
     * Inventory change counter recorded at the last refresh; it holds -1 until the first refresh
     * stores the real value.
     */
    private int lastInventoryChange = -1;
    /**
     * Recipe-book collections object seen at the last catalog build, compared by reference in
     * containerTick.
     */
    private Object lastCollections;
    private boolean craftableOnly = lastCraftableOnly;
    /**
     * Vertical scroll offset in pixels; every writer resets it to 0 or clamps it to
     * 0..maxScroll().
     */
    private int scrollPx;
    private boolean draggingBar;
    private SearchBox search;
    private Layout layout = lastLayout;
    /**
     * Ghost stacks per menu slot index, filled by fillGhostRecipe in recipe-grid order with the
     * result slot added last.
     */
    private final Map<Integer, GhostEntry> ghost = new LinkedHashMap<>();

    /**
     * Candidate stacks for one ghost slot; result marks the output slot, which ingredient pruning
     * never removes alone.
     */
    private record GhostEntry(List<ItemStack> items, boolean result) {}

    public BedrockCreativeScreen(BedrockCreativeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, SCREEN_WIDTH, BedrockCreativeMenu.HEIGHT);
    }

    private boolean isSearchTab() { return category >= categories.size(); }

    private boolean listVisible() { return layout != Layout.INVENTORY; }

    private int leftW() { return layout == Layout.WIDE ? SCREEN_WIDTH : BedrockCreativeMenu.LEFT_W; }

    /**
     * Columns that fit after padding, scrollbar and gutters. In WIDE this is (326 - 12 - 1 - 3 - 2
     * - 2) / 18 = 306 / 18 = 17 columns.
     */
    private int pickerCols() {
        return (leftW() - 2 * PAD - LIST_PAD_LEFT - BAR_W - GUTTER_W - GUTTER_W) / CELL;
    }

    /**
     * A scrolling list keeps the grid at the left edge to leave room for the bar. Otherwise the
     * grid is centred in listW(); in WIDE that is 6 + (314 - 306) / 2 = 10.
     */
    private int gridX() {
        if (maxScroll() > 0) return PAD + LIST_PAD_LEFT;
        return PAD + ((listW() - pickerCols() * CELL)) / 2;
    }

    private int pickerY() { return isSearchTab() ? BedrockCreativeMenu.PICKER_Y_SEARCH : BedrockCreativeMenu.PICKER_Y; }

    /**
     * Visible list height is the space between pickerY() and a fixed bottom edge at 187, so it
     * changes with the tab's starting row.
     */
    private int pickerH() { return 187 - pickerY(); }

    /**
     * Row count times CELL, with partial rows rounded up; 40 cells in 17 columns give (40 + 16) /
     * 17 = 3 rows, or 54 pixels.
     */
    private int contentH() {
        int cols = pickerCols();
        return ((cells.size() + cols - 1) / cols) * CELL;
    }

    /**
     * Zero whenever the content fits, which hides the scrollbar and re-centres the grid.
     */
    private int maxScroll() { return Math.max(0, contentH() - pickerH()); }

    @Override
    protected void init() {
        // init runs again on each rebuildWidgets call, so the code below copes with existing
        // state: it carries the search text over and picks a category only when none is set.
        super.init();
        // The panel is drawn at topPos + PANEL_TOP, so subtracting PANEL_TOP here centres the
        // panel itself vertically, not the tab row above it.
        topPos = (height - TOP_PANEL_HEIGHT) / 2 - BedrockCreativeMenu.PANEL_TOP;

        // Survival menus have no WIDE layout, so a remembered WIDE choice falls back to LIST, and
        // the fallback is remembered as well.
        if (!wideAvailable() && layout == Layout.WIDE) {
            layout = Layout.LIST;
            lastLayout = layout;
        }

        // With the picker hidden, leftPos is shifted so that the inventory panel at RIGHT_X is the
        // part centred horizontally.
        if (layout == Layout.INVENTORY) {
            leftPos = (width - INVENTORY_PANEL_WIDTH) / 2 - BedrockCreativeMenu.RIGHT_X;
        }

        // Tells the menu whether the inventory panel is shown; WIDE draws only its own hotbar
        // panel instead.
        menu.showInventory = layout != Layout.WIDE;
        if (minecraft != null && minecraft.getConnection() != null) {
            categories = CreativeCatalog.get(minecraft.getConnection().registryAccess()).categories();
        }
        // Recipes are built after categories are loaded, because RecipeCatalog.build takes the
        // category list.
        refreshRecipes();

        // Keeps the query typed before a layout change, because a new SearchBox replaces the old
        // one here.
        String previous = search == null ? "" : search.getValue();
        search = new SearchBox(font, leftPos + PAD + 13, topPos + SEARCH_FIELD_Y + 4, searchFieldW() - 17,
                9, Component.translatable("screen.elvelio.creative.search"));
        search.setValue(previous);
        // Each edit returns to the top of the list and rebuilds the cells for the new query.
        search.setResponder(text -> {
            scrollPx = 0;
            rebuildCells();
        });
        addRenderableWidget(search);

        // A fresh screen reopens the remembered tab, or the search tab when nothing has been
        // remembered yet.
        if (category < 0) category = remembered();
        if (category < 0) category = categories.size();
        // Runs even when category is already set, so search box visibility and the cell list match
        // the new layout.
        selectCategory(category);
    }

    private int remembered() {
        return menu.table ? lastTableCategory : lastCategory;
    }

    /**
     * Wraps any index into 0..categories.size(), so with five categories an index of -1 selects
     * the search tab (floorMod(-1, 6) = 5). Does nothing while no categories are loaded.
     */
    private void selectCategory(int index) {
        if (categories.isEmpty()) return;
        category = Math.floorMod(index, categories.size() + 1);
        if (menu.table) {
            lastTableCategory = category;
        } else {
            lastCategory = category;
        }
        // A new tab starts with every group collapsed and the list scrolled to the top.
        expanded.clear();
        scrollPx = 0;
        syncSearchBox();
        rebuildCells();
    }

    private void syncSearchBox() {
        if (search == null) return;
        // The box appears only on the search tab of a layout that shows the list; screen focus is
        // cleared in either case.
        boolean shown = isSearchTab() && listVisible();
        search.setVisible(shown);
        setFocused(null);
    }

    private void rebuildCells() {
        // Survival menus always list recipes, on the search tab too; creative menus list catalog
        // items.
        if (menu.survival) { rebuildRecipeCells(); return; }
        if (isSearchTab()) { rebuildSearchCells(); return; }
        List<Cell> built = new ArrayList<>();
        for (CreativeCatalog.Group group : categories.get(category).groups()) {
            // A group collapses only if it has more than one item and a non-empty title; otherwise
            // its items are listed inline with no header.
            boolean collapsible = group.items().size() > 1 && !group.title().getString().isEmpty();
            if (collapsible) built.add(Cell.group(group));
            // An expanded group shows its header followed by all of its items; a collapsed group
            // shows only the header.
            if (!collapsible || expanded.contains(group)) {
                for (ItemStack stack : group.items()) built.add(Cell.item(stack));
            }
        }
        cells = built;
        // Clamping keeps the offset valid when the new list is shorter than the old scroll
        // position.
        scrollPx = Math.clamp(scrollPx, 0, maxScroll());
    }

    private void rebuildRecipeCells() {
        // The search tab reads every recipe cell and other tabs read their own category; before
        // the catalog exists the source is empty.
        List<RecipeCatalog.Cell> source = recipeCatalog == null ? List.of()
                : isSearchTab() ? recipeCatalog.flatCells() : recipeCatalog.category(category);
        String query = isSearchTab() && search != null
                ? search.getValue().trim().toLowerCase(Locale.ROOT) : "";

        // With the filter on, craftable cells come first and cells still missing items follow,
        // each keeping source order, while hopeless cells are dropped. With the filter off, every
        // matching cell stays in source order.
        List<RecipeCatalog.Cell> ready = new ArrayList<>();
        List<RecipeCatalog.Cell> missing = new ArrayList<>();
        for (RecipeCatalog.Cell cell : source) {
            if (!query.isEmpty() && !matches(cell.result(), query)) continue;
            RecipeCatalog.Status status = RecipeCatalog.status(cell, stacked, owned);
            if (!craftableOnly) ready.add(cell);
            else if (status.hopeless()) continue;
            else (status.craftable() ? ready : missing).add(cell);
        }
        ready.addAll(missing);
        ordered = ready;
        refreshCellStatuses();
    }

    /**
     * Pairs each ordered recipe cell with its current status count, which decides the red slot and
     * the number drawn on it.
     */
    private void refreshCellStatuses() {
        List<Cell> built = new ArrayList<>(ordered.size());
        for (RecipeCatalog.Cell cell : ordered) {
            built.add(Cell.recipe(cell, RecipeCatalog.status(cell, stacked, owned)));
        }
        cells = built;
        scrollPx = Math.clamp(scrollPx, 0, maxScroll());
    }

    /**
     * Uses the first recipe the stacked contents can craft, or the first listed recipe if none can
     * be crafted, and asks the game mode to place it into this menu's grid.
     */
    private void placeRecipe(Cell cell) {
        if (minecraft == null || minecraft.gameMode == null || cell.recipes().isEmpty()) return;
        // Any previous ghost layout is dropped before a new recipe is requested.
        ghost.clear();
        RecipeDisplayEntry chosen = cell.recipes().getFirst();
        for (RecipeDisplayEntry entry : cell.recipes()) {
            if (entry.canCraft(stacked)) { chosen = entry; break; }
        }
        minecraft.gameMode.handlePlaceRecipe(menu.containerId, chosen.id(), true);
    }

    /**
     * Chooses a recipe the same way placeRecipe does but sends a Craft packet, with fullStack set
     * for shift-clicks.
     */
    private void craft(Cell cell, boolean fullStack) {
        if (cell.recipes().isEmpty()) return;
        ghost.clear();
        RecipeDisplayEntry chosen = cell.recipes().getFirst();
        for (RecipeDisplayEntry entry : cell.recipes()) {
            if (entry.canCraft(stacked)) { chosen = entry; break; }
        }
        ClientPlayNetworking.send(new BedrockCreativeNet.Craft(chosen.id(), fullStack));
    }

    /**
     * Rebuilds the catalog for the menu's usable grid size and records the collections object it
     * came from; creative menus skip this.
     */
    private void refreshRecipes() {
        if (!menu.survival || minecraft == null || minecraft.player == null) return;
        recipeCatalog = RecipeCatalog.build(minecraft.player, categories,
                menu.usableGridWidth(), menu.usableGridHeight());
        lastCollections = minecraft.player.getRecipeBook().getCollections();
        refreshCraftable();
    }

    /**
     * Stacked contents cover the inventory plus the craft slots, while owned records only item
     * types from the inventory. The change counter is stored for containerTick.
     */
    private void refreshCraftable() {
        if (minecraft == null || minecraft.player == null) return;
        stacked.clear();
        minecraft.player.getInventory().fillStackedContents(stacked);
        menu.fillCraftSlotsStackedContents(stacked);
        owned.clear();
        for (ItemStack stack : minecraft.player.getInventory()) {
            if (!stack.isEmpty()) owned.add(stack.getItem());
        }
        lastInventoryChange = minecraft.player.getInventory().getTimesChanged();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        if (!menu.survival || minecraft == null || minecraft.player == null) return;
        // A new collections object calls for a full catalog rebuild, which already refreshes
        // craftable counts, so the inventory check is skipped this tick.
        if (minecraft.player.getRecipeBook().getCollections() != lastCollections) {
            refreshRecipes();
            rebuildCells();
            return;
        }
        // An inventory change only refreshes counts and ghost entries and keeps the catalog as it
        // is.
        if (minecraft.player.getInventory().getTimesChanged() != lastInventoryChange) {
            refreshCraftable();
            forgetOwnedGhosts();
            rebuildCells();
        }
    }

    /**
     * Flattens every category's items in category order and keeps those that match the trimmed,
     * lowercased query; an empty query lists everything, and an item found in two categories
     * appears twice.
     */
    private void rebuildSearchCells() {
        String query = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        List<Cell> built = new ArrayList<>();
        for (CreativeCatalog.Category cat : categories) {
            for (ItemStack stack : cat.flatItems()) {
                if (query.isEmpty() || matches(stack, query)) built.add(Cell.item(stack));
            }
        }
        cells = built;
        scrollPx = Math.clamp(scrollPx, 0, maxScroll());
    }

    /**
     * Tries the display name first, then the registry id text in namespace:path form, then
     * enchantment names. Every check is a substring test.
     */
    private static boolean matches(ItemStack stack, String query) {
        if (stack.getHoverName().getString().toLowerCase(Locale.ROOT).contains(query)) return true;
        if (BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().contains(query)) return true;
        return matchesEnchantment(stack, query);
    }

    /**
     * Checks both stored and applied enchantments. Each enchantment is tried by its translated
     * name including the level, by its id path, and by that path with underscores as spaces, so
     * the query fire aspect matches fire_aspect.
     */
    private static boolean matchesEnchantment(ItemStack stack, String query) {
        for (DataComponentType<ItemEnchantments> type : List.of(DataComponents.STORED_ENCHANTMENTS, DataComponents.ENCHANTMENTS)) {
            ItemEnchantments enchantments = stack.get(type);
            if (enchantments == null) continue;
            for (Holder<Enchantment> holder : enchantments.keySet()) {
                String name = Enchantment.getFullname(holder, enchantments.getLevel(holder))
                        .getString().toLowerCase(Locale.ROOT);
                if (name.contains(query)) return true;
                // A holder without a registry key yields an empty path, which matches no non-empty
                // query; both callers pass only non-empty queries.
                String path = holder.unwrapKey().map(key -> key.identifier().getPath()).orElse("");
                if (path.contains(query) || path.replace('_', ' ').contains(query)) return true;
            }
        }
        return false;
    }

    /**
     * Turns a point into a cell index by removing the grid origin and adding scrollPx to y. With
     * 17 columns, scrollPx 20 and a point 5 down and 40 across give row 25 / 18 = 1, column 2,
     * index 19. Points past the last cell return -1.
     */
    private int cellAt(double mouseX, double mouseY) {
        if (!listVisible()) return -1;
        int x = (int) mouseX - leftPos - gridX();
        int y = (int) mouseY - topPos - pickerY();
        int cols = pickerCols();
        if (x < 0 || y < 0 || x >= cols * CELL || y >= pickerH()) return -1;
        int index = ((scrollPx + y) / CELL) * cols + x / CELL;
        return index < cells.size() ? index : -1;
    }

    private static int searchTabX() { return 121; }

    /**
     * Hit test for the tab row. The search tab is checked first, so across its span from x 121 to
     * 145 it wins over the index x / 25 would give; x 60 gives category 2 and x 130 gives the
     * search tab.
     */
    private int tabAt(double mouseX, double mouseY) {
        int y = (int) mouseY - topPos;
        if (y < 0 || y >= BedrockCreativeMenu.TAB_H) return -1;
        int x = (int) mouseX - leftPos;
        int searchX = searchTabX();
        if (x >= searchX && x < searchX + TAB_W) return categories.size();
        if (x < 0) return -1;
        int index = x / TAB_W;
        return index < categories.size() ? index : -1;
    }

    /**
     * Only creative menus offer WIDE, which both hides that button and moves the toolbar start
     * from 201 to 227.
     */
    private boolean wideAvailable() { return !menu.survival; }

    private int firstButton() { return wideAvailable() ? 0 : 1; }

    private int toolbarX() { return wideAvailable() ? 201 : 227; }

    /**
     * Fixed toolbar x offsets: ids 0 to 2 are the layout toggles, followed by help and close.
     */
    private static int buttonX(int id) {
        return switch (id) {
            case 0 -> 209;
            case ID_LIST -> VIEW_LIST_X;
            case 2 -> 261;
            case ID_HELP -> HELP_X;
            default -> CLOSE_X;
        };
    }

    /**
     * Layout toggles are 25 pixels wide; help and close are square tiles of BTN_H.
     */
    private static int buttonW(int id) { return id <= 2 ? 25 : BTN_H; }

    /**
     * Starts from firstButton(), so the hidden WIDE button cannot be hit in survival, and returns
     * the first id whose full-height strip holds the point.
     */
    private int buttonAt(double mouseX, double mouseY) {
        for (int id = firstButton(); id <= ID_CLOSE; id++) {
            if (isHovering(buttonX(id), 0, buttonW(id), BedrockCreativeMenu.TAB_H, mouseX, mouseY)) return id;
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Clicks are handled in priority order: search focus, toolbar buttons, tabs, craft filter,
        // picker cells, scrollbar, then the inherited slot handling.
        updateSearchFocus(event.x(), event.y());
        int button = buttonAt(event.x(), event.y());
        if (button >= 0) {
            switch (button) {
                // A layout change resets scroll and rebuilds all widgets, which reruns init to
                // recompute positions and panels.
                case 0 -> { layout = Layout.WIDE; lastLayout = layout; scrollPx = 0; rebuildWidgets(); }
                case ID_LIST -> { layout = Layout.LIST; lastLayout = layout; scrollPx = 0; rebuildWidgets(); }
                case 2 -> { layout = Layout.INVENTORY; lastLayout = layout; scrollPx = 0; rebuildWidgets(); }
                case ID_CLOSE -> onClose();
                default -> {}
            }
            return true;
        }
        // With the picker hidden, only the inherited slot handling remains.
        if (!listVisible()) return super.mouseClicked(event, doubleClick);

        int tab = tabAt(event.x(), event.y());
        if (tab >= 0) { selectCategory(tab); return true; }

        // Toggling the filter is stored statically and re-sorts the recipe list from the top.
        if (filterVisible() && isHovering(filterX(), filterY(), FILTER_W, FILTER_H, event.x(), event.y())) {
            craftableOnly = !craftableOnly;
            lastCraftableOnly = craftableOnly;
            scrollPx = 0;
            rebuildCells();
            return true;
        }

        int cell = cellAt(event.x(), event.y());
        if (cell >= 0) {
            Cell picked = cells.get(cell);
            if (picked.isGroup()) {
                // remove returns false for a closed group, and the group is then opened instead.
                if (!expanded.remove(picked.group())) expanded.add(picked.group());
                rebuildCells();
            } else if (menu.survival) {
                // For survival cells, shift crafts a full stack, button value 3 crafts once, and
                // any other click places the recipe into the grid.
                if (event.hasShiftDown()) craft(picked, true);
                else if (event.button() == 3) craft(picked, false);
                else placeRecipe(picked);
            } else if (!menu.getCarried().isEmpty()) {
                // While the cursor holds an item, a creative click sends an empty pick rather than
                // taking the cell's item.
                ClientPlayNetworking.send(new BedrockCreativeNet.Pick(ItemStack.EMPTY, false));
            } else {
                // The icon is copied before its count is changed, so the catalog's own stack keeps
                // its count; button value 3 takes one item and other buttons take a full stack.
                ItemStack stack = picked.icon().copy();
                stack.setCount(event.button() == 3 ? 1 : stack.getMaxStackSize());
                ClientPlayNetworking.send(new BedrockCreativeNet.Pick(stack, event.hasShiftDown()));
            }
            return true;
        }
        // A press on the bar moves the knob under the pointer and starts a drag that mouseDragged
        // continues until the button is released.
        if (isOverScrollbar(event.x(), event.y())) {
            draggingBar = true;
            dragBarTo(event.y());
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * While the field is visible, a click inside it focuses it and a click anywhere else unfocuses
     * it.
     */
    private void updateSearchFocus(double mouseX, double mouseY) {
        if (search == null || !search.isVisible()) return;
        boolean inside = isHovering(PAD, SEARCH_FIELD_Y, searchFieldW(), SEARCH_FIELD_H, mouseX, mouseY);
        setFocused(inside ? search : null);
        search.setFocused(inside);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // While typing in the search box every key except this one is swallowed.
        if (search != null && search.canConsumeInput() && event.key() != 41) {
            search.keyPressed(event);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Typed characters go to the focused search box and are not passed on to the screen.
        if (search != null && search.canConsumeInput()) return search.charTyped(event);
        return super.charTyped(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (draggingBar) { dragBarTo(event.y()); return true; }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any release ends a scrollbar drag, including one outside the bar.
        draggingBar = false;
        return super.mouseReleased(event);
    }

    /**
     * The bar sits past the grid columns, one gutter and the bar margin; for a scrolling WIDE list
     * that is 7 + 306 + 2 + 1 = 316.
     */
    private int scrollbarX() {
        return gridX() + pickerCols() * CELL + GUTTER_W + BAR_MARGIN;
    }

    /**
     * Width of the list background: the grid plus left padding, two gutters and the bar, which is
     * 314 pixels in WIDE.
     */
    private int listW() {
        return LIST_PAD_LEFT + pickerCols() * CELL + GUTTER_W + BAR_W + GUTTER_W;
    }

    private boolean isOverScrollbar(double mouseX, double mouseY) {
        return listVisible() && isHovering(scrollbarX(), pickerY(), BAR_W, pickerH(), mouseX, mouseY);
    }

    /**
     * Centres the knob on the pointer and maps the knob's top across the free track to a scroll
     * offset. With height 100, knob 20 and maxScroll 200, a knob top of 40 gives 40 / 80 * 200 =
     * 100. A knob that fills the track resets scroll to 0.
     */
    private void dragBarTo(double mouseY) {
        int height = pickerH();
        int knob = knobH(height);
        double travel = height - knob;
        if (travel <= 0) { scrollPx = 0; return; }
        double top = mouseY - topPos - pickerY() - knob / 2.0;
        scrollPx = Math.clamp((int) Math.round(top / travel * maxScroll()), 0, maxScroll());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Positive deltaY lowers scrollPx; each unit moves WHEEL_STEP pixels and the result is
        // clamped.
        if (isOverPicker(mouseX, mouseY)) {
            scrollPx = Math.clamp(scrollPx - (int) Math.round(deltaY * WHEEL_STEP), 0, maxScroll());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    /**
     * The hover area spans listW() from the grid origin, so the wheel works over both the cells
     * and the bar.
     */
    private boolean isOverPicker(double mouseX, double mouseY) {
        return listVisible() && isHovering(gridX(), pickerY(), listW(), pickerH(), mouseX, mouseY);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Layers are drawn from back to front: toolbar, unselected tabs, panels with slot wells,
        // the WIDE hotbar, the selected tab, the picker, then the buttons.
        super.extractBackground(g, mouseX, mouseY, partialTick);
        int L = leftPos, T = topPos;

        drawToolbarBar(g, L, T);

        // Unselected tabs go behind the panel, the selected one is drawn again on top of it.
        if (listVisible()) drawTabs(g, L, T, false, mouseX, mouseY);
        if (listVisible()) panel(g, L, T + BedrockCreativeMenu.PANEL_TOP, leftW(), TOP_PANEL_HEIGHT);
        if (menu.showInventory) {
            panel(g, L + BedrockCreativeMenu.RIGHT_X, T + BedrockCreativeMenu.PANEL_TOP,
                    INVENTORY_PANEL_WIDTH, TOP_PANEL_HEIGHT);
            for (int i = 0; i < menu.slots.size(); i++) {
                Slot slot = menu.slots.get(i);
                if (!slot.isActive()) continue;
                // At a crafting table the result slot gets a larger well at fixed table
                // coordinates instead of a normal one at the slot position.
                if (menu.table && i == BedrockCreativeMenu.RESULT_SLOT)
                    bigWell(g, L + BedrockCreativeMenu.TABLE_RESULT_X, T + BedrockCreativeMenu.TABLE_RESULT_Y);
                else well(g, L + slot.x, T + slot.y);
            }
            if (menu.table) {
                sprite(g, BedrockSprites.ARROW_LARGE, L + BedrockCreativeMenu.TABLE_ARROW_X, T + BedrockCreativeMenu.TABLE_ARROW_Y,
                        BedrockCreativeMenu.TABLE_ARROW_W, BedrockCreativeMenu.TABLE_ARROW_H);
            } else if (menu.inventoryView) {
                drawPlayerPreview(g, L, T, mouseX, mouseY);
                sprite(g, BedrockSprites.ARROW, L + BedrockCreativeMenu.ARROW_X, T + BedrockCreativeMenu.ARROW_Y, 16, 13);
            }
        }
        if (layout == Layout.WIDE) {
            panel(g, L + BedrockCreativeMenu.WIDE_HOTBAR_PANEL_X, T + BedrockCreativeMenu.WIDE_HOTBAR_PANEL_Y,
                    BedrockCreativeMenu.WIDE_HOTBAR_W, BedrockCreativeMenu.WIDE_HOTBAR_H);
            // WIDE draws wells only for the hotbar slot range, on a panel of its own.
            for (int i = BedrockCreativeMenu.WIDE_HOTBAR_START; i < BedrockCreativeMenu.WIDE_HOTBAR_END; i++) {
                Slot slot = menu.slots.get(i);
                well(g, L + slot.x, T + slot.y);
            }
        }

        if (listVisible()) drawTabs(g, L, T, true, mouseX, mouseY);
        if (listVisible()) drawPicker(g, L, T, mouseX, mouseY);

        drawButtons(g, L, T, mouseX, mouseY);
    }

    /**
     * Draws a bordered black box with the player model inside it, turned toward the mouse by the
     * inventory screen helper.
     */
    private void drawPlayerPreview(GuiGraphicsExtractor g, int left, int top, int mouseX, int mouseY) {
        if (minecraft == null || minecraft.player == null) return;
        int x = left + BedrockCreativeMenu.PREVIEW_X;
        int y = top + BedrockCreativeMenu.PREVIEW_Y;
        int w = BedrockCreativeMenu.PREVIEW_W;
        int h = BedrockCreativeMenu.PREVIEW_H;
        sprite(g, BedrockSprites.PREVIEW_BORDER, x - 1, y - 1, w + 2, h + 2);
        g.fill(x, y, x + w, y + h, 0xFF000000);
        InventoryScreen.extractEntityInInventoryFollowsMouse(g, x, y, x + w, y + h, 32, 0.0625f, mouseX, mouseY, minecraft.player);
    }

    private static int tabOffset(boolean selected) {
        return 4;
    }

    /**
     * Draws the tab sprite shortened by the top offset, then centres the icon in the visible part,
     * two pixels lower.
     */
    private void tab(GuiGraphicsExtractor g, int x, int top, boolean selected, boolean hovered,
                     int position, Identifier icon, int iconW, int iconH) {
        int offset = tabOffset(selected);
        sprite(g, BedrockSprites.tab(selected, position, hovered), x, top + offset,
                TAB_W, BedrockCreativeMenu.TAB_SPRITE_H - offset);
        int visible = BedrockCreativeMenu.TAB_H - offset;
        sprite(g, icon, x + (TAB_W - iconW) / 2,
                top + offset + (visible - iconH) / 2 + 2, iconW, iconH);
    }

    /**
     * Builds the toolbar from three stacked rounded shapes: a black outline, the edge colour one
     * pixel in, and the fill further in by the gutter. The right-hand shadow strip pulls its right
     * end in on the first rows to follow the rounded corner, and a single edge pixel marks the
     * fill's top-left corner.
     */
    private void drawToolbarBar(GuiGraphicsExtractor g, int left, int top) {
        int x1 = left + toolbarX();
        int y1 = top + TOOLBAR_Y - TOOLBAR_RISE;
        int x2 = left + SCREEN_WIDTH;
        int y2 = top + BedrockCreativeMenu.TAB_H + TOOLBAR_DROP;
        roundedTop(g, x1, y1, x2, y2, TOOLBAR_ROUND, 0xFF000000);
        roundedTop(g, x1 + 1, y1 + 1, x2 - 1, y2 - 1, TOOLBAR_ROUND - 1, BedrockSprites.TOOLBAR_EDGE);
        roundedTop(g, x1 + 1 + GUTTER_W, y1 + 1 + GUTTER_W, x2 - 1, y2 - 1, 1, BedrockSprites.TOOLBAR_FILL);
        int shadowLeft = x2 - 1 - GUTTER_W;
        for (int y = y1 + 1; y < y2 - 1; y++) {
            int right = x2 - 1 - Math.max(0, TOOLBAR_RISE - (y - y1));
            if (right > shadowLeft) g.fill(shadowLeft, y, right, y + 1, BedrockSprites.TOOLBAR_SHADOW);
        }
        g.fill(x1 + 1 + GUTTER_W, y1 + 1 + GUTTER_W, x1 + 2 + GUTTER_W,
                y1 + 2 + GUTTER_W, BedrockSprites.TOOLBAR_EDGE);
    }

    /**
     * Fills radius rows that each widen by one pixel, then a solid rectangle below them; a radius
     * of 4 gives insets 3, 2, 1 and 0 on the top four rows.
     */
    private void roundedTop(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int radius, int color) {
        for (int i = 0; i < radius; i++) {
            int inset = radius - 1 - i;
            g.fill(x1 + inset, y1 + i, x2 - inset, y1 + i + 1, color);
        }
        g.fill(x1, y1 + radius, x2, y2, color);
    }

    /**
     * The order array is indexed by button id, so ids 0 to 2 must stay in WIDE, LIST, INVENTORY
     * order for the selected tile to be correct.
     */
    private void drawButtons(GuiGraphicsExtractor g, int left, int top, int mouseX, int mouseY) {
        int hovered = buttonAt(mouseX, mouseY);
        int y = top + TOOLBAR_Y;
        Layout[] order = {Layout.WIDE, Layout.LIST, Layout.INVENTORY};
        Identifier[] icons = {BedrockSprites.VIEW_WIDE, BedrockSprites.VIEW_LIST, BedrockSprites.VIEW_INVENTORY};
        for (int id = firstButton(); id <= 2; id++) {
            int x = left + buttonX(id);
            boolean selected = layout == order[id];
            toggleTile(g, x, y - TOOLBAR_RISE + TILE_MARGIN_TOP,
                    x + 25, y + TOOLBAR_H - TILE_MARGIN_BOTTOM,
                    selected, hovered == id);
            sprite(g, icons[id], x + 3, y + 3, 19, 13);
        }
        // Help and close sit two pixels below the top of the toggle tiles.
        int btnY = y - TOOLBAR_RISE + TILE_MARGIN_TOP + 2;
        sprite(g, hovered == ID_HELP ? BedrockSprites.HELP_HOVER : BedrockSprites.HELP, left + HELP_X, btnY,
                BTN_H, BTN_H);
        // Close gets a hover fill beneath its icon, while help swaps to a different sprite.
        if (hovered == ID_CLOSE) g.fill(left + CLOSE_X, btnY, left + CLOSE_X + BTN_H, btnY + BTN_H, BedrockSprites.BUTTON_HOVER);
        sprite(g, BedrockSprites.CLOSE, left + CLOSE_X, btnY, BTN_H, BTN_H);
    }

    /**
     * Each call draws only the tabs whose selected state equals selectedPass.
     */
    private void drawTabs(GuiGraphicsExtractor g, int left, int top, boolean selectedPass, int mouseX, int mouseY) {
        int hovered = tabAt(mouseX, mouseY);
        for (int i = 0; i <= categories.size(); i++) {
            boolean selected = i == category;
            if (selected != selectedPass) continue;
            boolean isSearch = i == categories.size();
            int x = left + (isSearch ? searchTabX() : i * TAB_W);
            // Position -1 marks the first category tab, 1 the search tab and 0 every other tab;
            // BedrockSprites.tab picks the sprite from it.
            if (isSearch) tab(g, x, top, selected, hovered == i, 1, BedrockSprites.SEARCH_TAB, 17, 17);
            else tab(g, x, top, selected, hovered == i, i == 0 ? -1 : 0,
                    BedrockSprites.categoryIcon(categories.get(i).name()), 17, 17);
        }
    }

    /**
     * Draws only rows that can be visible. It starts at the first row under scrollPx and shifts
     * everything up by the remainder, so scrollPx 40 starts at row 2 shifted up 4 pixels.
     */
    private void drawPicker(GuiGraphicsExtractor g, int left, int top, int mouseX, int mouseY) {
        int cols = pickerCols();
        int originX = left + gridX();
        int originY = top + pickerY();
        int height = pickerH();

        if (isSearchTab()) {
            int fx = left + PAD, fy = top + SEARCH_FIELD_Y;
            int fw = searchFieldW(), fh = SEARCH_FIELD_H;
            boolean fieldHovered = isHovering(PAD, SEARCH_FIELD_Y, fw, fh, mouseX, mouseY);
            g.fill(fx, fy, fx + fw, fy + fh, fieldHovered ? BedrockSprites.FIELD_BORDER_HOVER : BedrockSprites.FIELD_BORDER);
            g.fill(fx + 1, fy + 1, fx + fw - 1, fy + fh - 1, BedrockSprites.FIELD_FILL);
            g.fill(fx + 1, fy + 1, fx + fw - 1, fy + 2, BedrockSprites.FIELD_SHADOW);
            g.fill(fx + 1, fy + fh - 2, fx + fw - 1, fy + fh - 1, BedrockSprites.FIELD_LIGHT);
            sprite(g, BedrockSprites.SEARCH, fx + 3, top + SEARCH_FIELD_Y + 3,
                    SEARCH_GLASS, SEARCH_GLASS);
        }

        int backX = left + PAD, backW = listW();
        g.fill(backX, originY, backX + backW, originY + height, BedrockSprites.LIST_BACKGROUND);

        int firstRow = scrollPx / CELL;
        int shift = scrollPx % CELL;
        int first = firstRow * cols;
        // Two extra rows cover the partly visible rows at the top and bottom; a 120-pixel list
        // draws 120 / 18 + 2 = 8 rows.
        int drawn = cols * (height / CELL + 2);

        // The scissor clips the shifted rows to the list background.
        g.enableScissor(backX, originY, backX + backW, originY + height);
        for (int i = 0; i < drawn; i++) {
            int index = first + i;
            if (index >= cells.size()) break;
            int x = originX + (i % cols) * CELL;
            int y = originY + (i / cols) * CELL - shift;
            Cell cell = cells.get(index);
            sprite(g, cell.missing() ? BedrockSprites.LIST_SLOT_RED : BedrockSprites.LIST_SLOT, x, y, CELL, CELL);
            g.item(cell.icon(), x + ITEM_INSET, y + ITEM_INSET);
            // Recipe cells show a craftable count instead of the item's stack decorations.
            if (cell.recipes().isEmpty()) g.itemDecorations(font, cell.icon(), x + ITEM_INSET, y + ITEM_INSET);
            else drawCraftableCount(g, cell.craftableCount(), x, y);
            if (cell.isGroup()) {
                sprite(g, expanded.contains(cell.group()) ? BedrockSprites.GROUP_MINUS : BedrockSprites.GROUP_PLUS,
                        x + CELL - 8, y + CELL - 8, 7, 7);
            }
        }
        // The hovered index is converted back to a position relative to the first drawn cell, so
        // the highlight moves with the scroll shift.
        int hovered = cellAt(mouseX, mouseY);
        if (hovered >= 0) {
            int slot = hovered - first;
            sprite(g, BedrockSprites.HIGHLIGHT, originX + (slot % cols) * CELL, originY + (slot / cols) * CELL - shift, CELL, CELL);
        }
        // Two dark lines draw a shadow along the top edge of the list, over the cells.
        g.fill(backX, originY, backX + backW, originY + 1, LIST_TOP_SHADOW);
        g.fill(backX, originY + 1, backX + backW, originY + 2, LIST_TOP_SHADOW_SOFT);
        g.disableScissor();

        drawScrollbar(g, left + scrollbarX(), originY, height);
        drawFilterToggle(g, left, top, mouseX, mouseY);
    }

    private boolean filterVisible() { return menu.survival && listVisible(); }

    /**
     * The filter sits flush right inside the left panel; on the search tab it moves down to y 47,
     * level with the search field.
     */
    private int filterX() { return leftW() - PAD - FILTER_W; }

    private int filterY() { return isSearchTab() ? 47 : 32; }

    /**
     * Narrows the search field by the filter width plus a 3-pixel gap whenever the filter is
     * shown.
     */
    private int searchFieldW() {
        int full = leftW() - 2 * PAD;
        return filterVisible() ? full - FILTER_W - 3 : full;
    }

    /**
     * On the survival search tab the title shows the filter state instead of a plain search label.
     */
    private Component searchLabel() {
        if (!menu.survival) return Component.translatable("screen.elvelio.creative.search");
        return Component.translatable(craftableOnly
                ? "screen.elvelio.creative.craftableRecipes"
                : "screen.elvelio.creative.allRecipes");
    }

    private void drawFilterToggle(GuiGraphicsExtractor g, int left, int top, int mouseX, int mouseY) {
        if (!filterVisible()) return;
        boolean hovered = isHovering(filterX(), filterY(), FILTER_W, FILTER_H, mouseX, mouseY);
        Identifier sprite = craftableOnly
                ? (hovered ? BedrockSprites.FILTER_ON_HOVER : BedrockSprites.FILTER_ON)
                : (hovered ? BedrockSprites.FILTER_OFF_HOVER : BedrockSprites.FILTER_OFF);
        sprite(g, sprite, left + filterX(), top + filterY(), FILTER_W, FILTER_H);
    }

    /**
     * Counts below 2 are not drawn, and counts above MAX_SHOWN show as 99+. The text is
     * right-aligned to the 17-pixel edge of the item.
     */
    private void drawCraftableCount(GuiGraphicsExtractor g, int count, int x, int y) {
        if (count < 2) return;
        String text = count > RecipeCatalog.MAX_SHOWN ? "99+" : String.valueOf(count);
        int textX = x + ITEM_INSET + 17 - font.width(text);
        int textY = y + ITEM_INSET + 9;
        g.text(font, text, textX, textY, COUNT_COLOR, true);
    }

    /**
     * Knob height follows the visible share of the content, with a minimum of 14; height 100 over
     * content 500 gives 100 * 100 / 500 = 20. Content that fits fills the whole track.
     */
    private int knobH(int height) {
        int content = contentH();
        if (content <= height) return height;
        return Math.clamp(height * height / content, 14, height);
    }

    /**
     * Draws nothing when the list cannot scroll. Otherwise the knob top moves linearly as y +
     * (height - knob) * scrollPx / max and reaches the track bottom at maxScroll.
     */
    private void drawScrollbar(GuiGraphicsExtractor g, int x, int y, int height) {
        int max = maxScroll();
        if (max == 0) return;
        g.fill(x - BAR_MARGIN - GUTTER_W, y, x - BAR_MARGIN, y + height, BedrockSprites.LIST_GUTTER);
        int right = x + BAR_W;
        g.fill(x, y, right, y + height, BedrockSprites.SCROLL_TRACK_BODY);
        g.fill(x, y, right, y + 1, BedrockSprites.SCROLL_TRACK_SHADOW);
        g.fill(x, y, x + 1, y + height, BedrockSprites.SCROLL_TRACK_SHADOW);
        g.fill(x, y + height - 1, right, y + height, BedrockSprites.SCROLL_TRACK_LIGHT);
        g.fill(right - 1, y, right, y + height, BedrockSprites.SCROLL_TRACK_LIGHT);
        int knob = knobH(height);
        int top = y + (height - knob) * scrollPx / max;
        int bottom = top + knob;
        g.fill(x, top, right, bottom, BedrockSprites.SCROLL_KNOB_BODY);
        g.fill(x, top, x + 1, bottom, BedrockSprites.SCROLL_KNOB_LIGHT);
        g.fill(x, bottom - 1, right, bottom, BedrockSprites.SCROLL_KNOB_SHADOW);
        g.fill(right - 1, y, right, y + height, BedrockSprites.SCROLL_EDGE);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // Coordinates here are relative to leftPos and topPos, unlike in extractBackground, so
        // ghost wells use slot.x and slot.y directly.
        drawGhost(g);
        if (listVisible() && !categories.isEmpty()) {
            Component title = isSearchTab() ? searchLabel() : categories.get(category).title();
            // Titles are right-aligned to the inner edge of the left panel; outside the search
            // tab, when the filter shares the title row, they end just left of the filter.
            int right = PAD + leftW() - 2 * PAD - 2;
            if (filterVisible() && !isSearchTab()) right = filterX() - 4;
            g.text(font, title, right - font.width(title), BedrockCreativeMenu.TITLE_Y, TITLE_COLOR, false);
        }
        if (menu.showInventory && menu.table) {
            centered(g, Component.translatable("screen.elvelio.creative.crafting"), 165, 84, 33);
            g.text(font, Component.translatable("container.inventory"),
                    BedrockCreativeMenu.TABLE_LABEL_X, BedrockCreativeMenu.TABLE_LABEL_Y, TITLE_COLOR, false);
        } else if (menu.showInventory && menu.inventoryView) {
            centered(g, Component.translatable("screen.elvelio.creative.crafting"), 232, 66, 35);
        }
        InventoryEffects.draw(g, minecraft, font, width, leftPos, topPos);
    }

    public boolean showsActiveEffects() { return true; }

    private void centered(GuiGraphicsExtractor g, Component text, int x, int width, int y) {
        g.text(font, text, x + (width - font.width(text)) / 2, y, TITLE_COLOR, false);
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // No tooltips appear over toolbar buttons. Group headers show the group title and items
        // show their normal item tooltip.
        if (buttonAt(mouseX, mouseY) >= 0) return;
        int hovered = cellAt(mouseX, mouseY);
        if (hovered >= 0) {
            Cell cell = cells.get(hovered);
            if (cell.isGroup()) g.setTooltipForNextFrame(font, cell.group().title(), mouseX, mouseY);
            else g.setTooltipForNextFrame(font, cell.icon(), mouseX, mouseY);
            return;
        }
        super.extractTooltip(g, mouseX, mouseY);
    }

    @Override
    public void recipesUpdated() {
        // Rebuilds the catalog first so the new cells read the updated recipes.
        refreshRecipes();
        rebuildCells();
    }

    @Override
    public void fillGhostRecipe(RecipeDisplay display) {
        // A shaped recipe's row-major ingredients are mapped onto the menu grid using gridWidth as
        // the row stride; in a 2-wide recipe, the ingredient at x 1, y 1 of a 3-wide grid lands at
        // gridStart + 4. Shapeless ingredients fill consecutive slots, and the result slot is
        // added last.
        ghost.clear();
        if (minecraft == null || minecraft.level == null) return;
        ContextMap context = SlotDisplayContext.fromLevel(minecraft.level);
        // A usable grid 2 wide selects the small crafting area and its own result slot.
        boolean small = menu.usableGridWidth() == 2;
        int gridStart = small ? BedrockCreativeMenu.CRAFT2_START : BedrockCreativeMenu.GRID_START;
        int gridWidth = menu.usableGridWidth();
        switch (display) {
            case ShapedCraftingRecipeDisplay shaped -> {
                List<SlotDisplay> ingredients = shaped.ingredients();
                for (int y = 0; y < shaped.height(); y++) {
                    for (int x = 0; x < shaped.width(); x++) {
                        int source = y * shaped.width() + x;
                        if (source < ingredients.size()) addGhost(gridStart + y * gridWidth + x, ingredients.get(source), context, false);
                    }
                }
            }
            case ShapelessCraftingRecipeDisplay shapeless -> {
                List<SlotDisplay> ingredients = shapeless.ingredients();
                for (int i = 0; i < ingredients.size(); i++) addGhost(gridStart + i, ingredients.get(i), context, false);
            }
            // Other display kinds return before any result is added, so the ghost stays empty
            // after the clear above.
            default -> { return; }
        }
        addGhost(small ? BedrockCreativeMenu.RESULT2_SLOT : BedrockCreativeMenu.RESULT_SLOT, display.result(), context, true);
    }

    /**
     * Drops ingredient ghosts whose candidates are now in the inventory. Once no ingredient is
     * missing, the whole ghost, result included, is cleared; with ghosts for planks and sticks,
     * owning planks removes only the planks entry.
     */
    private void forgetOwnedGhosts() {
        if (ghost.isEmpty()) return;
        List<Integer> found = new ArrayList<>();
        boolean missingLeft = false;
        for (Map.Entry<Integer, GhostEntry> entry : ghost.entrySet()) {
            if (entry.getValue().result()) continue;
            if (hasAny(entry.getValue().items())) found.add(entry.getKey());
            else missingLeft = true;
        }
        if (!missingLeft) ghost.clear();
        else found.forEach(ghost::remove);
    }

    /**
     * True if any candidate's item type is in the inventory, whatever the count.
     */
    private boolean hasAny(List<ItemStack> candidates) {
        for (ItemStack candidate : candidates) {
            if (owned.contains(candidate.getItem())) return true;
        }
        return false;
    }

    /**
     * Skips slot indices outside the menu and contents that resolve to no stacks; a later put for
     * the same slot replaces the earlier entry.
     */
    private void addGhost(int slotIndex, SlotDisplay contents, ContextMap context, boolean result) {
        if (slotIndex < 0 || slotIndex >= menu.slots.size()) return;
        List<ItemStack> stacks = contents.resolveForStacks(context);
        if (!stacks.isEmpty()) ghost.put(slotIndex, new GhostEntry(stacks, result));
    }

    /**
     * Ghosts appear only over active, empty slots and show the first candidate stack on a red
     * well.
     */
    private void drawGhost(GuiGraphicsExtractor g) {
        if (ghost.isEmpty()) return;
        for (Map.Entry<Integer, GhostEntry> entry : ghost.entrySet()) {
            Slot slot = menu.slots.get(entry.getKey());
            if (!slot.isActive() || slot.hasItem()) continue;
            ItemStack stack = entry.getValue().items().getFirst();
            if (menu.table && entry.getKey() == BedrockCreativeMenu.RESULT_SLOT)
                bigWell(g, BedrockCreativeMenu.TABLE_RESULT_X, BedrockCreativeMenu.TABLE_RESULT_Y, BedrockSprites.SLOT_RED);
            else well(g, slot.x, slot.y, BedrockSprites.SLOT_RED);
            g.fakeItem(stack, slot.x, slot.y);
        }
    }

    private void sprite(GuiGraphicsExtractor g, Identifier id, int x, int y, int w, int h) {
        g.blitSprite(RenderPipelines.GUI_TEXTURED, id, x, y, w, h);
    }

    /**
     * Bevelled tile: a selected tile swaps its light and dark edges so it looks pressed, hover
     * colours override both states, and the four corner pixels get their own colours.
     */
    private void toggleTile(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, boolean selected, boolean hovered) {
        int face = hovered ? BedrockSprites.TOGGLE_HOVER_FACE
                : (selected ? BedrockSprites.TOGGLE_FACE_ACTIVE : BedrockSprites.TOGGLE_FACE_IDLE);
        int high = hovered ? BedrockSprites.TOGGLE_HOVER_LIGHT
                : (selected ? BedrockSprites.TOGGLE_LIGHT_ACTIVE : BedrockSprites.TOGGLE_LIGHT);
        int low = hovered ? BedrockSprites.TOGGLE_HOVER_SHADOW
                : (selected ? BedrockSprites.TOGGLE_SHADOW_ACTIVE : BedrockSprites.TOGGLE_SHADOW);
        int light = selected ? low : high;
        int dark = selected ? high : low;
        g.fill(x1, y1, x2, y2, BedrockSprites.TILE_BORDER);
        g.fill(x1 + 1, y1 + 1, x2 - 1, y2 - 1, face);
        g.fill(x1 + 1, y1 + 1, x2 - 1, y1 + 2, light);
        g.fill(x1 + 1, y1 + 1, x1 + 2, y2 - 1, light);
        g.fill(x1 + 1, y2 - 2, x2 - 1, y2 - 1, dark);
        g.fill(x2 - 2, y1 + 1, x2 - 1, y2 - 1, dark);
        int cornerLight = hovered ? light
                : (selected ? BedrockSprites.TOGGLE_CORNER_SHADOW_ACTIVE : BedrockSprites.TOGGLE_CORNER_LIGHT);
        int cornerDark = hovered ? dark
                : (selected ? BedrockSprites.TOGGLE_CORNER_LIGHT_ACTIVE : BedrockSprites.TOGGLE_CORNER_SHADOW);
        int cornerCross = hovered ? dark
                : (selected ? BedrockSprites.TOGGLE_CORNER_CROSS_ACTIVE : BedrockSprites.TOGGLE_CORNER_CROSS);
        g.fill(x1 + 1, y1 + 1, x1 + 2, y1 + 2, cornerLight);
        g.fill(x2 - 2, y2 - 2, x2 - 1, y2 - 1, cornerDark);
        g.fill(x2 - 2, y1 + 1, x2 - 1, y1 + 2, cornerCross);
        g.fill(x1 + 1, y2 - 2, x1 + 2, y2 - 1, cornerCross);
    }

    /**
     * Fills a rectangle with its four corner pixels left out.
     */
    private void rounded(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int color) {
        g.fill(x1 + 1, y1, x2 - 1, y2, color);
        g.fill(x1, y1 + 1, x1 + 1, y2 - 1, color);
        g.fill(x2 - 1, y1 + 1, x2, y2 - 1, color);
    }

    private void panel(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        sprite(g, BedrockSprites.PANEL, x, y, w, h);
    }

    private void well(GuiGraphicsExtractor g, int x, int y) {
        well(g, x, y, BedrockSprites.SLOT);
    }

    /**
     * Slot positions are item positions, so the 18-pixel well starts one pixel up and left to
     * frame the 16-pixel item.
     */
    private void well(GuiGraphicsExtractor g, int x, int y, Identifier id) {
        sprite(g, id, x - 1, y - 1,
                CELL, CELL);
    }

    private void bigWell(GuiGraphicsExtractor g, int x, int y) {
        bigWell(g, x, y, BedrockSprites.SLOT);
    }

    /**
     * Big wells are drawn at the given point without that one-pixel offset, at the table result
     * size.
     */
    private void bigWell(GuiGraphicsExtractor g, int x, int y, Identifier id) {
        sprite(g, id, x, y, BedrockCreativeMenu.TABLE_RESULT_CELL, BedrockCreativeMenu.TABLE_RESULT_CELL);
    }

}
