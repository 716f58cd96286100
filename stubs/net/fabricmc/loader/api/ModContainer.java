// Plain stand-in for Fabric (net.fabricmc.loader.api.ModContainer), not the real thing.
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

/** A loaded mod. */
public final class ModContainer {
    private final ModMetadata metadata;

    public ModContainer(ModMetadata metadata) {
        this.metadata = metadata;
    }

    public ModMetadata getMetadata() {
        return metadata;
    }
}
