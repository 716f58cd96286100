/*
 * Builds the Bedrock-style creative catalogue of categories, each holding titled groups of
 * ready-to-draw stacks, and caches it statically. `get` loads it on first use from a bundled JSON
 * resource, and `invalidate` clears it so the next `get` rebuilds it. `load` reads per-language
 * labels and turns each item entry into a stack through `readItems`, `build` and `stackOf`. It
 * then appends generated groups to the "items" and "equipment" categories and sorts the tabs by
 * `TAB_ORDER`. Ids without a namespace default to `minecraft`. Entries that fail to resolve are
 * dropped rather than reported.
 */
package com.elvelio.client.screen.bedrock;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elvelio.ElveLio;
import com.elvelio.registry.ModBlocks;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.InstrumentComponent;
import net.minecraft.world.item.component.OminousBottleAmplifier;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.SuspiciousEffectHolder;

/** Catalogue de l'inventaire créatif Bedrock.
 *
 *  <p>Catégories, groupes et labels sont lus depuis
 *  {@code bedrock_creative.json}, puis complétés par les livres
 *  enchantés et les items du mod. Chaque groupe est une liste
 *  d'{@link ItemStack} prêts à dessiner, résolus contre les registres
 *  du joueur. */
public final class CreativeCatalog {

    /**
     * `title` may be empty. `icon` is the JSON icon when one is given, otherwise the group's first
     * stack.
     */
    public record Group(Component title, ItemStack icon, List<ItemStack> items) {
    }

    public record Category(String name, Component title, ItemStack icon, List<Group> groups) {

        /** Tous les stacks de la catégorie, groupes aplatis. */
        public List<ItemStack> flatItems() {
            // Builds a new list on every call, in group order, so callers can modify it without
            // touching the groups.
            List<ItemStack> all = new ArrayList<>();
            for (Group group : groups) all.addAll(group.items());
            return all;
        }
    }

    /* Ordre des onglets ; une catégorie absente de la liste passe en dernier. */
    private static final List<String> TAB_ORDER = List.of("construction", "equipment", "items", "nature");

    /**
     * Null means not loaded yet or invalidated. It is shared by every caller.
     */
    private static CreativeCatalog cached;

    private final List<Category> categories;

    private CreativeCatalog(List<Category> categories) {
        this.categories = categories;
    }

    public List<Category> categories() {
        return categories;
    }

    /** Le catalogue, chargé une fois puis gardé en cache. Un fichier
     *  illisible donne un catalogue vide plutôt qu'une erreur. */
    public static CreativeCatalog get(HolderLookup.Provider registries) {
        // Only the first call after a reset uses `registries`; later calls return the cached
        // catalogue whatever provider they pass.
        if (cached == null) {
            try {
                cached = load(registries);
            } catch (Exception e) {
                ElveLio.LOGGER.error("Catalogue créatif Bedrock illisible, écran vide", e);
                cached = new CreativeCatalog(List.of());
            }
        }
        return cached;
    }

    /** Vide le cache ; le prochain appel à {@link #get} recharge le catalogue. */
    public static void invalidate() {
        cached = null;
    }

    private static final String PLANTER_PREFIX = "planter_";

    private static CreativeCatalog load(HolderLookup.Provider registries) throws Exception {
        JsonObject root;
        try (InputStream in = CreativeCatalog.class
                .getResourceAsStream("/assets/elvelio/bedrock_creative.json")) {
            root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        // Labels are resolved once for the current language, so a language change shows only after
        // the catalogue is reloaded.
        Map<String, String> tl = readLabels(root.getAsJsonObject("labels"));
        List<Category> categories = new ArrayList<>();

        for (JsonElement categoryElement : root.getAsJsonArray("categories")) {
            JsonObject categoryObject = categoryElement.getAsJsonObject();
            String categoryName = categoryObject.get("name").getAsString();

            List<Group> groups = new ArrayList<>();
            for (JsonElement groupElement : categoryObject.getAsJsonArray("groups")) {
                JsonObject groupObject = groupElement.getAsJsonObject();
                List<ItemStack> stacks = readItems(groupObject.getAsJsonArray("items"), registries);
                // A group whose entries all fail to resolve is skipped, so JSON never produces an
                // empty group.
                if (stacks.isEmpty()) continue;
                // A label key missing from the table gives an empty title rather than the key.
                Component title = groupObject.has("label")
                        ? Component.literal(tl.getOrDefault(groupObject.get("label").getAsString(), ""))
                        : Component.empty();
                // An icon id that does not resolve yields `ItemStack.EMPTY` as the icon.
                ItemStack icon = groupObject.has("icon")
                        ? stackOf(groupObject.get("icon").getAsString())
                        : stacks.getFirst();
                groups.add(new Group(title, icon, stacks));
            }

            /* Groupes plats ajoutés en fin de catégorie : items « java only »,
             * livres enchantés et blocs du mod pour Items ; items du mod et
             * planteurs pour Équipement. */
            if (categoryName.equals("items")) {
                // Generated groups come after the JSON groups, in order: "java_only" entries,
                // enchanted books, then mod block items. Each is added only if non-empty.
                addFlatGroup(groups, readItems(root.getAsJsonArray("java_only"), registries));
                addFlatGroup(groups, enchantedBooks(registries));
                addFlatGroup(groups, modItems(true));
            }
            if (categoryName.equals("equipment")) {
                // Equipment gets the non-block mod items, then a planter group titled by a
                // translation key.
                addFlatGroup(groups, modItems(false));
                addPlanters(groups);
            }

            // Falls back to the raw name, so "nature" with no `craftingScreen.tab.nature` label
            // shows as "nature".
            Component categoryTitle = Component.literal(tl.getOrDefault("craftingScreen.tab." + categoryName, categoryName));
            // Names missing from `TAB_ICONS` get a stone icon.
            categories.add(new Category(categoryName, categoryTitle, new ItemStack(TAB_ICONS.getOrDefault(categoryName, Items.STONE)), groups));
        }

        // Unknown names rank as `TAB_ORDER.size()`, e.g. "misc" gets 4, behind the four listed
        // tabs. `List.sort` is stable, so unknown categories keep their JSON order among
        // themselves.
        categories.sort(Comparator.comparingInt(c -> {
            int rank = TAB_ORDER.indexOf(c.name());
            return rank < 0 ? TAB_ORDER.size() : rank;
        }));
        return new CreativeCatalog(categories);
    }

    private static final Map<String, Item> TAB_ICONS = Map.of(
            "construction", Items.BRICKS,
            "nature", Items.GRASS_BLOCK,
            "equipment", Items.IRON_SWORD,
            "items", Items.SADDLE);

    /** Ajoute un groupe sans titre, avec le premier stack pour icône, si
     *  la liste n'est pas vide. */
    private static void addFlatGroup(List<Group> groups, List<ItemStack> stacks) {
        if (!stacks.isEmpty()) groups.add(new Group(Component.empty(), stacks.getFirst(), stacks));
    }

    /** Un livre enchanté par enchantement et par niveau, de 1 au niveau maximal. */
    private static List<ItemStack> enchantedBooks(HolderLookup.Provider registries) {
        // Books follow the registry's listing order. An enchantment with max level 3 yields three
        // books, and one with max level 0 yields none.
        List<ItemStack> books = new ArrayList<>();
        registries.lookupOrThrow(Registries.ENCHANTMENT)
                .listElements()
                .forEach(holder -> {
                    for (int level = 1; level <= holder.value().getMaxLevel(); level++) {
                        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
                        // A fresh builder for each book, so every book stores exactly one
                        // enchantment at one level.
                        ItemEnchantments.Mutable stored = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
                        stored.set(holder, level);
                        book.set(DataComponents.STORED_ENCHANTMENTS, stored.toImmutable());
                        books.add(book);
                    }
                });
        return books;
    }

    /** Items du namespace du mod, hors planteurs et items retirés : les
     *  {@code BlockItem} si {@code blocks} est vrai, les autres sinon. */
    private static List<ItemStack> modItems(boolean blocks) {
        // Scans the whole item registry on every call.
        List<ItemStack> stacks = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            if (!id.getNamespace().equals("elvelio")) continue;
            if (id.getPath().startsWith(PLANTER_PREFIX)) continue;
            /* Les items retirés ne sont jamais proposés. */
            if (ModBlocks.isRetired(item)) continue;
            // Comparing the `instanceof` result with `blocks` selects `BlockItem`s when true and
            // all other items when false.
            if (item instanceof BlockItem == blocks) stacks.add(new ItemStack(item));
        }
        return stacks;
    }

    private static void addPlanters(List<Group> groups) {
        List<ItemStack> planters = new ArrayList<>();
        // Collects every `elvelio` item whose path starts with `planter_`, in registry order.
        // `modItems` excludes exactly these.
        for (Item item : BuiltInRegistries.ITEM) {
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            if (id.getNamespace().equals("elvelio") && id.getPath().startsWith(PLANTER_PREFIX)) {
                planters.add(new ItemStack(item));
            }
        }
        if (planters.isEmpty()) return;
        // Prefers `planter_fer` as the group icon when it is registered, otherwise the first
        // planter found.
        ItemStack iron = stackOf("elvelio:planter_fer");
        groups.add(new Group(
                Component.translatable("screen.elvelio.creative.planters"),
                iron.isEmpty() ? planters.getFirst() : iron, planters));
    }

    private static Map<String, String> readLabels(JsonObject labels) {
        // The selected language code, e.g. "fr_fr", is looked up in each label's translations with
        // "en_us" as fallback. A label with neither is left out of the table, and callers then use
        // their `getOrDefault` fallbacks.
        String language = Minecraft.getInstance().getLanguageManager().getSelected();
        Map<String, String> table = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : labels.entrySet()) {
            JsonObject translations = entry.getValue().getAsJsonObject();
            JsonElement value = translations.has(language)
                    ? translations.get(language)
                    : translations.get("en_us");
            if (value != null) table.put(entry.getKey(), value.getAsString());
        }
        return table;
    }

    private static List<ItemStack> readItems(JsonArray items, HolderLookup.Provider registries) {
        List<ItemStack> stacks = new ArrayList<>();
        // A missing array, such as an absent "java_only", gives an empty list instead of an error.
        if (items == null) return stacks;
        for (JsonElement element : items) {
            // An entry is either a plain id string or an object with an "id" plus optional
            // components.
            ItemStack stack = element.isJsonObject()
                    ? build(element.getAsJsonObject(), registries)
                    : stackOf(element.getAsString());
            // Ids that do not resolve produce empty stacks, which are dropped here.
            if (!stack.isEmpty()) stacks.add(stack);
        }
        return stacks;
    }

    /** Une entrée objet : l'id, complété de ses composants (potion,
     *  instrument, amplificateur, effets tirés d'une fleur). */
    private static ItemStack build(JsonObject entry, HolderLookup.Provider registries) {
        ItemStack stack = stackOf(entry.get("id").getAsString());
        // An unknown id returns at once, so no component is applied to an empty stack.
        if (stack.isEmpty()) return stack;

        if (entry.has("potion")) {
            // An unknown potion id leaves the stack without potion contents. The instrument case
            // below behaves the same way.
            holder(registries, Registries.POTION, entry.get("potion").getAsString())
                    .ifPresent(p -> stack.set(DataComponents.POTION_CONTENTS, new PotionContents(p)));
        }
        if (entry.has("instrument")) {
            holder(registries, Registries.INSTRUMENT, entry.get("instrument").getAsString())
                    .ifPresent(i -> stack.set(DataComponents.INSTRUMENT, new InstrumentComponent(i)));
        }
        if (entry.has("amplifier")) {
            // The amplifier is read straight as an int, with no range check.
            stack.set(DataComponents.OMINOUS_BOTTLE_AMPLIFIER, new OminousBottleAmplifier(entry.get("amplifier").getAsInt()));
        }
        if (entry.has("from_flower")) {
            ItemStack flower = stackOf(entry.get("from_flower").getAsString());
            // A flower id that does not resolve, or an item with no suspicious effects, leaves the
            // stew without effects.
            SuspiciousEffectHolder effects = flower.isEmpty()
                    ? null
                    : SuspiciousEffectHolder.tryGet(flower.getItem());
            if (effects != null) {
                stack.set(DataComponents.SUSPICIOUS_STEW_EFFECTS, effects.getSuspiciousEffects());
            }
        }
        return stack;
    }

    private static <T> Optional<Holder.Reference<T>> holder(HolderLookup.Provider registries,
                                                            ResourceKey<Registry<T>> registry, String id) {
        // Empty if either the registry or the key is absent from the provider.
        return registries.lookup(registry)
                .flatMap(lookup -> lookup.get(ResourceKey.create(registry, identifier(id))));
    }

    private static ItemStack stackOf(String id) {
        // The item registry is queried by key; a missing item maps to `ItemStack.EMPTY` instead of
        // a default item.
        return BuiltInRegistries.ITEM.get(ResourceKey.create(Registries.ITEM, identifier(id)))
                .map(reference -> new ItemStack(reference.value()))
                .orElse(ItemStack.EMPTY);
    }

    /** Id sans namespace : {@code minecraft} par défaut. */
    private static Identifier identifier(String id) {
        int colon = id.indexOf(':');
        // Splits at the first colon. "stone" gives minecraft:stone, while "elvelio:planter_fer"
        // keeps its namespace.
        return colon < 0
                ? Identifier.fromNamespaceAndPath("minecraft", id)
                : Identifier.fromNamespaceAndPath(id.substring(0, colon), id.substring(colon + 1));
    }
}
