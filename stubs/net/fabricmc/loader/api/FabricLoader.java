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

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.metadata.ModMetadata;

/** The mods are those whose fabric.mod.json is on the classpath. */
public final class FabricLoader {
    private static FabricLoader instance;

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

    public static synchronized FabricLoader getInstance() {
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
