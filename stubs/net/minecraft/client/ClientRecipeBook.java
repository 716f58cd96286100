// Plain stand-in for the game (net.minecraft.client.ClientRecipeBook), not the real thing.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.recipebook.RecipeCollection;

/** The recipes known to the client, grouped in collections. */
public class ClientRecipeBook {
    private final List<RecipeCollection> collections = new ArrayList<>();

    public List<RecipeCollection> getCollections() {
        return collections;
    }
}
