/*
 * Runs one menu for both the creative inventory and the crafting table. Slots toggle on and off
 * through showInventory and inventoryView, so only one panel's slots are active at a time. A
 * single 3x3 craftSlots container backs both the 3x3 grid and the inventory-view 2x2 grid. One
 * resultSlots container feeds both result slots. Recipe-book crafting goes through place and
 * craft: they snapshot the inventory, place ingredients, take the output, put leftover ingredients
 * back into their old inventory slots, then hand out the products.
 */
package com.elvelio.bedrockcreative;

import com.elvelio.mixin.CraftingMenuInvoker;
import com.elvelio.registry.ModMenus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.recipebook.PlaceRecipeHelper;
import net.minecraft.recipebook.ServerPlaceRecipe;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.inventory.AbstractCraftingMenu;
import net.minecraft.world.inventory.ArmorSlot;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.inventory.RecipeBookType;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Blocks;

/**
 * Bedrock-style creative inventory and crafting table menu.
 *
 * <p>Slot layout:
 * 0 result, 1-9 crafting grid, 10-36 main, 37-45 hotbar, 46-49 armor, 50 offhand,
 * 51-54 2x2 crafting grid, 55 2x2 result, 56-64 wide hotbar.
 */
public class BedrockCreativeMenu extends AbstractCraftingMenu {
	// screen layout
	public static final int TAB_H = 27, TAB_SPRITE_H = 31, PANEL_TOP = 27, PANEL_H = 166, TAB_W = 25, LEFT_W = 146;
	public static final int PICKER_PAD = 6, PICKER_CELL = 18, PICKER_X = 6, CONTENT_W = 134, SCROLLBAR_W = 3, GUTTER_W = 2, PICKER_COLS = 7;
	public static final int TITLE_Y = 36, SEARCH_Y = 46, SEARCH_H = 16, PICKER_Y = 48, PICKER_Y_SEARCH = 64, GAP = 4;
	public static final int RIGHT_X = 150, RIGHT_W = 176, RIGHT_H = 166;
	public static final int GRID_X = 166, GRID_Y = 47, RESULT_X = 274, RESULT_Y = 65;
	public static final int TABLE_GRID_X = 179, TABLE_GRID_Y = 43, TABLE_ARROW_X = 240, TABLE_ARROW_W = 22, TABLE_ARROW_H = 15, TABLE_ARROW_Y = 63;
	public static final int TABLE_RESULT_CELL = 26, TABLE_RESULT_X = 273, TABLE_RESULT_Y = 57, TABLE_LABEL_X = 158, TABLE_LABEL_Y = 100;
	public static final int ARMOR_PANEL_W = 88, ARMOR_PANEL_H = 83;
	/**
	 * The hotbar row sits 3 pixels below the main grid: 114 + 3 * 18 = 168, and HOTBAR_Y is 171.
	 */
	public static final int INV_X = 158, INV_Y = 114, HOTBAR_PITCH = 18, HOTBAR_X = 158, HOTBAR_Y = 171;
	public static final int WIDTH = 326, HEIGHT = 193;
	public static final int WIDE_HOTBAR_W = 172, WIDE_HOTBAR_H = 24, WIDE_HOTBAR_PANEL_X = 77, WIDE_HOTBAR_PANEL_Y = 195, WIDE_HOTBAR_X = 83, WIDE_HOTBAR_Y = 199;

	// slot index ranges
	public static final int RESULT_SLOT = 0, GRID_START = 1, GRID_END = 10;
	/**
	 * SLOT_COUNT equals INV_END, so it counts slots 0-45 only and leaves out the armour, off-hand,
	 * 2x2 and wide hotbar slots.
	 */
	public static final int INV_START = 10, HOTBAR_SLOT_START = 37, INV_END = 46, SLOT_COUNT = 46;
	public static final int ARMOR_START = 46, OFFHAND_SLOT = 50;
	public static final int CRAFT2_START = 51, CRAFT2_END = 55, RESULT2_SLOT = 55;
	/**
	 * End indices here are exclusive, as moveItemStackTo and subList expect; 56-64 show the same
	 * inventory indices 0-8 as slots 37-45.
	 */
	public static final int WIDE_HOTBAR_START = 56, WIDE_HOTBAR_END = 65;

	// inventory-view panel layout
	public static final int ARMOR_X = 158, ARMOR_Y = 35, PREVIEW_X = 176, PREVIEW_Y = 35, PREVIEW_W = 52, PREVIEW_H = 70;
	public static final int OFFHAND_X = 230, OFFHAND_Y = 89, CRAFT_PANEL_X = 238, CRAFT2_X = 247, CRAFT2_Y = 46;
	public static final int ARROW_X = 284, ARROW_Y = 56, RESULT2_X = 303, RESULT2_Y = 54;

	/**
	 * True shows the armour, off-hand and 2x2 panel; false shows the 3x3 grid panel. Table menus
	 * start with false.
	 */
	public boolean inventoryView = true;
	/**
	 * When false, every grid, armour and inventory slot goes inactive and only the wide hotbar
	 * slots 56-64 stay active.
	 */
	public boolean showInventory = true;
	// Survival uses a 2x2 grid outside of crafting tables; creative and tables use 3x3.
	public final boolean survival;
	public final boolean table;
	/**
	 * Read only by stillValid, and only for table menus; creative menus pass
	 * ContainerLevelAccess.NULL.
	 */
	private final ContainerLevelAccess access;

	// empty-slot sprites for the armour and off-hand slots
	private static final Identifier EMPTY_HELMET = emptySlot("helmet");
	private static final Identifier EMPTY_CHESTPLATE = emptySlot("chestplate");
	private static final Identifier EMPTY_LEGGINGS = emptySlot("leggings");
	private static final Identifier EMPTY_BOOTS = emptySlot("boots");
	private static final Identifier EMPTY_SHIELD = emptySlot("shield");
	private final Player player;

	private static Identifier emptySlot(String name) {
		return Identifier.fromNamespaceAndPath("elvelio", "bedrock/empty_armor_slot_" + name);
	}

	// creative inventory, not bound to a crafting table
	public BedrockCreativeMenu(int syncId, Inventory inv) { this(syncId, inv, false, ContainerLevelAccess.NULL); }

	public static BedrockCreativeMenu table(int syncId, Inventory inv) { return new BedrockCreativeMenu(syncId, inv, true, ContainerLevelAccess.NULL); }

	public BedrockCreativeMenu(int syncId, Inventory inv, ContainerLevelAccess access) { this(syncId, inv, true, access); }

	private BedrockCreativeMenu(int syncId, Inventory inv, boolean table, ContainerLevelAccess access) {
		// The superclass always gets a 3x3 grid, so craftSlots holds nine items even when survival
		// play uses only the 2x2 cells.
		super(table ? ModMenus.BEDROCK_CRAFTING : ModMenus.BEDROCK_CREATIVE, syncId, 3, 3);
		this.player = inv.player;
		this.survival = !inv.player.hasInfiniteMaterials();
		this.table = table;
		this.access = access;
		if (table) inventoryView = false;
		// Table menus shift the grid and result a few pixels from the creative positions, for
		// example grid x 180 instead of 166.
		final int gridX = table ? 180 : GRID_X;
		final int gridY = table ? 44 : GRID_Y;
		final int resultX = table ? 278 : RESULT_X;
		final int resultY = table ? 62 : RESULT_Y;

		// Slot 0 stays visible in the grid view for survival players outside a table, but
		// mayPickup refuses them through gridUnlocked.
		addSlot(new ResultSlot(player, craftSlots, resultSlots, RESULT_SLOT, resultX, resultY) {
			@Override public boolean isActive() { return gridView(); }
			@Override public boolean mayPickup(Player pl) { return gridUnlocked() && super.mayPickup(pl); }
		});
		for (int i = 0; i < 9; i++) {
			// Row-major placement: i = 5 gives column 2 and row 1, so x = gridX + 36 and y = gridY
			// + 18.
			addSlot(new Slot(craftSlots, i, gridX + (i % 3) * 18, gridY + (i / 3) * 18) {
				@Override public boolean isActive() { return gridView(); }
				@Override public boolean mayPlace(ItemStack s) { return gridUnlocked() && super.mayPlace(s); }
				@Override public boolean mayPickup(Player pl) { return gridUnlocked() && super.mayPickup(pl); }
			});
		}
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				// Inventory indices 9-35 become menu slots 10-36; row 2, column 8 gives 8 + 18 + 9
				// = 35.
				addSlot(new Slot(inv, col + row * 9 + 9, INV_X + col * 18, INV_Y + row * 18) {
					@Override public boolean isActive() { return showInventory; }
				});
			}
		}
		for (int col = 0; col < 9; col++) {
			addSlot(new Slot(inv, col, HOTBAR_X + col * 18, HOTBAR_Y) {
				@Override public boolean isActive() { return showInventory; }
			});
		}

		// armour slots
		EquipmentSlot[] eqSlots = { EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET };
		Identifier[] empty = { EMPTY_HELMET, EMPTY_CHESTPLATE, EMPTY_LEGGINGS, EMPTY_BOOTS };
		for (int i = 0; i < 4; i++) {
			// Armour indices run downward from head to feet: HEAD 39, CHEST 38, LEGS 37, FEET 36.
			final int invIndex = 39 - i;
			addSlot(new ArmorSlot(inv, player, eqSlots[i], invIndex, ARMOR_X, ARMOR_Y + i * 18, empty[i]) {
				@Override public boolean isActive() { return armorView(); }
			});
		}
		// off-hand + shield-empty marker
		addSlot(new Slot(inv, Inventory.SLOT_OFFHAND, OFFHAND_X, OFFHAND_Y) {
			@Override public boolean isActive() { return armorView(); }
			@Override public Identifier getNoItemIcon() { return EMPTY_SHIELD; }
		});
		// 2x2 crafting slots of the inventory view, mapped onto the top-left of the 3x3 grid
		for (int i = 0; i < 4; i++) {
			// Maps 2x2 cell i onto the 3x3 container: 0→0, 1→1, 2→3, 3→4. The inventory-view grid
			// and the 3x3 grid therefore share items.
			final int grid = (i / 2) * 3 + (i % 2);
			addSlot(new Slot(craftSlots, grid, CRAFT2_X + (i % 2) * 18, CRAFT2_Y + (i / 2) * 18) {
				@Override public boolean isActive() { return armorView(); }
			});
		}
		// result of the 2x2 grid (slot 55)
		addSlot(new ResultSlot(player, craftSlots, resultSlots, RESULT_SLOT, RESULT2_X, RESULT2_Y) {
			@Override public boolean isActive() { return armorView(); }
		});

		// hotbar shown while the inventory is hidden (slots 56-64)
		for (int col = 0; col < 9; col++) {
			// These slots use the same inventory indices 0-8 as slots 37-45. Their isActive
			// condition is the opposite one, so only one of the two sets is active at a time.
			addSlot(new Slot(inv, col, WIDE_HOTBAR_X + col * 18, WIDE_HOTBAR_Y) {
				@Override public boolean isActive() { return !showInventory; }
			});
		}
	}

	/**
	 * The 2x2 limit applies only to survival players outside a table; creative players and tables
	 * get the full 3x3.
	 */
	public int usableGridWidth() { return survival && !table ? 2 : 3; }
	public int usableGridHeight() { return survival && !table ? 2 : 3; }
	/**
	 * Gates the 3x3 grid slots: survival players can only use them at a table.
	 */
	private boolean gridUnlocked() { return table || !survival; }
	private boolean armorView() { return showInventory && inventoryView; }
	private boolean gridView() { return showInventory && !inventoryView; }

	@Override
	public void slotsChanged(Container container) {
		// Recomputes the result only on the server, writing from craftSlots into resultSlots. The
		// client waits for the synced slot update.
		if (player.level() instanceof ServerLevel serverLevel) CraftingMenuInvoker.elvelio$slotChangedCraftingGrid(this, serverLevel, player, craftSlots, resultSlots, null);
	}

	@Override
	public void removed(Player player) {
		super.removed(player);
		// Items left in the grid go back to the player when the menu closes instead of staying in
		// the shared container.
		clearContainer(player, craftSlots);
	}

	@Override
	public boolean stillValid(Player player) {
		// Table menus close through the usual distance and block check; creative menus ignore
		// access.
		if (table) return stillValid(access, player, Blocks.CRAFTING_TABLE);
		// the menu closes once the game mode no longer matches the one it was opened in
		return survival != player.hasInfiniteMaterials();
	}

	// Shift-click: crafting and equipment slots go to the inventory; otherwise totems go to an empty
	// off-hand, armour to its slot, and everything else between the main inventory and the hotbar.
	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		ItemStack result = ItemStack.EMPTY;
		Slot slot = this.slots.get(index);
		if (slot == null || !slot.hasItem()) return result;
		ItemStack stack = slot.getItem();
		result = stack.copy();
		// Crafting covers the result and 3x3 slots (0-9) and the 2x2 slots with their result
		// (51-55); equipment covers armour and off-hand (46-50).
		boolean fromCrafting = index < INV_START || (index >= CRAFT2_START && index < WIDE_HOTBAR_START);
		boolean fromEquipment = index >= ARMOR_START && index < CRAFT2_START;

		// Wide hotbar items go only into the main inventory 10-36, since the hotbar they mirror is
		// already their source.
		if (index >= WIDE_HOTBAR_START) {
			if (!this.moveItemStackTo(stack, INV_START, HOTBAR_SLOT_START, false)) return ItemStack.EMPTY;
		} else if (fromCrafting || fromEquipment) {
			// Fills from the end of the range backward, so the hotbar is tried before the main
			// inventory.
			if (!this.moveItemStackTo(stack, INV_START, INV_END, true)) return ItemStack.EMPTY;
			// Lets a result slot record the count moved, as the shift-click from a crafting output
			// needs.
			if (fromCrafting) slot.onQuickCraft(stack, result);
		} else {
			// Moves a totem only into an empty off-hand and only while the armour panel is
			// visible; otherwise it falls through to the armour and inventory checks.
			boolean totemed = stack.is(Items.TOTEM_OF_UNDYING) && armorView()
					&& !this.slots.get(OFFHAND_SLOT).hasItem()
					&& this.moveItemStackTo(stack, OFFHAND_SLOT, OFFHAND_SLOT + 1, false);
			int armorDst = totemed ? -1 : this.armorSlotFor(player, stack);
			// Only when neither the totem move nor the armour move took the stack does it swap
			// between the main inventory and the hotbar.
			boolean fitsArmour = totemed || armorDst >= 0 && this.moveItemStackTo(stack, armorDst, armorDst + 1, false);
			if (!fitsArmour) {
				// Here the index is always within 10-45: hotbar items go to the main inventory,
				// main items to the hotbar.
				boolean isHotbar = index >= HOTBAR_SLOT_START;
				int s = isHotbar ? INV_START : HOTBAR_SLOT_START;
				int e = isHotbar ? HOTBAR_SLOT_START : INV_END;
				if (!this.moveItemStackTo(stack, s, e, false)) return ItemStack.EMPTY;
			}
		}

		if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
		else slot.setChanged();
		// Returning EMPTY when nothing moved tells the caller to stop repeating the shift-click.
		if (stack.getCount() == result.getCount()) return ItemStack.EMPTY;
		slot.onTake(player, stack);
		return result;
	}

	@Override
	public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
		// result slots must not be swept up by a double-click collect
		return slot.container != this.resultSlots && super.canTakeItemForPickAll(stack, slot);
	}

	private int armorSlotFor(Player pl, ItemStack s) {
		// For example, a helmet maps to slot 46 and boots to 49; items with no armour slot get -1.
		if (!armorView()) return -1;  // armour slots are only targets while the armour view is shown
		return switch (pl.getEquipmentSlotForItem(s)) {
			case HEAD -> ARMOR_START;
			case CHEST -> ARMOR_START + 1;
			case LEGS -> ARMOR_START + 2;
			case FEET -> ARMOR_START + 3;
			default -> -1;
		};
	}

	public Slot getResultSlot() { return this.slots.get(RESULT_SLOT); }

	@Override
	public RecipeBookMenu.PostPlaceAction handlePlacement(boolean ctrl, boolean creative, RecipeHolder<?> recipe, ServerLevel level, Inventory inv) {
		// Recipe-book clicks use partial placement, so missing ingredients still let the available
		// items go into the grid.
		return place(ctrl, creative, (RecipeHolder<CraftingRecipe>) recipe, level, inv, true);
	}

	private RecipeBookMenu.PostPlaceAction place(boolean ctrl, boolean creative,
	                                             RecipeHolder<CraftingRecipe> holder,
	                                             ServerLevel level, Inventory inv, boolean partial) {
		// Begin and finish wrap placement so the finish step runs even if placeRecipe throws.
		this.beginPlacingRecipe();
		try {
			List<Slot> inputs = getInputGridSlots();
			var action = ServerPlaceRecipe.<CraftingRecipe>placeRecipe(
				new PlacementAccess(),
				getGridWidth(), getGridHeight(), inputs, inputs,
				inv, holder, ctrl, creative);
			// A ghost-only result means the full recipe could not be placed; in partial mode the
			// available items are placed anyway.
			if (partial && action == RecipeBookMenu.PostPlaceAction.PLACE_GHOST_RECIPE) {
				placeWhatWeHave(holder, inputs, inv);
			}
			return action;
		} finally {
			this.finishPlacingRecipe(level, holder);
		}
	}

	// Crafts straight from the recipe book: place the recipe, take the results, return leftover inputs
	// to the slots they came from, then hand out the products.
	public void craft(ServerPlayer player, RecipeHolder<CraftingRecipe> holder,
	                  ServerLevel level, boolean maxOutput) {
		Inventory inv = player.getInventory();
		// Copies of the main inventory taken before placement tell restoreToOrigin which slots the
		// ingredients came from.
		ItemStack[] original = snapshot(inv);
		var action = place(maxOutput, player.hasInfiniteMaterials(), holder, level, inv, false);
		// Without enough ingredients no craft happens; the grid keeps only the ghost recipe.
		if (action == RecipeBookMenu.PostPlaceAction.PLACE_GHOST_RECIPE) {
			this.broadcastChanges();
			return;
		}
		// Both result slots read resultSlots, but slot 55 is used for survival players outside a
		// table, whose grid is the 2x2 one.
		Slot output = resultSlotForTaking();
		if (!output.hasItem()) {
			restoreToOrigin(inv, original);
			returnGridToInventory(player);
			this.broadcastChanges();
			return;
		}
		int targetCount = maxOutput ? output.getItem().getMaxStackSize() : 1;
		List<ItemStack> crafted = new ArrayList<>();
		int produced = 0;
		// The first batch is always taken; later batches stop before passing targetCount. For
		// example, 4 sticks per craft with a target of 64 gives 16 batches, and a target of 1
		// still yields 4. The 64-attempt cap bounds the loop.
		for (int attempts = 0; attempts < 64 && produced < targetCount && output.hasItem(); attempts++) {
			int batch = output.getItem().getCount();
			if (batch <= 0 || (produced > 0 && produced + batch > targetCount)) break;
			// Each take makes the grid use one set of ingredients, which refreshes the output for
			// the next loop check.
			ItemStack part = output.safeTake(batch, Integer.MAX_VALUE, player);
			if (part.isEmpty()) break;
			crafted.add(part);
			produced += batch;
		}
		// Ingredients go back to their slots before the products are handed out, so the products
		// cannot take those slots first.
		restoreToOrigin(inv, original);
		for (ItemStack part : crafted) deliver(player, part);
		returnGridToInventory(player);
		this.broadcastChanges();
	}

	private Slot resultSlotForTaking() {
		return this.slots.get(usableGridWidth() == 2 ? RESULT2_SLOT : RESULT_SLOT);
	}

	/**
	 * Places the stack into the inventory first, then onto the carried stack, then drops the rest
	 * at the player.
	 */
	private void deliver(Player player, ItemStack stack) {
		if (stack.isEmpty()) return;
		moveItemStackTo(stack, INV_START, INV_END, true);
		if (stack.isEmpty()) return;
		ItemStack carried = getCarried();
		if (!carried.isEmpty() && ItemStack.isSameItemSameComponents(carried, stack)) {
			int room = carried.getMaxStackSize() - carried.getCount();
			int move = Math.min(room, stack.getCount());
			if (move > 0) {
				carried.grow(move);
				stack.shrink(move);
			}
		} else if (!carried.isEmpty()) {
			// A carried stack of a different item is dropped so the products can take its place on
			// the cursor.
			player.drop(carried, false, Prediction.SERVER_ONLY);
			setCarried(ItemStack.EMPTY);
			carried = ItemStack.EMPTY;
		}
		if (carried.isEmpty() && !stack.isEmpty()) {
			setCarried(stack.split(Math.min(stack.getMaxStackSize(), stack.getCount())));
		}
		if (!stack.isEmpty()) player.drop(stack, false, Prediction.SERVER_ONLY);
	}

	private static ItemStack[] snapshot(Inventory inv) {
		// Covers inventory indices 0 to INVENTORY_SIZE - 1 only; armour and off-hand are not
		// recorded.
		ItemStack[] values = new ItemStack[Inventory.INVENTORY_SIZE];
		for (int i = 0; i < values.length; i++) values[i] = inv.getItem(i).copy();
		return values;
	}

	/**
	 * Refills each slot up to its snapshot count. For example, a slot that had 10 planks and now
	 * has 6 takes back 4 of the grid's leftovers. An emptied slot gets up to its original count.
	 */
	private void restoreToOrigin(Inventory inv, ItemStack[] original) {
		for (Slot gridSlot : getInputGridSlots()) {
			ItemStack remaining = gridSlot.getItem();
			for (int i = 0; i < original.length && !remaining.isEmpty(); i++) {
				ItemStack origin = original[i];
				if (origin.isEmpty() || !ItemStack.isSameItemSameComponents(origin, remaining)) continue;
				ItemStack current = inv.getItem(i);
				if (current.isEmpty()) {
					inv.setItem(i, remaining.split(Math.min(remaining.getCount(), origin.getCount())));
				} else if (ItemStack.isSameItemSameComponents(current, remaining) && current.getCount() < origin.getCount()) {
					int move = Math.min(remaining.getCount(), origin.getCount() - current.getCount());
					current.grow(move);
					remaining.shrink(move);
				}
			}
			// leftovers without a matching origin slot stay in the grid
			if (remaining.isEmpty()) gridSlot.set(ItemStack.EMPTY);
			else gridSlot.setChanged();
		}
		inv.setChanged();
	}

	private void returnGridToInventory(Player player) {
		// Reuses the shift-click rules, so any grid items still left after restoreToOrigin go into
		// the inventory.
		for (Slot gridSlot : getInputGridSlots()) if (gridSlot.hasItem()) quickMoveStack(player, gridSlot.index);
	}

	/**
	 * For each empty grid cell the pattern needs, takes one item from the first inventory slot
	 * whose stack matches, scanning from index 0.
	 */
	private void placeWhatWeHave(RecipeHolder<CraftingRecipe> holder, List<Slot> inputs, Inventory inv) {
		PlacementInfo placement = holder.value().placementInfo();
		if (placement.isImpossibleToPlace()) return;
		List<Ingredient> ingredients = placement.ingredients();
		int mainSlots = Math.min(Inventory.INVENTORY_SIZE, inv.getContainerSize());
		PlaceRecipeHelper.placeRecipe(getGridWidth(), getGridHeight(), holder.value(),
			placement.slotsToIngredientIndex(), (ingredient, gridIndex, x, y) -> {
				// -1 marks a cell the recipe leaves empty; cells beyond the active grid are
				// skipped.
				if (ingredient == -1 || gridIndex >= inputs.size()) return;
				Slot slot = inputs.get(gridIndex);
				if (slot.hasItem()) return;
				Ingredient required = ingredients.get(ingredient);
				for (int i = 0; i < mainSlots; i++) {
					ItemStack stack = inv.getItem(i);
					if (!stack.isEmpty() && required.test(stack)) {
						slot.set(stack.split(1));
						return;
					}
				}
			});
		inv.setChanged();
	}

	/**
	 * Lets ServerPlaceRecipe read the inventory, clear the grid and test a recipe on this menu's
	 * shared containers.
	 */
	private final class PlacementAccess implements ServerPlaceRecipe.CraftingMenuAccess<CraftingRecipe> {
		@Override public void fillCraftSlotsStackedContents(StackedItemContents contents) {
			BedrockCreativeMenu.this.fillCraftSlotsStackedContents(contents);
		}

		@Override public void clearCraftingContent() {
			// Clears the result too, so no stale output stays in place while ingredients are
			// moved.
			BedrockCreativeMenu.this.resultSlots.clearContent();
			BedrockCreativeMenu.this.craftSlots.clearContent();
		}

		@Override public boolean recipeMatches(RecipeHolder<CraftingRecipe> holder) {
			return holder.value().matches(BedrockCreativeMenu.this.craftSlots.asCraftInput(), BedrockCreativeMenu.this.owner().level());
		}
	}

	@Override public List<Slot> getInputGridSlots() {
		int width = usableGridWidth();
		// Returns subList views, so the list follows the menu slots rather than copying them.
		return width == 2 ? this.slots.subList(CRAFT2_START, CRAFT2_END) : this.slots.subList(GRID_START, GRID_END);
	}
	@Override public int getGridWidth() { return usableGridWidth(); }
	@Override public int getGridHeight() { return usableGridHeight(); }
	@Override public RecipeBookType getRecipeBookType() { return RecipeBookType.CRAFTING; }
	@Override protected Player owner() { return this.player; }
}
