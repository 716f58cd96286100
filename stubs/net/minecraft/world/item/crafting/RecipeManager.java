// Plain stand-in for the game (net.minecraft.world.item.crafting.RecipeManager), not the real thing.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;

/** The server's recipes by key; each of their displays gets a RecipeDisplayId in the order added. */
public class RecipeManager {
    private static final ResourceKey<Registry<Recipe<?>>> RECIPE_REGISTRY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("recipe"));

    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> recipes = new LinkedHashMap<>();
    private final List<ServerDisplayInfo> displays = new ArrayList<>();

    /** Stand-in hook: adds a recipe (the game loads them from data packs). */
    public void add(RecipeHolder<?> holder) {
        recipes.put(holder.id(), holder);
        for (RecipeDisplay display : holder.value().display()) {
            RecipeDisplayId id = new RecipeDisplayId(displays.size());
            Optional<List<Ingredient>> requirements = holder.value().placementInfo().isImpossibleToPlace()
                    ? Optional.empty() : Optional.of(holder.value().placementInfo().ingredients());
            displays.add(new ServerDisplayInfo(new RecipeDisplayEntry(id, display, requirements), holder));
        }
    }

    /**
     * Stand-in hook: adds a crafting recipe written as in a data pack ("crafting_shaped" or
     * "crafting_shapeless"); false when its type is not one of these or it names an unknown item.
     */
    public boolean addFromJson(Identifier id, JsonObject json) {
        Recipe<?> recipe = parse(json);
        if (recipe == null) return false;
        add(new RecipeHolder<>(ResourceKey.create(RECIPE_REGISTRY, id), recipe));
        return true;
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return Collections.unmodifiableCollection(recipes.values());
    }

    /** The recipe a display id stands for, null for an unknown id. */
    public ServerDisplayInfo getRecipeFromDisplay(RecipeDisplayId id) {
        return id.index() >= 0 && id.index() < displays.size() ? displays.get(id.index()) : null;
    }

    public void listDisplaysForRecipe(ResourceKey<Recipe<?>> key, Consumer<RecipeDisplayEntry> output) {
        for (ServerDisplayInfo info : displays) {
            if (info.parent().id().equals(key)) output.accept(info.display());
        }
    }

    private static Recipe<?> parse(JsonObject json) {
        String type = json.has("type") ? json.get("type").getAsString() : "";
        ItemStack result = stack(json.getAsJsonObject("result"));
        if (result == null) return null;
        if (type.equals("minecraft:crafting_shaped")) {
            List<String> pattern = new ArrayList<>();
            for (JsonElement row : json.getAsJsonArray("pattern")) pattern.add(row.getAsString());
            JsonObject key = json.getAsJsonObject("key");
            // Shorter rows are padded with empty cells below, and no 3 by 3 limit is checked,
            // while the game rejects rows of differing width.
            int width = pattern.stream().mapToInt(String::length).max().orElse(0);
            List<Optional<Ingredient>> cells = new ArrayList<>();
            for (String row : pattern) {
                for (int x = 0; x < width; x++) {
                    char c = x < row.length() ? row.charAt(x) : ' ';
                    if (c == ' ') {
                        cells.add(Optional.empty());
                        continue;
                    }
                    // A key the pattern uses but the json lacks fails the recipe, but keys the
                    // pattern never uses are not checked as the game does.
                    Ingredient ingredient = ingredient(key.get(String.valueOf(c)));
                    if (ingredient == null) return null;
                    cells.add(Optional.of(ingredient));
                }
            }
            return new ShapedRecipe(width, pattern.size(), cells, result);
        }
        if (type.equals("minecraft:crafting_shapeless")) {
            List<Ingredient> ingredients = new ArrayList<>();
            // No ingredient count limit is checked here, where the game takes only one to nine.
            for (JsonElement element : json.getAsJsonArray("ingredients")) {
                Ingredient ingredient = ingredient(element);
                if (ingredient == null) return null;
                ingredients.add(ingredient);
            }
            return new ShapelessRecipe(ingredients, result);
        }
        return null;
    }

    /** An item id or a list of item ids; null if one is unknown. */
    private static Ingredient ingredient(JsonElement element) {
        if (element == null) return null;
        List<Item> items = new ArrayList<>();
        List<JsonElement> ids = new ArrayList<>();
        // A tag ingredient written as "#namespace:path" fails to parse below, so it is refused
        // rather than read as a tag.
        if (element.isJsonArray()) element.getAsJsonArray().forEach(ids::add);
        else ids.add(element);
        for (JsonElement id : ids) {
            Item item = item(id.getAsString());
            if (item == null) return null;
            items.add(item);
        }
        return Ingredient.of(items);
    }

    private static ItemStack stack(JsonObject json) {
        if (json == null || !json.has("id")) return null;
        Item item = item(json.get("id").getAsString());
        if (item == null) return null;
        // Only id and count are read, and count is not range-checked, while the game also reads
        // components and bounds the count.
        return new ItemStack(item, json.has("count") ? json.get("count").getAsInt() : 1);
    }

    private static Item item(String id) {
        Identifier location = Identifier.tryParse(id);
        if (location == null || !BuiltInRegistries.ITEM.containsKey(location)) return null;
        Item item = BuiltInRegistries.ITEM.getValue(location);
        return item == Items.AIR ? null : item;
    }

    /** One display of a recipe, with the recipe it comes from. */
    public record ServerDisplayInfo(RecipeDisplayEntry display, RecipeHolder<?> parent) {
    }
}
