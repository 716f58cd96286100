// Plain stand-in for the game (net.minecraft.core.RegistryAccess), not the real thing.
package net.minecraft.core;

/** What a server, level or connection hands out as its registries: all of them, from BuiltInRegistries. */
public class RegistryAccess implements HolderLookup.Provider {
}
