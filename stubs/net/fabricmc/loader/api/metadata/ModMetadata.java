// Plain stand-in for Fabric (net.fabricmc.loader.api.metadata.ModMetadata), not the real thing.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

/** The id and version read from a mod's fabric.mod.json. */
public final class ModMetadata {
    private final String id;
    private final Version version;

    public ModMetadata(String id, Version version) {
        this.id = id;
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public Version getVersion() {
        return version;
    }
}
