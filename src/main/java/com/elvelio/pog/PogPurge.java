/*
 * Finds, counts and removes every item whose id is elvelio:pog. It looks in online players,
 * offline player files, the shared Ender container, graves and saved world chunks. seePog saves
 * the world and counts players and stores on the server thread, then scans region and entity files
 * on a background thread and reports back through server.execute, keeping the world hits with a
 * timestamp. removePog accepts only a hit list younger than fifteen minutes, backs up and rewrites
 * player and store data at once, then force-loads the hit chunks and hands a Pending record to
 * tick. The static busy flag keeps the two commands from overlapping until finish or an error
 * clears it.
 */
package com.elvelio.pog;

import com.elvelio.ElveLio;
import com.elvelio.data.PlayerStore;
import com.elvelio.ender.SharedEnder;
import com.elvelio.grave.GraveStore;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.InventoryCarrier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;

/**
 * Supprime la POG partout où elle traîne : joueurs en ligne, fichiers de sauvegarde des joueurs hors‑ligne,
 * coffre de l'Ender partagé, tombes, et chunks du monde (blocs et entités).
 * Tout passe par deux commandes : /seepog liste, /removepog supprime (après avoir sauvegardé les fichiers modifiés).
 */
public final class PogPurge {

    private static final String POG_ID = "elvelio:pog";
    /**
     * UTF-8 bytes of the id, searched in raw decompressed chunk bytes so chunks that cannot hold
     * the item skip NBT parsing; for this ASCII id they match how NBT stores the string.
     */
    private static final byte[] NEEDLE = POG_ID.getBytes(StandardCharsets.UTF_8);
    /**
     * 15 × 60 × 1000 = 900000 ms; removePog rejects hit lists older than this.
     */
    private static final long SCAN_VALID_MS = 15 * 60 * 1000L;
    // Ticks d'attente après le forçage des chunks, le temps que blocs et entités se chargent.
    private static final int ENTITY_LOAD_TICKS = 60;
    /**
     * Cap on detail lines sent to chat; the rest are summarised in one count line.
     */
    private static final int MAX_LINES = 40;

    /** Une POG trouvée dans le monde : chunk concerné + coordonnées indicatives. */
    private record WorldHit(ResourceKey<Level> dimension, int chunkX, int chunkZ, BlockPos pos, String what, int count,
                            boolean entity) {}
    /** Dossiers région/entités d'une dimension. */
    private record DimFolders(ResourceKey<Level> dimension, Path region, Path entities) {}
    /** Résultat d'un balayage de région/entités. */
    private record WorldScan(List<WorldHit> hits, int unreadable) {}
    /** Suppression en cours : chunks forcés et décompte déjà fait, le temps que tout se recharge. */
    private record Pending(CommandSourceStack source, List<WorldHit> hits,
                           List<long[]> forcedByUs, int removedSoFar, Path backup, int[] ticksLeft) {}

    /**
     * Shared state, only read and written on the server thread because the async scan result is
     * applied through server.execute; each seePog replaces this list.
     */
    private static List<WorldHit> lastWorldHits = List.of();
    /**
     * Zero means there is no usable scan; finish resets it so every removal needs a fresh /seepog.
     */
    private static long lastScanMillis = 0;
    /**
     * True from the start of a command until its result or error is reported, and again until
     * finish for a removal.
     */
    private static boolean busy = false;
    /**
     * Non-null only between removePog handing off world work and the tick that processes it.
     */
    private static Pending pending = null;

    private PogPurge() {}

    /**
     * Must be called once at startup, otherwise pending removals never run and busy stays set.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(PogPurge::tick);
    }

    // ---------- /seepog : le compte ----------
    public static int seePog(CommandSourceStack src) {
        // Refuses re-entry while an async scan or a delayed removal is still running.
        if (busy) { say(src, "Une recherche ou une suppression de POG est déjà en cours.", ChatFormatting.RED); return 1; }
        busy = true;
        MinecraftServer server = src.getServer();
        say(src, "Recherche des POG… (sauvegarde du monde puis lecture des régions, ça peut prendre un moment)", ChatFormatting.GRAY);

        // Les fichiers ne contiennent que l'état sauvegardé : on force une écriture pour lire l'état actuel.
        server.saveAllChunks(true, true, false);

        // Player and store lines are collected now; the callback appends world lines to the same
        // list, so players are always listed first.
        List<String> lines = new ArrayList<>();
        int playerTotal;
        try {
            // apply is false, so nothing is changed and the backup argument is not used.
            playerTotal = scanPlayersAndStores(server, lines, false, null);
        } catch (IOException ex) {
            busy = false;
            say(src, "Lecture des joueurs impossible : " + ex.getMessage(), ChatFormatting.RED);
            return 1;
        }

        // Monde : balayage asynchrone des fichiers région (pas de tick serveur gelé sur un gros monde).
        List<DimFolders> dims = dimensionFolders(server);
        // scanWorld runs on the common pool; the folder list is built beforehand on the server
        // thread, and the result is moved back to it so static state and chat are touched there
        // only.
        CompletableFuture.supplyAsync(() -> scanWorld(dims)).whenComplete((scan, error) -> server.execute(() -> {
            // Cleared before the error check so a failed scan also frees the command.
            busy = false;
            if (error != null) {
                ElveLio.LOGGER.warn("Recherche des POG dans le monde échouée", error);
                say(src, "Lecture du monde échouée : " + error.getMessage(), ChatFormatting.RED);
                return;
            }
            lastWorldHits = scan.hits();
            lastScanMillis = System.currentTimeMillis();
            int worldTotal = scan.hits().stream().mapToInt(WorldHit::count).sum();
            for (WorldHit h : scan.hits()) {
                lines.add("• " + h.what() + " en " + h.pos().getX() + " " + h.pos().getY() + " " + h.pos().getZ()
                        + " (" + h.dimension().identifier().getPath() + ") : " + h.count() + " POG");
            }
            // Example: 3 POG on players plus world hits of 2 and 5 gives 10.
            int total = playerTotal + worldTotal;
            if (total == 0) {
                say(src, "Aucune POG trouvée.", ChatFormatting.GREEN);
            } else {
                say(src, "── " + total + " POG trouvée(s) ──", ChatFormatting.GOLD);
                // Example: 55 lines show the first 40, then a line saying 15 more.
                for (int i = 0; i < lines.size() && i < MAX_LINES; i++) say(src, lines.get(i), ChatFormatting.WHITE);
                if (lines.size() > MAX_LINES) say(src, "… et " + (lines.size() - MAX_LINES) + " autre(s) endroit(s).", ChatFormatting.GRAY);
                say(src, "Tape /removepog pour TOUTES les supprimer (liste valable 15 min).", ChatFormatting.YELLOW);
            }
            if (scan.unreadable() > 0) {
                say(src, "⚠ " + scan.unreadable() + " chunk(s) illisible(s) ignoré(s) (voir le log).", ChatFormatting.RED);
            }
        }));
        // Returns at once; the report arrives when the background scan completes.
        return 1;
    }

    // ---------- /removepog : le ménage ----------
    public static int removePog(CommandSourceStack src) {
        if (busy) { say(src, "Une recherche ou une suppression de POG est déjà en cours.", ChatFormatting.RED); return 1; }
        // Example: a scan 16 minutes old is 960000 ms old, over 900000, so the user must run
        // /seepog again.
        if (lastScanMillis == 0 || System.currentTimeMillis() - lastScanMillis > SCAN_VALID_MS) {
            say(src, "Fais d'abord /seepog pour voir ce qui va être supprimé (valable 15 min).", ChatFormatting.RED);
            return 1;
        }
        // Set only after validation so a rejected call leaves no lock behind.
        busy = true;
        MinecraftServer server = src.getServer();

        // Sauvegarde avant toute écriture : coffre partagé, tombes et fichiers joueurs modifiés.
        Path backup = server.getWorldPath(LevelResource.ROOT).resolve("elvelio_backups")
                .resolve("pog-" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")));
        // Store files are copied before scanPlayersAndStores writes anything; player files are
        // copied one by one inside it.
        int removed;
        try {
            Files.createDirectories(backup);
            backupFile(server.getWorldPath(LevelResource.ROOT).resolve("elvelio_shared_ender.dat"), backup);
            backupFile(server.getWorldPath(LevelResource.ROOT).resolve("elvelio_graves.dat"), backup);
            removed = scanPlayersAndStores(server, new ArrayList<>(), true, backup);
        } catch (IOException ex) {
            busy = false;
            say(src, "Suppression interrompue (sauvegarde ou écriture impossible) : " + ex.getMessage(), ChatFormatting.RED);
            return 1;
        }

        // Monde : charger en force les chunks concernés, traiter leurs conteneurs au tick suivant l'attente, relâcher.
        List<WorldHit> hits = lastWorldHits;
        // With no world hits there is nothing to load, so the removal finishes without waiting any
        // ticks.
        if (hits.isEmpty()) {
            finish(src, removed, backup);
            return 1;
        }
        List<long[]> forced = new ArrayList<>();
        // Keyed by dimension and chunk so several hits in one chunk force it only once.
        Map<String, WorldHit> chunks = new LinkedHashMap<>();
        for (WorldHit h : hits) {
            chunks.putIfAbsent(h.dimension().identifier() + ";" + h.chunkX() + ";" + h.chunkZ(), h);
        }
        for (WorldHit h : chunks.values()) {
            ServerLevel level = server.getLevel(h.dimension());
            if (level == null) continue;
            // Chunks already force-loaded are neither forced nor recorded, so tick will not
            // release them.
            if (level.getForceLoadedChunks().contains(ChunkPos.pack(h.chunkX(), h.chunkZ()))) continue;
            level.setChunkForced(h.chunkX(), h.chunkZ(), true);
            // The level is stored as its position in getAllLevels; tick resolves it back by the
            // same order.
            forced.add(new long[]{dimIndex(server, h.dimension()), h.chunkX(), h.chunkZ()});
        }
        say(src, "Joueurs, coffre partagé et tombes : " + removed + " POG retirée(s). Chargement de " + chunks.size()
                + " chunk(s) du monde…", ChatFormatting.GRAY);
        // Record fields are final, so the countdown lives in a one-element array that tick
        // decrements.
        pending = new Pending(src, hits, forced, removed, backup, new int[]{ENTITY_LOAD_TICKS});
        return 1;
    }

    private static void tick(MinecraftServer server) {
        // Each tick decrements first; starting at 60, the 60th tick reaches 0 and the work runs.
        // pending is cleared before processing so the work is done only once.
        if (pending == null || --pending.ticksLeft()[0] > 0) return;
        Pending p = pending;
        pending = null;
        // Continues the total from the player and store phase.
        int removed = p.removedSoFar();
        // Coffres posés → conteneur ; corps d'entités → entités du chunk. Chaque chunk traité une fois.
        Map<String, WorldHit> entityChunks = new LinkedHashMap<>();
        // Block hits are resolved at their saved position; if that block no longer holds a
        // Container, the hit is skipped without counting.
        for (WorldHit h : p.hits()) {
            ServerLevel level = server.getLevel(h.dimension());
            if (level == null) continue;
            if (h.entity()) {
                // Entity hits are reduced to one per chunk because the whole chunk is swept below;
                // without this, entities would be counted twice for chunks with several hits.
                entityChunks.putIfAbsent(h.dimension().identifier() + ";" + h.chunkX() + ";" + h.chunkZ(), h);
            } else if (level.getBlockEntity(h.pos()) instanceof Container container) {
                removed += cleanContainer(container, true);
            }
        }
        for (WorldHit h : entityChunks.values()) {
            ServerLevel level = server.getLevel(h.dimension());
            // Chunk coordinates to block bounds: chunk 3 covers x from 48 up to 64.
            int minX = h.chunkX() * 16, minZ = h.chunkZ() * 16;
            // Covers the full build height; getMaxY plus one includes the top block layer.
            AABB box = new AABB(minX, level.getMinY(), minZ, minX + 16, level.getMaxY() + 1, minZ + 16);
            // Every entity in the box is checked, including ones not listed in the scan;
            // cleanEntity returns 0 for those without POG.
            for (Entity e : level.getEntitiesOfClass(Entity.class, box, e -> true)) {
                removed += cleanEntity(e, true);
            }
        }
        // Relâcher les chunks qu'on a forcés nous-mêmes (ceux qui étaient déjà en force sont laissés tranquilles).
        List<ServerLevel> levels = new ArrayList<>();
        // Same iteration order that dimIndex used to number the levels.
        server.getAllLevels().forEach(levels::add);
        for (long[] f : p.forcedByUs()) {
            levels.get((int) f[0]).setChunkForced((int) f[1], (int) f[2], false);
        }
        finish(p.source(), removed, p.backup());
    }

    /**
     * Resets all shared state, so the finished hit list cannot be reused by a later /removepog.
     */
    private static void finish(CommandSourceStack src, int removed, Path backup) {
        busy = false;
        lastScanMillis = 0;
        lastWorldHits = List.of();
        say(src, "── Suppression terminée : " + removed + " POG retirée(s) ──", ChatFormatting.GOLD);
        say(src, "Copie des fichiers modifiés : world/elvelio_backups/" + backup.getFileName(), ChatFormatting.GRAY);
        say(src, "Refais /seepog pour vérifier qu'il n'en reste aucune.", ChatFormatting.YELLOW);
    }

    // ---------- Joueurs : en ligne + hors‑ligne (fichiers .dat) + coffre partagé + tombes ----------

    private static int scanPlayersAndStores(MinecraftServer server, List<String> lines, boolean apply, Path backup) throws IOException {
        // With apply false it only counts and describes; with apply true it counts the same way,
        // then removes what it counted.
        int total = 0;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Main inventory and personal Ender chest are separate containers.
            int n = cleanContainer(p.getInventory(), apply) + cleanContainer(p.getEnderChestInventory(), apply);
            // The stack held on the cursor in an open menu is in neither container, so it is
            // handled separately.
            ItemStack carried = p.containerMenu.getCarried();
            int k = count(carried);
            if (k > 0) {
                n += k;
                // The counter array is discarded because k already holds the count.
                if (apply) p.containerMenu.setCarried(clean(carried, new int[1]));
            }
            if (n > 0) {
                total += n;
                lines.add("• " + p.getName().getString() + " (en ligne) : " + n + " POG");
            }
        }
        // Joueurs hors‑ligne : leurs inventaires dorment dans les fichiers du dossier playerdata.
        Path dir = server.getWorldPath(LevelResource.PLAYER_DATA_DIR);
        if (Files.isDirectory(dir)) {
            // The glob matches both current files and their .dat_old copies.
            try (var files = Files.newDirectoryStream(dir, "*.{dat,dat_old}")) {
                for (Path file : files) {
                    String fileName = file.getFileName().toString();
                    UUID uuid = uuidOf(fileName);
                    // Skips file names that are not a UUID and players who are online, whose live
                    // state was handled above.
                    if (uuid == null || server.getPlayerList().getPlayer(uuid) != null) continue;
                    CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
                    // A read-only pass first, so untouched files are never backed up or rewritten.
                    int n = purgeTag(tag, false);
                    // On ne compte QUE le vrai .dat (l'.dat_old n'est qu'une copie du passé), mais on nettoie les deux.
                    if (n == 0) continue;
                    if (fileName.endsWith(".dat")) {
                        total += n;
                        lines.add("• " + nameOf(uuid) + " (hors ligne) : " + n + " POG");
                    }
                    if (apply) {
                        // The players subfolder is created only when a file actually needs
                        // rewriting.
                        Path copy = backup.resolve("players");
                        Files.createDirectories(copy);
                        backupFile(file, copy);
                        // A second pass over the same parsed tag removes what the first pass
                        // counted.
                        purgeTag(tag, true);
                        // Overwrites the original file in place; the copy made just before is the
                        // only backup.
                        NbtIo.writeCompressed(tag, file);
                    }
                }
            }
        }
        // Coffre Ender partagé.
        int shared = cleanContainer(SharedEnder.container(), apply);
        if (shared > 0) { total += shared; lines.add("• Coffre de l'Ender partagé : " + shared + " POG"); }
        // Tombes.
        total += GraveStore.purgePog(apply, lines);
        return total;
    }

    /**
     * Parses the text before the first dot: a name without a dot makes indexOf return -1 and
     * substring throw, and a non-UUID prefix fails parsing; both give null.
     */
    private static UUID uuidOf(String fileName) {
        try { return UUID.fromString(fileName.substring(0, fileName.indexOf('.'))); }
        catch (IllegalArgumentException | StringIndexOutOfBoundsException ignored) { return null; }
    }

    /**
     * Falls back to the first 8 characters of the UUID when the store has no entry or an empty
     * name.
     */
    public static String nameOf(UUID uuid) {
        PlayerStore.Entry e = PlayerStore.all().get(uuid);
        return e != null && !e.name.isEmpty() ? e.name : uuid.toString().substring(0, 8);
    }

    /**
     * Missing files are skipped; an existing copy with the same name is replaced.
     */
    private static void backupFile(Path file, Path dir) throws IOException {
        if (Files.exists(file)) Files.copy(file, dir.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
    }

    // ---------- Monde : fichiers région (.mca) et entités (.mca), sans charger les chunks ----------

    private static List<DimFolders> dimensionFolders(MinecraftServer server) {
        // Built on the server thread so the background scan only needs plain paths.
        List<DimFolders> out = new ArrayList<>();
        Path root = server.getWorldPath(LevelResource.ROOT);
        for (ServerLevel level : server.getAllLevels()) {
            // Dossier de sauvegarde de la dimension.
            Path folder = DimensionType.getStorageFolder(level.dimension(), root);
            out.add(new DimFolders(level.dimension(), folder.resolve("region"), folder.resolve("entities")));
        }
        return out;
    }

    /**
     * Position of the level in getAllLevels, matched by reference; 0 if no level matches.
     */
    private static int dimIndex(MinecraftServer server, ResourceKey<Level> dimension) {
        int i = 0;
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension() == dimension) return i;
            i++;
        }
        return 0;
    }

    /**
     * The unreadable count is a one-element array so helper methods can increment it.
     */
    private static WorldScan scanWorld(List<DimFolders> dims) {
        List<WorldHit> hits = new ArrayList<>();
        int[] unreadable = {0};
        for (DimFolders d : dims) {
            scanFolder(d.dimension(), d.region(), false, hits, unreadable);
            scanFolder(d.dimension(), d.entities(), true, hits, unreadable);
        }
        return new WorldScan(hits, unreadable[0]);
    }

    private static void scanFolder(ResourceKey<Level> dim, Path folder, boolean entities, List<WorldHit> hits, int[] unreadable) {
        // A missing folder is normal for an unvisited dimension and is not counted as unreadable.
        if (!Files.isDirectory(folder)) return;
        try (var files = Files.newDirectoryStream(folder, "r.*.mca")) {
            for (Path file : files) scanRegionFile(dim, file, entities, hits, unreadable);
        } catch (IOException ex) {
            // A folder that cannot be listed counts once, whatever number of files it held.
            unreadable[0]++;
            ElveLio.LOGGER.warn("Dossier illisible {} : {}", folder, ex.getMessage());
        }
    }

    /** Parcourt les 1024 chunks d'un .mca. On lit le NBT brut sans toucher au registre d'items. */
    private static void scanRegionFile(ResourceKey<Level> dim, Path file, boolean entities, List<WorldHit> hits, int[] unreadable) {
        byte[] data;
        try { data = Files.readAllBytes(file); }
        catch (IOException ex) { unreadable[0]++; return; }
        // The header is 8192 bytes: 1024 four-byte location entries followed by 1024 timestamps;
        // shorter files are skipped without being counted.
        if (data.length < 8192) return;
        for (int i = 0; i < 1024; i++) {
            // First three bytes of entry i are a big-endian sector offset; the fourth, the sector
            // count, is unused. Example: 00 00 02 gives sector 2, byte offset 8192.
            int sector = ((data[i * 4] & 0xFF) << 16) | ((data[i * 4 + 1] & 0xFF) << 8) | (data[i * 4 + 2] & 0xFF);
            // Offset 0 means the chunk has never been written.
            if (sector == 0) continue;
            try {
                byte[] raw = chunkBytes(file, data, sector * 4096, i);
                if (raw == null || indexOf(raw, NEEDLE) < 0) continue; // un balayage d'octets évite de parser le NBT
                CompoundTag tag = NbtIo.read(new DataInputStream(new ByteArrayInputStream(raw)), NbtAccounter.unlimitedHeap());
                collectHits(dim, file, i, tag, entities, hits);
            } catch (Exception ex) {
                unreadable[0]++;
                ElveLio.LOGGER.warn("Chunk illisible dans {} (entrée {}) : {}", file, i, ex.getMessage());
            }
        }
    }

    /** Décompresse le contenu NBT d'un chunk (schéma Anvil : longueur+1, type, puis flux ; bit 0x80 = voir .mcc). */
    private static byte[] chunkBytes(Path file, byte[] data, int offset, int index) throws IOException {
        // At least the 4-byte length and the type byte must fit in the file.
        if (offset + 5 > data.length) return null;
        // Big-endian length that includes the type byte, so the payload is length minus 1 bytes.
        int length = ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
        int type = data[offset + 4] & 0xFF;
        byte[] compressed;
        if ((type & 0x80) != 0) {
            // Gros chunk : ses données sont dans un fichier .mcc à côté de la région.
            int[] xz = regionCoords(file);
            // Example: file r.-1.2.mca and entry 33 give cx = -32 + 1 = -31 and cz = 64 + 1 = 65.
            int cx = xz[0] * 32 + index % 32;
            int cz = xz[1] * 32 + index / 32;
            compressed = Files.readAllBytes(file.resolveSibling("c." + cx + "." + cz + ".mcc"));
            type &= 0x7F;
        } else {
            // A payload that is empty or runs past the end of the file is skipped without being
            // counted as unreadable.
            if (length <= 1 || offset + 4 + length > data.length) return null;
            // Payload spans offset+5 up to offset+4+length, that is length minus 1 bytes.
            compressed = Arrays.copyOfRange(data, offset + 5, offset + 4 + length);
        }
        // Type 1 is GZIP, 2 is zlib and 3 is uncompressed; any other value throws, which
        // scanRegionFile counts as unreadable.
        try (var in = switch (type) {
            case 1 -> new GZIPInputStream(new ByteArrayInputStream(compressed));
            case 2 -> new InflaterInputStream(new ByteArrayInputStream(compressed));
            case 3 -> new ByteArrayInputStream(compressed);
            default -> throw new IOException("compression inconnue " + type);
        }) {
            return in.readAllBytes();
        }
    }

    private static int[] regionCoords(Path file) {
        // Region files are named r.X.Z.mca, so parts 1 and 2 are the region coordinates.
        String[] parts = file.getFileName().toString().split("\\.");
        return new int[]{Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
    }

    /** Parcourt les entrées de coffres/conteneurs d'un chunk (ou entités d'un fichier d'entités), note les cases à problème. */
    private static void collectHits(ResourceKey<Level> dim, Path file, int index, CompoundTag chunk, boolean entities, List<WorldHit> hits) {
        // Entry index is x + 32 × z inside the region, so index % 32 and index / 32 recover the
        // offsets.
        int[] xz = regionCoords(file);
        int cx = xz[0] * 32 + index % 32;
        int cz = xz[1] * 32 + index / 32;
        if (!entities) {
            // Lists missing from the tag come back empty, so chunks without them add no hits.
            ListTag blockEntities = chunk.getListOrEmpty("block_entities");
            for (int i = 0; i < blockEntities.size(); i++) {
                if (!(blockEntities.get(i) instanceof CompoundTag be)) continue;
                int n = purgeTag(be, false);
                if (n > 0) {
                    // Block entities hold their absolute coordinates; missing ones default to 0.
                    BlockPos pos = new BlockPos(be.getIntOr("x", 0), be.getIntOr("y", 0), be.getIntOr("z", 0));
                    hits.add(new WorldHit(dim, cx, cz, pos, "Bloc " + shortId(be), n, false));
                }
            }
        } else {
            ListTag list = chunk.getListOrEmpty("Entities");
            for (int i = 0; i < list.size(); i++) {
                if (!(list.get(i) instanceof CompoundTag e)) continue;
                int n = purgeTag(e, false);
                if (n > 0) {
                    ListTag pos = e.getListOrEmpty("Pos");
                    // Pos is a list of three doubles; when it is missing, the chunk corner at
                    // height 0 is used.
                    BlockPos at = BlockPos.containing(pos.getDoubleOr(0, cx * 16.0), pos.getDoubleOr(1, 0), pos.getDoubleOr(2, cz * 16.0));
                    hits.add(new WorldHit(dim, cx, cz, at, "Entité " + shortId(e), n, true));
                }
            }
        }
    }

    private static String shortId(CompoundTag tag) {
        // Only the vanilla namespace is stripped; other namespaces are kept.
        return tag.getStringOr("id", "?").replace("minecraft:", "");
    }

    /**
     * Plain search that returns the first match or -1; a haystack shorter than the needle gives -1
     * at once.
     */
    private static int indexOf(byte[] haystack, byte[] needle) {
        outer:
        for (int i = 0; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (haystack[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------- Parcours NBT générique : une compound qui EST la POG compte, celle qui la CONTIENT est nettoyée ----------

    /** Si apply : retire les POG du contenu NBT ; dans tous les cas renvoie le compte. */
    static int purgeTag(Tag tag, boolean apply) {
        // The node passed in is never tested itself: each child that is a POG item is counted and,
        // with apply, removed whole, while any other child is searched recursively.
        int n = 0;
        if (tag instanceof CompoundTag c) {
            // Iterates over a copy of the keys so removing entries does not disturb the iteration.
            for (String key : new ArrayList<>(c.keySet())) {
                Tag value = c.get(key);
                int direct = pogIn(value);
                if (direct > 0) {
                    n += direct;
                    if (apply) c.remove(key);
                } else {
                    n += purgeTag(value, apply);
                }
            }
        } else if (tag instanceof ListTag l) {
            // Walks backwards so removing element i does not shift the elements still to visit.
            for (int i = l.size() - 1; i >= 0; i--) {
                Tag value = l.get(i);
                int direct = pogIn(value);
                if (direct > 0) {
                    n += direct;
                    if (apply) l.remove(i);
                } else {
                    n += purgeTag(value, apply);
                }
            }
        }
        return n;
    }

    /** Nombre de POG si ce nœud EST un item POG (id/count à plat, ou imbriqué sous "item"). */
    private static int pogIn(Tag value) {
        // Example: {id:"elvelio:pog", count:3} gives 3; a missing or zero count still gives 1.
        // Only a single nested item level is recognised.
        if (!(value instanceof CompoundTag c)) return 0;
        if (POG_ID.equals(c.getStringOr("id", ""))) return Math.max(1, c.getIntOr("count", 1));
        if (c.get("item") instanceof CompoundTag item && POG_ID.equals(item.getStringOr("id", ""))) {
            return Math.max(1, item.getIntOr("count", 1));
        }
        return 0;
    }

    // ---------- Compteurs et nettoyeurs live (pile / pile nettoyée) ----------

    public static int count(ItemStack stack) {
        // Recurses through container and bundle components, so POG inside a shulker inside a
        // bundle is counted.
        if (stack == null || stack.isEmpty()) return 0;
        if (Pog.isPog(stack)) return stack.getCount();
        int n = 0;
        ItemContainerContents container = stack.get(DataComponents.CONTAINER);
        // The streams yield copies, so counting never changes the stack.
        if (container != null) n += container.nonEmptyItemCopyStream().mapToInt(PogPurge::count).sum();
        BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null) n += bundle.itemCopies().mapToInt(PogPurge::count).sum();
        return n;
    }

    public static ItemStack clean(ItemStack stack, int[] removed) {
        if (stack == null || stack.isEmpty()) return ItemStack.EMPTY;
        // A POG stack is dropped whole and its size added to the shared counter.
        if (Pog.isPog(stack)) {
            removed[0] += stack.getCount();
            return ItemStack.EMPTY;
        }
        ItemContainerContents container = stack.get(DataComponents.CONTAINER);
        // The component is rebuilt only when a nested POG exists, so other stacks keep their data
        // unchanged.
        if (container != null && container.nonEmptyItemCopyStream().anyMatch(s -> count(s) > 0)) {
            // itemCopies keeps empty slots, so slot positions survive; cleaned POG slots become
            // empty.
            List<ItemStack> kept = new ArrayList<>(container.itemCopies().toList());
            kept.replaceAll(s -> clean(s, removed));
            stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(kept));
        }
        BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null && bundle.itemCopies().anyMatch(s -> count(s) > 0)) {
            // Bundles are rebuilt from non-empty stacks only, since templates need non-empty
            // stacks.
            List<ItemStackTemplate> kept = new ArrayList<>();
            bundle.itemCopies().forEach(s -> {
                ItemStack c = clean(s, removed);
                if (!c.isEmpty()) kept.add(ItemStackTemplate.fromNonEmptyStack(c));
            });
            stack.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(kept));
        }
        // The same stack instance, changed in place, is returned unless the stack was itself POG.
        return stack;
    }

    /** Compte — et, si apply, supprime — les POG d'un conteneur. */
    private static int cleanContainer(Container container, boolean apply) {
        int n = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            int k = count(stack);
            if (k == 0) continue;
            n += k;
            // Each slot is replaced by its cleaned copy; the counter array is discarded because k
            // was already added.
            if (apply) container.setItem(i, clean(stack, new int[1]));
        }
        // Marks the container changed only when something was removed.
        if (apply && n > 0) container.setChanged();
        return n;
    }

    /** Compte — et, si apply, supprime — les POG portées par une entité chargée (inventaires de joueurs exclus). */
    private static int cleanEntity(Entity entity, boolean apply) {
        int n = 0;
        if (entity instanceof ItemEntity drop) {
            int k = count(drop.getItem());
            if (k > 0) {
                n += k;
                if (apply) {
                    ItemStack clean = clean(drop.getItem(), new int[1]);
                    // A drop left with nothing is removed from the world instead of holding an
                    // empty stack.
                    if (clean.isEmpty()) drop.discard(); else drop.setItem(clean);
                }
            }
        }
        if (entity instanceof ItemFrame frame) {
            int k = count(frame.getItem());
            if (k > 0) { n += k; if (apply) frame.setItem(clean(frame.getItem(), new int[1])); }
        }
        // Conteneurs d'entité (chariot/donkey à coffre…). Les joueurs sont des Container aussi : on les évite ici,
        // leurs items sont déjà couverts en ligne/hors-ligne plus haut.
        if (entity instanceof Container carried && !(entity instanceof Player)) {
            n += cleanContainer(carried, apply);
        }
        // Separate from the Container check, since carrier inventories are not the entity itself.
        if (entity instanceof InventoryCarrier carrier) {
            n += cleanContainer(carrier.getInventory(), apply);
        }
        if (entity instanceof LivingEntity living && !(entity instanceof Player)) {
            // Every equipment slot is checked, including both hands and the armour slots.
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack stack = living.getItemBySlot(slot);
                int k = count(stack);
                if (k > 0) { n += k; if (apply) living.setItemSlot(slot, clean(stack, new int[1])); }
            }
        }
        return n;
    }

    private static void say(CommandSourceStack src, String text, ChatFormatting color) {
        // The false flag keeps the message from being broadcast to other operators.
        src.sendSuccess(() -> Component.literal(text).withStyle(color), false);
    }
}
