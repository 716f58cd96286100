// Plain stand-in for the game (net.minecraft.client.ClientRecipeBook), not the real thing.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screens.recipebook.RecipeCollection;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;

/** The recipes known to the client, grouped in collections (one per recipe here). */
public class ClientRecipeBook {
    private final Map<RecipeDisplayId, RecipeDisplayEntry> known = new LinkedHashMap<>();
    private List<RecipeCollection> collections = new ArrayList<>();

    public List<RecipeCollection> getCollections() {
        return collections;
    }

    public void add(RecipeDisplayEntry entry) {
        known.put(entry.id(), entry);
    }

    public void clear() {
        known.clear();
    }

    /** Rebuilds the collections from the known recipes, as a new list. */
    public void rebuildCollections() {
        List<RecipeCollection> rebuilt = new ArrayList<>();
        for (RecipeDisplayEntry entry : known.values()) {
            rebuilt.add(new RecipeCollection(List.of(entry)));
        }
        collections = rebuilt;
    }
}
