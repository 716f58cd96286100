/*
 * Keeps named global warps in an insertion-ordered in-memory map. The map is loaded from the world
 * folder when the server starts and written back after each change and at shutdown. The server
 * reference captured at start is needed to locate the file, so save does nothing before then.
 * Reads and writes go through SafeNbt, and failures are logged rather than thrown.
 */
package com.elvelio.warp;

import com.elvelio.ElveLio;
import com.elvelio.util.Loc;
import com.elvelio.util.SafeNbt;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/** Warps globaux persistés dans elvelio_warps.dat (NBT safe). */
public final class WarpStore {

    public static final int MAX = 10;
    public static final String ADMIN = "PlayerAdmin";

    private static final Map<String, Loc> WARPS = new LinkedHashMap<>();
    private static MinecraftServer server;

    private WarpStore() {
    }

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(s -> {
            server = s;
            load();
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> save());
    }

    public static Loc get(String name) {
        return WARPS.get(name);
    }

    public static Set<String> names() {
        return WARPS.keySet();
    }

    public static int count() {
        return WARPS.size();
    }

    public static boolean set(String name, Loc loc) {
        // Overwriting an existing name is always allowed; only a new name is refused once MAX
        // entries exist, so an 11th distinct name returns false and nothing is saved.
        if (!WARPS.containsKey(name) && WARPS.size() >= MAX) return false;
        WARPS.put(name, loc);
        save();
        return true;
    }

    public static boolean delete(String name) {
        // Saves only when the name existed, so deleting an unknown warp touches no file.
        boolean removed = WARPS.remove(name) != null;
        if (removed) save();
        return removed;
    }

    private static Path file() {
        return server.getWorldPath(LevelResource.ROOT).resolve("elvelio_warps.dat");
    }

    public static void save() {
        if (server == null) return;
        CompoundTag warps = new CompoundTag();
        // Each warp becomes a child tag keyed by its name under a single "warps" compound.
        WARPS.forEach((n, l) -> warps.put(n, l.toTag()));
        CompoundTag root = new CompoundTag();
        root.put("warps", warps);
        try {
            SafeNbt.write(root, file());
        } catch (IOException e) {
            ElveLio.LOGGER.warn("Sauvegarde warps échouée : {}", e.getMessage());
        }
    }

    private static void load() {
        // Clearing first drops entries left from an earlier start, so the map mirrors only what
        // the file holds.
        WARPS.clear();
        Path path = file();
        try {
            CompoundTag root = SafeNbt.read(path);
            // When read returns null, the map stays empty.
            if (root == null) return;
            CompoundTag warps = root.getCompoundOrEmpty("warps");
            for (String n : warps.keySet()) {
                // Entries that are not compounds are skipped without a warning.
                warps.getCompound(n).ifPresent(t -> WARPS.put(n, Loc.fromTag(t)));
            }
        } catch (RuntimeException e) {
            ElveLio.LOGGER.warn("Chargement warps échoué : {}", e.getMessage());
        }
    }
}
