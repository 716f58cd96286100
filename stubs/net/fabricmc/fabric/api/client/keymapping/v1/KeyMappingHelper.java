// Plain stand-in for Fabric (net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper), not the real thing.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

/** Adds the mod's key mappings to the game's (every KeyMapping made is already in the game's list). */
public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        return mapping;
    }
}
