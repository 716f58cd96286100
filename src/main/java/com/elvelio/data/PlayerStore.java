/*
 * Keeps one record per player UUID (name, homes, counters, 3x3 flags, favorites, last seen) in a
 * static map. The map is loaded from an NBT file in the world root when the server starts, and
 * written back on every quit and at shutdown. Session playtime is tracked in a second map of join
 * times: markJoin stamps the start, markQuit adds the whole elapsed seconds to the stored total,
 * and playtime reports the running total without storing it. register must be called first,
 * because save does nothing until the server reference is set.
 */
package com.elvelio.data;

import com.elvelio.ElveLio;
import com.elvelio.util.Loc;
import com.elvelio.util.SafeNbt;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/** Stockage global des données joueur, sauvegardé dans le dossier du monde. */
public final class PlayerStore {

    /**
     * Mutable record whose fields callers read and write directly; save and load map each field to
     * its own NBT key.
     */
    public static final class Entry {
        public String name = "";
        /**
         * Insertion-ordered, so homes keep the order they were added in memory and are written in
         * that order.
         */
        public final Map<String, Loc> homes = new LinkedHashMap<>();
        public long blocksMined;
        public long mobsKilled;
        public long deaths;
        public long playtimeSeconds;
        /** Distance parcourue en blocs. */
        public double distanceTraveled;
        /** Expérience gagnée. */
        public long xpGained;
        /** Joueur ayant coupé le mode 3x3. */
        public boolean threeByThreeOff;
        /** Réglage 3x3 verrouillé. */
        public boolean threeByThreeLocked;
        /** Dernière présence constatée (millis), mise à jour à la connexion et à la déconnexion. */
        public long lastSeen;
        /** Favoris du joueur (quatre emplacements, vides par défaut). */
        public final String[] favorites = {"", "", "", ""};
    }

    /**
     * Every known record; load clears and refills it, and save writes each entry.
     */
    private static final Map<UUID, Entry> PLAYERS = new HashMap<>();
    /**
     * Holds a start time only while a session is open; markQuit and playtime use its presence to
     * decide whether to add session time.
     */
    private static final Map<UUID, Long> joinMillis = new HashMap<>();
    /**
     * Null until SERVER_STARTED, which makes save return early and would make file() fail.
     */
    private static MinecraftServer server;

    private PlayerStore() {}

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(s -> {
            server = s;
            // Runs after the server is stored, since file() needs the world path.
            load();
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> {
            // Iterates a copy because markQuit removes keys from joinMillis, which would break
            // iteration over the live key set; each markQuit saves, then one final save follows.
            for (var id : new HashMap<>(joinMillis).keySet()) markQuit(id);
            save();
        });
    }

    public static Entry get(UUID id) {
        // Unknown ids get a blank entry with an empty name, and that entry is then saved like any
        // other.
        return PLAYERS.computeIfAbsent(id, k -> new Entry());
    }

    public static void markJoin(UUID id, String name) {
        joinMillis.put(id, System.currentTimeMillis());
        get(id).name = name;
        get(id).lastSeen = System.currentTimeMillis();
    }

    public static void markQuit(UUID id) {
        get(id).lastSeen = System.currentTimeMillis();
        var start = joinMillis.remove(id);
        // Integer division drops the remainder: a 90,500 ms session adds 90 s. A quit with no
        // recorded join adds nothing.
        if (start != null) get(id).playtimeSeconds += (System.currentTimeMillis() - start) / 1000;
        save();
    }

    /** Temps de jeu total, session en cours incluse. */
    public static long playtime(UUID id) {
        var base = get(id).playtimeSeconds;
        var start = joinMillis.get(id);
        // Example: 3,600 stored seconds plus a session begun 125,000 ms ago gives 3,725.
        return start != null ? base + (System.currentTimeMillis() - start) / 1000 : base;
    }

    public static Map<UUID, Entry> all() {
        // Returns the live map, so changes made by callers are what save writes.
        return PLAYERS;
    }

    public static Map.Entry<UUID, Entry> findByName(String name) {
        for (var e : PLAYERS.entrySet()) {
            // Returns the first match in hash order, or null. Entries created by get before any
            // join have an empty name, which an empty argument would match.
            if (e.getValue().name.equalsIgnoreCase(name)) return e;
        }
        return null;
    }

    private static Path file() {
        return server.getWorldPath(LevelResource.ROOT).resolve("elvelio_players.dat");
    }

    public static void save() {
        if (server == null) return;
        var list = new ListTag();
        for (var e : PLAYERS.entrySet()) {
            var d = e.getValue();
            var tag = new CompoundTag();
            tag.putString("uuid", e.getKey().toString());
            tag.putString("name", d.name);
            tag.putLong("blocks", d.blocksMined);
            tag.putLong("kills", d.mobsKilled);
            tag.putLong("deaths", d.deaths);
            tag.putLong("playtime", d.playtimeSeconds);
            tag.putDouble("dist", d.distanceTraveled);
            tag.putLong("xpg", d.xpGained);
            tag.putBoolean("tbt_off", d.threeByThreeOff);
            tag.putBoolean("tbt_lock", d.threeByThreeLocked);
            tag.putLong("seen", d.lastSeen);
            // Stored as keys fav0 to fav3.
            for (int i = 0; i < d.favorites.length; i++) tag.putString("fav" + i, d.favorites[i]);
            var homes = new CompoundTag();
            d.homes.forEach((name, loc) -> homes.put(name, loc.toTag()));
            tag.put("homes", homes);
            list.add(tag);
        }
        var root = new CompoundTag();
        root.put("players", list);

        try {
            // On failure the data stays in memory, and the next save tries again.
            SafeNbt.write(root, file());
        } catch (IOException ex) {
            ElveLio.LOGGER.warn("Sauvegarde joueurs échouée : {}", ex.getMessage());
        }
    }

    private static void load() {
        // Cleared first, so a missing or broken file leaves an empty store rather than stale
        // records.
        PLAYERS.clear();
        var path = file();
        try {
            var root = SafeNbt.read(path);
            if (root == null) return;
            var list = root.getListOrEmpty("players");
            for (int i = 0; i < list.size(); i++) {
                var tag = list.getCompoundOrEmpty(i);
                UUID id;
                try {
                    // A missing uuid yields an empty string, which fromString rejects, so that
                    // entry is skipped.
                    id = UUID.fromString(tag.getStringOr("uuid", ""));
                } catch (IllegalArgumentException ex) {
                    continue;
                }
                var d = new Entry();
                d.name = tag.getStringOr("name", "");
                // Each key falls back to its default, so files lacking a newer key still load.
                d.blocksMined = tag.getLongOr("blocks", 0);
                d.mobsKilled = tag.getLongOr("kills", 0);
                d.deaths = tag.getLongOr("deaths", 0);
                d.playtimeSeconds = tag.getLongOr("playtime", 0);
                d.distanceTraveled = tag.getDoubleOr("dist", 0.0);
                d.xpGained = tag.getLongOr("xpg", 0);
                d.threeByThreeOff = tag.getBooleanOr("tbt_off", false);
                d.threeByThreeLocked = tag.getBooleanOr("tbt_lock", false);
                d.lastSeen = tag.getLongOr("seen", 0);
                for (int f = 0; f < d.favorites.length; f++) d.favorites[f] = tag.getStringOr("fav" + f, "");
                var homes = tag.getCompoundOrEmpty("homes");
                for (var name : homes.keySet())
                    homes.getCompound(name).ifPresent(h -> d.homes.put(name, Loc.fromTag(h)));
                PLAYERS.put(id, d);
            }
        } catch (RuntimeException ex) {
            ElveLio.LOGGER.warn("Chargement joueurs échoué : {}", ex.getMessage());
        }
    }
}
