// Plain stand-in for the game (net.minecraft.tags.ItemTags), not the real thing.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * Holds two of the game's many item tags.
 */
public final class ItemTags {
    public static final TagKey<Item> PICKAXES = create("pickaxes");
    public static final TagKey<Item> AXES = create("axes");

    private ItemTags() {
    }

    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
    }
}
