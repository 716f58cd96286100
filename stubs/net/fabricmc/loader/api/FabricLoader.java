// Plain stand-in for Fabric (net.fabricmc.loader.api.FabricLoader), not the real thing.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * The mods are those whose fabric.mod.json is on the classpath. Another machine (a client with
 * other mods) is a loader made from its own list; while its code runs, getInstance is that one.
 */
public final class FabricLoader {
    private static FabricLoader instance;
    private static FabricLoader running;

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private FabricLoader() {
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    ModMetadata metadata = new ModMetadata(json.get("id").getAsString(),
                            new Version(json.get("version").getAsString()));
                    mods.put(metadata.getId(), new ModContainer(metadata));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stand-in hook: the loader of another machine whose mods are these (id to version). */
    public FabricLoader(Map<String, String> versions) {
        versions.forEach((id, version) -> mods.put(id, new ModContainer(new ModMetadata(id, new Version(version)))));
    }

    /** Stand-in hook: runs code of the machine that has this loader. */
    public <T> T run(Supplier<T> code) {
        FabricLoader previous = running;
        running = this;
        try {
            return code.get();
        } finally {
            running = previous;
        }
    }

    public static synchronized FabricLoader getInstance() {
        if (running != null) {
            return running;
        }
        if (instance == null) {
            instance = new FabricLoader();
        }
        return instance;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /** config/ under the working directory, made if missing. */
    public Path getConfigDir() {
        Path dir = Path.of("config").toAbsolutePath();
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }
}
