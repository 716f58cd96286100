package com.elvelio.duplicator;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elvelio.ElveLio;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Valeurs en points de calcul de chaque item (data/elvelio/duplicator/values.json,
 * rechargé en /reload, avec repli sur le fichier du jar). La valeur sert à deux
 * choses : le coût d'une duplication, et le pouvoir calorifique d'un item donné
 * en carburant.
 *
 * <p>Seules les valeurs strictement positives sont retenues ; un item absent
 * ou coté à 0 ou moins est interdit à la duplication. Le fichier retenu
 * remplace entièrement les valeurs précédentes.</p>
 */
public final class DuplicatorValues {

    private static final Map<Item, Integer> VALUES = new HashMap<>();
    private static final Identifier FILE = Identifier.fromNamespaceAndPath("elvelio", "duplicator/values.json");

    /** Valeurs réservées au carburant : items impossibles à dupliquer,
     * à pouvoir calorifique fixe. */
    private static final Map<Item, Integer> FUEL_ONLY = new HashMap<>();
    private static final Identifier FUEL_FILE = Identifier.fromNamespaceAndPath("elvelio", "duplicator/fuel_values.json");

    /** Pouvoir calorifique d'un item jamais coté : 1 point par pièce. */
    private static final int FUEL_FALLBACK = 1;

    private DuplicatorValues() {
    }

    /** Valeur en points de l'item, -1 si interdit ou non coté. */
    public static int value(Item item) {
        // Only positive values are ever stored, so -1 covers both absent and non-positive entries.
        return VALUES.getOrDefault(item, -1);
    }

    public static int value(ItemStack stack) {
        return stack == null || stack.isEmpty() ? -1 : value(stack.getItem());
    }

    /** Pouvoir calorifique donné par l'item passé en carburant. */
    public static int fuelValue(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        int v = value(stack.getItem());
        // Lookup order: a duplicable item's value wins, then the fuel-only table, then 1. A
        // fuel_values entry for an item that has a positive value is never used.
        return v > 0 ? v : FUEL_ONLY.getOrDefault(stack.getItem(), FUEL_FALLBACK);
    }

    public static void register() {
        ResourceManagerHelper.get(PackType.SERVER_DATA).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public Identifier getFabricId() {
                return Identifier.fromNamespaceAndPath("elvelio", "duplicator_values");
            }

            @Override
            public void onResourceManagerReload(ResourceManager manager) {
                load(manager);
            }
        });
    }

    private static void load(ResourceManager manager) {
        // The jar copy is used when the data-pack file is absent or unreadable.
        manager.getResource(FILE).ifPresentOrElse(resource -> {
            try (BufferedReader reader = resource.openAsReader()) {
                parseInto(reader, VALUES);
            } catch (Exception ex) {
                ElveLio.LOGGER.warn("Duplicator : valeurs illisibles ({})", ex.getMessage());
                loadFromJar("values.json", VALUES);
            }
        }, () -> loadFromJar("values.json", VALUES));
        manager.getResource(FUEL_FILE).ifPresentOrElse(resource -> {
            try (BufferedReader reader = resource.openAsReader()) {
                parseInto(reader, FUEL_ONLY);
            } catch (Exception ex) {
                ElveLio.LOGGER.warn("Duplicator : valeurs carburant illisibles ({})", ex.getMessage());
                loadFromJar("fuel_values.json", FUEL_ONLY);
            }
        }, () -> loadFromJar("fuel_values.json", FUEL_ONLY));
        ElveLio.LOGGER.info("Duplicator : {} valeurs chargées, {} en carburant seul.", VALUES.size(), FUEL_ONLY.size());
    }

    /** Charge toutes les valeurs depuis le jar. */
    public static void loadFromJar() {
        loadFromJar("values.json", VALUES);
        loadFromJar("fuel_values.json", FUEL_ONLY);
    }

    private static void loadFromJar(String file, Map<Item, Integer> into) {
        try (InputStream in = DuplicatorValues.class.getResourceAsStream("/data/elvelio/duplicator/" + file)) {
            // A missing jar file returns before parseInto, so the map keeps its current contents.
            if (in == null) return;
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                parseInto(reader, into);
            }
        } catch (Exception ex) {
            ElveLio.LOGGER.warn("Duplicator : {} (jar) illisible ({})", file, ex.getMessage());
        }
    }

    private static void parseInto(Reader reader, Map<Item, Integer> into) {
        // Clears first, so the new file replaces every previous value instead of merging.
        into.clear();
        JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
            Identifier id = Identifier.tryParse(entry.getKey());
            // Invalid ids and non-numeric values are skipped one by one.
            if (id == null || !entry.getValue().isJsonPrimitive()) continue;
            // The item registry returns air for unknown ids, which the air check below filters
            // out.
            Item item = BuiltInRegistries.ITEM.getValue(id);
            int v;
            try {
                v = entry.getValue().getAsInt();
            } catch (NumberFormatException ex) {
                continue;
            }
            if (item != Items.AIR && v > 0) into.put(item, v);
        }
    }
}
