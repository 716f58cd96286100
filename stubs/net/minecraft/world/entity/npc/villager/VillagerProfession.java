// Plain stand-in for the game (net.minecraft.world.entity.npc.villager.VillagerProfession), not the real thing.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A villager's job, known by its key. */
public record VillagerProfession(String name) {
    /** A villager without a job: the default of a new villager. */
    public static final ResourceKey<VillagerProfession> NONE = key("none");
    public static final ResourceKey<VillagerProfession> LIBRARIAN = key("librarian");

    private static ResourceKey<VillagerProfession> key(String name) {
        return ResourceKey.create(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("villager_profession")),
                Identifier.withDefaultNamespace(name));
    }
}
