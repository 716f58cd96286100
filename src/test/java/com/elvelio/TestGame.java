package com.elvelio;

import java.nio.file.Path;

import net.fabricmc.loader.example.Start;
import net.minecraft.server.MinecraftServer;

/** Does what the start example does: the entrypoints of fabric.mod.json (once, as the loader), then a server in a folder. */
public final class TestGame {

    private static boolean initialized;

    private TestGame() {
    }

    /** Starts a server in {@code folder}; players join with {@code server.join(name, true)}. */
    public static synchronized MinecraftServer start(Path folder) throws Exception {
        if (!initialized) {
            Start.initializeMods();
            initialized = true;
        }
        return MinecraftServer.start(folder);
    }
}
