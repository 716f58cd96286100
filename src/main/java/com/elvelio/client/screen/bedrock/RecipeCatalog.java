package com.elvelio.client.screen.bedrock;

import com.elvelio.mixin.StackedItemContentsAccessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.gui.screens.recipebook.RecipeCollection;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.entity.player.StackedContents;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;

/**
 * Searchable item index: {@link CreativeCatalog} names the items, the player's
 * {@link ClientRecipeBook} supplies the recipes.
 *
 * <p>Each category keeps the order of the creative tabs and holds only items that have a
 * fitting recipe. Recipes whose results the tabs never name are appended to the "items"
 * category.
 *
 * <p>Display types other than shaped and shapeless crafting (furnace, smithing, stonecutting)
 * are excluded.
 */
public final class RecipeCatalog {

	private final List<List<Cell>> categories;
	public static final int MAX_SHOWN = 99;

	private RecipeCatalog(List<List<Cell>> categories) {
		this.categories = categories;
	}

	public List<Cell> category(int i) {
		return i >= 0 && i < categories.size() ? categories.get(i) : List.of();
	}

	/** Every cell of every category, flattened in order. */
	public List<Cell> flatCells() {
		List<Cell> all = new ArrayList<>();
		categories.forEach(all::addAll);
		return all;
	}

	/** One slot and the recipes that can fill it — never empty. */
	public record Cell(ItemStack result, List<RecipeDisplayEntry> recipes) {}

	/**
	 * How much of one {@link Cell} the inventory can craft.
	 *
	 * @param count   items craftable right now
	 * @param partial zero craftable, but at least one material is present
	 */
	public record Status(int count, boolean partial) {
		public boolean craftable() {
			return count > 0;
		}

		public boolean hopeless() {
			return count == 0 && !partial;
		}
	}

	/**
	 * Works out how much of a cell can be crafted from the given contents. The craft count is
	 * capped one past {@link #MAX_SHOWN} items.
	 *
	 * @param owned which items are present at all — anything owned but short on the
	 *     recipe earns a partial status
	 */
	public static Status status(Cell cell, StackedItemContents contents, Set<Item> owned) {
		// Floors the per-craft count at 1 so the division below never divides by zero.
		int perCraft = Math.max(1, cell.result().getCount());
		// Allows just past MAX_SHOWN items, so a display can tell "more than 99" apart from
		// exactly 99. With 4 per craft, 99 / 4 + 1 = 25 crafts is 100 items. With 3 per craft it
		// is 34 crafts, or 102 items.
		int cap = MAX_SHOWN / perCraft + 1;
		// Minecraft's own planner — real ingredient matching, not a scan for the name.
		StackedContents<Holder<Item>> raw = ((StackedItemContentsAccessor) contents).elvelio$raw();
		int best = 0;
		boolean partial = false;
		for (RecipeDisplayEntry entry : cell.recipes()) {
			List<Ingredient> required = entry.craftingRequirements().orElse(null);
			// Recipes without requirements cannot be judged; skip them.
			if (required == null) {
				continue;
			}
			best = Math.max(best, raw.tryPickAll(required, cap, null));
			// Materials are only checked while nothing is craftable, since a positive count makes
			// partial meaningless.
			if (best == 0 && !partial) {
				partial = hasAnyIngredient(required, owned);
			}
		}
		// Counts are in items, not crafts.
		return new Status(best * perCraft, best == 0 && partial);
	}

	private static boolean hasAnyIngredient(List<Ingredient> required,
			Set<Item> owned) {
		for (Ingredient ingredient : required) {
			// Matches on item only. One owned item of any listed kind counts, whatever the
			// quantity.
			if (ingredient.items().anyMatch(holder -> owned.contains(holder.value()))) {
				return true;
			}
		}
		return false;
	}

	private record Produced(ItemStack result, RecipeDisplayEntry entry) {}

	/**
	 * Builds the catalog from the player's recipe book, keeping only recipes that fit the
	 * crafting grid.
	 *
	 * @param gridW grid width in slots
	 * @param gridH grid height in slots
	 */
	public static RecipeCatalog build(LocalPlayer player, List<CreativeCatalog.Category> creative, int gridW, int gridH) {
		ClientRecipeBook book = player.getRecipeBook();
		ContextMap ctx = SlotDisplayContext.fromLevel(player.level());
		// Insertion order keeps the leftovers in recipe-book order rather than hash order.
		Map<Item, List<Produced>> produced = new LinkedHashMap<>();
		for (RecipeCollection collection : book.getCollections()) {
			for (RecipeDisplayEntry entry : collection.getRecipes()) {
				if (!fitsGrid(entry.display(), gridW, gridH)) {
					continue;
				}
				List<ItemStack> results = entry.resultItems(ctx);
				if (results.isEmpty()) {
					continue;
				}
				// Only the first result keys the recipe, so any extra results never get a cell of
				// their own.
				ItemStack result = results.getFirst();
				produced.computeIfAbsent(result.getItem(), key -> new ArrayList<>())
						.add(new Produced(result, entry));
			}
		}

		// Holds every recipe id already given a cell. Earlier tabs claim a shared recipe before
		// later ones, and leftovers take only what is unclaimed.
		Set<RecipeDisplayId> placed = new HashSet<>();
		List<List<Cell>> out = new ArrayList<>();
		// Index of the category named "items", which receives the leftovers.
		int itemsTab = -1;
		for (CreativeCatalog.Category category : creative) {
			List<Cell> cells = new ArrayList<>();
			for (CreativeCatalog.Group group : category.groups()) {
				for (ItemStack stack : group.items()) {
					Cell cell = cellFor(stack, produced, placed);
					if (cell != null) {
						cells.add(cell);
					}
				}
			}
			// With no category named "items", recipes the tabs never name are dropped from the
			// catalog.
			if (category.name().equals("items")) {
				itemsTab = out.size();
			}
			out.add(cells);
		}

		// Whatever the tabs never named still searches — it just searches last.
		if (itemsTab >= 0) {
			out.get(itemsTab).addAll(leftovers(produced, placed));
		}
		return new RecipeCatalog(out);
	}

	private static Cell cellFor(ItemStack slot, Map<Item, List<Produced>> produced, Set<RecipeDisplayId> placed) {
		List<Produced> candidates = produced.get(slot.getItem());
		if (candidates == null) {
			return null;
		}
		List<RecipeDisplayEntry> recipes = new ArrayList<>();
		// The cell shows the recipe's result stack with its count, not the creative slot's stack.
		ItemStack result = ItemStack.EMPTY;
		for (Produced candidate : candidates) {
			// Same item, different components is a different slot.
			if (!ItemStack.isSameItemSameComponents(candidate.result(), slot)) {
				continue;
			}
			// The first home wins; showing a recipe twice adds nothing.
			if (placed.add(candidate.entry().id())) {
				if (result.isEmpty()) {
					result = candidate.result();
				}
				recipes.add(candidate.entry());
			}
		}
		// Returns null when every matching recipe is already placed, so a creative slot can yield
		// no cell.
		return recipes.isEmpty() ? null : new Cell(result, recipes);
	}

	private static List<Cell> leftovers(Map<Item, List<Produced>> produced, Set<RecipeDisplayId> placed) {
		List<Cell> out = new ArrayList<>();
		for (List<Produced> candidates : produced.values()) {
			List<Produced> rest = new ArrayList<>();
			for (Produced candidate : candidates) {
				if (!placed.contains(candidate.entry().id())) {
					rest.add(candidate);
				}
			}
			// Group by result so recipes for the same stack share one cell.
			while (!rest.isEmpty()) {
				ItemStack result = rest.getFirst().result();
				List<RecipeDisplayEntry> recipes = new ArrayList<>();
				// The first remaining candidate always matches itself, so each pass removes at
				// least one entry and the loop ends.
				rest.removeIf(candidate -> {
					if (!ItemStack.isSameItemSameComponents(candidate.result(), result)) {
						return false;
					}
					recipes.add(candidate.entry());
					placed.add(candidate.entry().id());
					return true;
				});
				out.add(new Cell(result, recipes));
			}
		}
		return out;
	}

	private static boolean fitsGrid(RecipeDisplay display, int gridW, int gridH) {
		return switch (display) {
			case ShapedCraftingRecipeDisplay shaped -> gridW >= shaped.width() && gridH >= shaped.height();
			// A shapeless recipe fits when it has no more ingredients than slots. A 2x2 grid takes
			// up to 4.
			case ShapelessCraftingRecipeDisplay shapeless -> gridW * gridH >= shapeless.ingredients().size();
			// Furnace, smithing, stonecutting: recipe-book display types we have no grid for.
			default -> false;
		};
	}
}
