package com.elvelio.elevator;

import com.elvelio.ElveLio;
import com.elvelio.registry.ModBlocks;
import com.elvelio.util.SafeNbt;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;

/** Nom personnalisé par bloc élévateur, persisté dans le monde (clé : dimension|position → nom). */
public final class ElevatorNames {
    public static final int MAX_LENGTH = 24;
    /** Taille maximale d'un groupe renommé ensemble (borne du BFS). */
    public static final int MAX_GROUP = 64;

    /**
     * Names are never stored empty: set() removes the entry and load() skips empty values.
     */
    private static final Map<String, String> NAMES = new HashMap<>();
    /**
     * Stays null until SERVER_STARTED; save() does nothing before then.
     */
    private static MinecraftServer server;

    private ElevatorNames() {}

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(s -> {
            server = s;
            load();
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> save());
    }

    private static String key(ServerLevel level, BlockPos pos) {
        return level.dimension().identifier() + "|" + pos.asLong();
    }

    public static String get(ServerLevel level, BlockPos pos) {
        return NAMES.getOrDefault(key(level, pos), "");
    }

    public static void set(ServerLevel level, BlockPos pos, String name) {
        // Comparaison : renommer avec le nom identique ne déclenche pas de sauvegarde.
        String k = key(level, pos);
        // An empty name removes the entry. Otherwise, put's return value tells whether the stored
        // value differs. Every change rewrites the whole file.
        boolean changed = name.isEmpty() ? NAMES.remove(k) != null : !name.equals(NAMES.put(k, name));
        if (changed) save();
    }

    /** Connexité horizontale 4-voisins : les élévateurs adjacents forment un même groupe.
     *  Le BFS se coupe à {@link #MAX_GROUP}. Les chunks non chargés coupent la recherche. */
    public static List<BlockPos> group(ServerLevel level, BlockPos start) {
        List<BlockPos> found = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        seen.add(start);
        queue.add(start);
        // The cap is tested before each poll, so at most MAX_GROUP positions are returned. The
        // start position is always included.
        while (!queue.isEmpty() && found.size() < MAX_GROUP) {
            BlockPos pos = queue.poll();
            found.add(pos);
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos next = pos.relative(dir);
                // isLoaded comes first so the search never reads unloaded chunks. A position is
                // marked seen even when rejected, so it is not tested twice.
                if (seen.add(next) && level.isLoaded(next)
                        && level.getBlockState(next).is(ModBlocks.ELEVATOR)) {
                    queue.add(next);
                }
            }
        }
        return found;
    }

    /** Applique un nom au groupe entier. Sauvegarde uniquement si au moins une entrée a changé. */
    public static void setAll(ServerLevel level, Collection<BlockPos> positions, String name) {
        boolean changed = false;
        for (BlockPos pos : positions) {
            String k = key(level, pos);
            changed |= name.isEmpty() ? NAMES.remove(k) != null : !name.equals(NAMES.put(k, name));
        }
        if (changed) save();
    }

    /** Bloc sans nom : reprend le nom du premier voisin horizontal élévateur qui en a un. */
    public static void inheritFromNeighbours(ServerLevel level, BlockPos pos) {
        if (!get(level, pos).isEmpty()) return;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos next = pos.relative(dir);
            if (!level.getBlockState(next).is(ModBlocks.ELEVATOR)) continue;
            String name = get(level, next);
            if (!name.isEmpty()) {
                set(level, pos, name);
                return;
            }
        }
    }

    public static void remove(ServerLevel level, BlockPos pos) {
        if (NAMES.remove(key(level, pos)) != null) {
            save();
        }
    }

    /** Nettoie une saisie : sans caractères de contrôle ni §, borné (défense face à un client
     *  modifié qui enverrait autre chose que le widget). */
    public static String clean(String raw) {
        String s = raw.replaceAll("[\\p{Cntrl}§]", "").strip();
        // Strips again after cutting to 24 UTF-16 chars, so a space at the cut does not remain.
        return s.length() > MAX_LENGTH ? s.substring(0, MAX_LENGTH).strip() : s;
    }

    private static Path file() {
        return server.getWorldPath(LevelResource.ROOT).resolve("elvelio_elevators.dat");
    }

    /** Écriture via SafeNbt. */
    private static void save() {
        if (server == null) {
            return;
        }
        CompoundTag names = new CompoundTag();
        NAMES.forEach(names::putString);
        CompoundTag root = new CompoundTag();
        root.put("names", names);
        try {
            SafeNbt.write(root, file());
        } catch (IOException ex) {
            ElveLio.LOGGER.warn("Sauvegarde des noms d'élévateur échouée : {}", ex.getMessage());
        }
    }

    private static void load() {
        // The map is static, so it is cleared first. Names from a previously started server in the
        // same process are not kept.
        NAMES.clear();
        Path path = file();
        try {
            CompoundTag root = SafeNbt.read(path);
            if (root == null) {
                return;
            }
            CompoundTag names = root.getCompoundOrEmpty("names");
            for (String k : names.keySet()) {
                String name = names.getStringOr(k, "");
                if (!name.isEmpty()) {
                    NAMES.put(k, name);
                }
            }
        } catch (RuntimeException ex) {
            ElveLio.LOGGER.warn("Chargement des noms d'élévateur échoué : {}", ex.getMessage());
        }
    }
}
