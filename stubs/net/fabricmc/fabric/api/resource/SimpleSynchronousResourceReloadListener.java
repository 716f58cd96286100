// Plain stand-in for Fabric (net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener), not the real thing.
package net.fabricmc.fabric.api.resource;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

/** A reload listener run with the resource manager each time the data is (re)loaded. */
public interface SimpleSynchronousResourceReloadListener {
    Identifier getFabricId();

    void onResourceManagerReload(ResourceManager manager);
}
