// Plain stand-in for the game (net.minecraft.server.packs.resources.ResourceManager), not the real thing.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

/**
 * Finds pack files by id ("namespace:path" is &lt;directory&gt;/namespace/path) on the classpath,
 * the stand-in's only pack: server data (data/).
 */
public class ResourceManager {
    private final PackType type;

    public ResourceManager() {
        this.type = PackType.SERVER_DATA;
    }

    public Optional<Resource> getResource(Identifier id) {
        String text = id.toString();
        int colon = text.indexOf(':');
        String path = type.getDirectory() + "/" + text.substring(0, colon) + "/" + text.substring(colon + 1);
        URL url = ResourceManager.class.getClassLoader().getResource(path);
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    }
}
