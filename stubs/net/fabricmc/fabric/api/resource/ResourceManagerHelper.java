// Plain stand-in for Fabric (net.fabricmc.fabric.api.resource.ResourceManagerHelper), not the real thing.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * The reload listeners of one pack type. The server runs those of SERVER_DATA at start
 * ({@link #reload}).
 */
public final class ResourceManagerHelper {
    private static final Map<PackType, ResourceManagerHelper> BY_TYPE = new HashMap<>();

    private final List<SimpleSynchronousResourceReloadListener> listeners = new ArrayList<>();

    private ResourceManagerHelper() {
    }

    public static synchronized ResourceManagerHelper get(PackType type) {
        return BY_TYPE.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    public void registerReloadListener(SimpleSynchronousResourceReloadListener listener) {
        listeners.add(listener);
    }

    /** Runs every listener, in registration order, with this resource manager. */
    public void reload(ResourceManager manager) {
        for (SimpleSynchronousResourceReloadListener l : List.copyOf(listeners)) {
            l.onResourceManagerReload(manager);
        }
    }
}
