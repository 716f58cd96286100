// Plain stand-in for the game (net.minecraft.stats.ServerRecipeBook), not the real thing.
package net.minecraft.stats;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Recipe;

/** The recipes a player has unlocked, on the server. */
public class ServerRecipeBook {
    private final Set<ResourceKey<Recipe<?>>> known = new LinkedHashSet<>();

    public boolean contains(ResourceKey<Recipe<?>> id) {
        return known.contains(id);
    }

    public void add(ResourceKey<Recipe<?>> id) {
        known.add(id);
    }
}
