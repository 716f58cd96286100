package com.elvelio.undo;

import com.elvelio.tnt.PowerTntEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Historique borné des zones détruites, pour pouvoir les annuler : seules quelques entrées
 * sont gardées, chacune avec un nombre plafonné de blocs, et elles expirent au bout de
 * quelques minutes.
 */
public final class BlastHistory {

    /** Nombre d'entrées conservées ; les plus anciennes sont écartées au-delà. */
    private static final int MAX_ENTRIES   = 10;
    /**
     * Age limit used by Entry.expired(): 5 × 60 000 = 300 000 ms after the entry's commit time.
     */
    public static final int  WINDOW_MINUTES = 5;
    /** Garde-fou : au-delà, l'entrée est marquée tronquée et les blocs suivants ne sont pas retenus. */
    private static final int MAX_BLOCKS     = 40_000;

    /**
     * Fenêtre de regroupement : une capture du même auteur, dans la même dimension, validée
     * moins de 5 s après la précédente se fond dans la dernière entrée.
     */
    private static final long GROUP_MS = 5_000L;

    private BlastHistory() {}

    /** Une zone détruite, avec de quoi la rétablir : anciens blocs et drops capturés. */
    public record Entry(ResourceKey<Level> dimension, String author, long time, long gameTime,
                        BlockPos center, AABB box, Map<BlockPos, BlockState> blocks,
                        List<ItemStack> drops, boolean truncated) {

        /**
         * Measured in wall-clock time, not game time. A merged entry keeps the time of its first
         * commit, so merging never extends its life.
         */
        public boolean expired() {
            return System.currentTimeMillis() - time > WINDOW_MINUTES * 60_000L;
        }
    }

    /**
     * Newest first. This is static state with no synchronization, so every access has to come from
     * a single thread.
     */
    private static final Deque<Entry> HISTORY = new ArrayDeque<>();
    /**
     * Time of the last commit or merge, for any author or dimension. The grouping window is
     * measured from it, so every commit resets it.
     */
    private static long lastCommit;

    // ── Enregistrement ──────────────────────────────────────────────────────────

    /** Démarre une capture ; l'auteur est déduit de la source. */
    public static Recorder start(ServerLevel level, @Nullable Entity source, BlockPos center) {
        return new Recorder(level.dimension(), authorOf(source), center, level.getGameTime());
    }

    /** Démarre une capture au nom d'un auteur donné. */
    public static Recorder startFor(ServerLevel level, String author, BlockPos center) {
        // An empty author becomes "?", the same placeholder used when there is no source.
        return new Recorder(level.dimension(), author.isEmpty() ? "?" : author, center, level.getGameTime());
    }

    private static String authorOf(@Nullable Entity source) {
        if (source instanceof Player p) return p.getName().getString();
        // An empty owner name falls through to the next checks.
        if (source instanceof PowerTntEntity t && !t.ownerName().isEmpty()) return t.ownerName();
        if (source instanceof PrimedTnt t && t.getOwner() != null) {
            return t.getOwner().getName().getString();
        }
        // An unowned, non-player source is recorded under its entity type path, e.g. "creeper" for
        // minecraft:creeper.
        return source != null
                ? BuiltInRegistries.ENTITY_TYPE.getKey(source.getType()).getPath()
                : "?";
    }

    /** Capture au fil de la destruction ; {@link #commit()} la verse dans l'historique. */
    public static final class Recorder {
        private final ResourceKey<Level> dimension;
        private final String author;
        private final BlockPos center;
        private final long gameTime;
        /**
         * Insertion order keeps the capture order, and undo replays blocks in that order.
         */
        private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
        private boolean truncated;
        private BoundingBox bounds;
        private final List<ItemStack> drops = new ArrayList<>();

        private Recorder(ResourceKey<Level> dimension, String author, BlockPos center, long gameTime) {
            this.dimension = dimension;
            this.author = author;
            this.center = center;
            this.gameTime = gameTime;
        }

        /** Bloc cassé : son état d'origine est retenu, la boîte englobante s'étend. */
        public void record(BlockPos pos, BlockState state) {
            // The cap counts distinct positions. Once 40 000 are held, any further call only sets
            // truncated, even for a position already present.
            if (blocks.size() >= MAX_BLOCKS) {
                truncated = true;
                return;
            }
            // The first state seen for a position is the original one, so later calls for the same
            // spot never overwrite it. immutable() guards against callers reusing a mutable
            // position.
            blocks.putIfAbsent(pos.immutable(), state);
            if (bounds == null) {
                // BoundingBox is mutable, and encapsulate grows this instance in place.
                bounds = new BoundingBox(pos.getX(), pos.getY(), pos.getZ(),
                        pos.getX(), pos.getY(), pos.getZ());
            } else {
                bounds.encapsulate(pos);
            }
        }

        /** Pile de drops capturée ; chaque pile est copiée. */
        public void addDrops(List<ItemStack> pile) {
            // Copies keep later changes to the passed stacks from altering the record.
            for (ItemStack s : pile) drops.add(s.copy());
        }

        private AABB box() {
            // BoundingBox corners are inclusive, so +1 on the max covers the whole last block. A
            // single block at (3,64,-2) gives x 3..4, y 64..65, z -2..-1. With no block, the box
            // is the center's unit cube.
            return bounds == null ? new AABB(center)
                    : new AABB(bounds.minX(), bounds.minY(), bounds.minZ(),
                               bounds.maxX() + 1.0, bounds.maxY() + 1.0, bounds.maxZ() + 1.0);
        }

        /** Verse la capture dans l'historique (fusion avec la dernière entrée si même auteur et même dimension). */
        public void commit() {
            // A capture with no broken block leaves no entry, even if drops were added.
            if (blocks.isEmpty()) return;
            long now = System.currentTimeMillis();
            if (mergeIntoLatest(now)) {
                lastCommit = now;
                return;
            }
            // The recorder's map and list are handed over by reference, so the recorder must not
            // be used after commit.
            HISTORY.addFirst(new Entry(dimension, author, now, gameTime, center, box(),
                    blocks, drops, truncated));
            lastCommit = now;
            while (HISTORY.size() > MAX_ENTRIES) HISTORY.removeLast();
        }

        /** Vrai si la capture s'est fondue dans la dernière entrée. */
        private boolean mergeIntoLatest(long now) {
            Entry last = HISTORY.peekFirst();
            // Each gap is measured from the previous commit, not from the first one. Commits at 0
            // s, 4 s and 8 s therefore all merge, as long as the entry has not expired.
            if (last == null || last.expired() || now - lastCommit > GROUP_MS) return false;
            if (!last.dimension().equals(dimension) || !last.author().equals(author)) return false;
            // Première capture d'un bloc = plus ancien : on ne comble que les trous.
            blocks.forEach(last.blocks()::putIfAbsent);
            AABB merged = last.box().minmax(box());
            List<ItemStack> mergedDrops = new ArrayList<>(last.drops());
            mergedDrops.addAll(drops);
            HISTORY.removeFirst();
            // Time, gameTime and center stay those of the first capture, so sweepByAge measures
            // from the first capture.
            HISTORY.addFirst(new Entry(last.dimension(), last.author(), last.time(),
                    last.gameTime(), last.center(), merged, last.blocks(), mergedDrops,
                    last.truncated() || truncated));
            return true;
        }
    }

    // ── Annulation ──────────────────────────────────────────────────────────────

    /** Dernière entrée non expirée de l'auteur donné, ou de n'importe qui si {@code author} est {@code null}. */
    @Nullable
    public static Entry latest(@Nullable String author) {
        for (Entry e : HISTORY) {
            if (e.expired()) continue;
            // The author comparison here ignores case, while merging and player ordering compare
            // exactly.
            if (author == null || e.author().equalsIgnoreCase(author)) return e;
        }
        return null;
    }

    /**
     * Remet la zone en place : les blocs ne reviennent que là où il y a de l'air (ce qui a
     * été construit depuis reste en place), puis les drops sont repris au sol et dans les
     * inventaires des joueurs.
     */
    public static Result undo(MinecraftServer server, Entry entry) {
        ServerLevel level = server.getLevel(entry.dimension());
        if (level == null) return new Result(0, 0);

        int restored = 0;
        for (var e : entry.blocks().entrySet()) {
            BlockPos pos = e.getKey();
            // Positions in unloaded chunks are skipped, not loaded. Those blocks are lost once the
            // entry is removed below.
            if (level.isLoaded(pos) && level.getBlockState(pos).isAir()) {
                // UPDATE_CLIENTS only: restored blocks are sent to clients without neighbour
                // updates.
                level.setBlock(pos, e.getValue(), Block.UPDATE_CLIENTS);
                restored++;
            }
        }

        int swept = reclaimDrops(level, entry);
        // The entry is removed even if some blocks stayed unrestored, so each entry can be undone
        // only once.
        HISTORY.remove(entry);
        return new Result(restored, swept);
    }

    public record Result(int restored, int drops) {}

    /** Reprend les drops capturés ; sans capture, balaie les items selon leur âge. */
    private static int reclaimDrops(ServerLevel level, Entry entry) {
        if (entry.drops().isEmpty()) return sweepByAge(level, entry);

        int removed = 0;
        // Dans l'ordre de capture : le sol d'abord, puis les inventaires.
        for (ItemStack drop : entry.drops()) {
            int remaining = drop.getCount();
            // Each step is asked only for what is still missing. For a drop of 64 with 40 on the
            // ground, players are asked for 24.
            remaining -= takeFromGround(level, entry, drop, remaining);
            remaining -= takeFromPlayers(level, entry, drop, remaining);
            // This counts items, whereas sweepByAge counts entities.
            removed += drop.getCount() - remaining;
        }
        return removed;
    }

    /** Entités-items au sol correspondant exactement au drop voulu, dans la boîte + 6 blocs de marge. */
    private static int takeFromGround(ServerLevel level, Entry entry, ItemStack wanted, int remaining) {
        int removed = 0;
        // Search area: the entry's box grown by 6 blocks on every side.
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, entry.box().inflate(6.0))) {
            if (remaining <= 0) break;
            ItemStack stack = item.getItem();
            if (!ItemStack.isSameItemSameComponents(stack, wanted)) continue;
            int take = Math.min(remaining, stack.getCount());
            stack.setCount(stack.getCount() - take);
            if (stack.isEmpty()) item.discard();
            else item.setItem(stack);
            remaining -= take;
            removed += take;
        }
        return removed;
    }

    /**
     * Reprend le drop dans les inventaires des joueurs de la dimension, l'auteur en premier.
     * L'item porté au curseur n'est pas compté.
     */
    private static int takeFromPlayers(ServerLevel level, Entry entry, ItemStack wanted, int remaining) {
        if (remaining <= 0) return 0;
        List<ServerPlayer> candidates = new ArrayList<>(level.players());
        // false sorts before true, so the player named exactly like the author comes first. The
        // sort is stable and otherwise keeps the level's order.
        candidates.sort(Comparator.comparing(
                (ServerPlayer p) -> !p.getName().getString().equals(entry.author())));

        int removed = 0;
        for (ServerPlayer player : candidates) {
            Inventory inv = player.getInventory();
            for (int i = 0; i < inv.getContainerSize() && remaining > 0; i++) {
                ItemStack stack = inv.getItem(i);
                if (!ItemStack.isSameItemSameComponents(stack, wanted)) continue;
                int take = Math.min(remaining, stack.getCount());
                stack.setCount(stack.getCount() - take);
                // An emptied slot is reset to ItemStack.EMPTY.
                if (stack.isEmpty()) inv.setItem(i, ItemStack.EMPTY);
                remaining -= take;
                removed += take;
            }
            if (remaining <= 0) break;
        }
        return removed;
    }

    /**
     * Repli quand aucun drop n'a été capturé : balaie les items apparus depuis la capture,
     * avec une marge d'une seconde (20 ticks).
     */
    private static int sweepByAge(ServerLevel level, Entry entry) {
        long elapsed = level.getGameTime() - entry.gameTime();
        // If game time is behind the capture, nothing is swept.
        if (elapsed < 0) return 0;
        int removed = 0;
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, entry.box().inflate(6.0))) {
            // An age of at most elapsed + 20 ticks means the item appeared no earlier than one
            // second before the capture. With a capture 100 ticks ago, items up to 120 ticks old
            // go. This applies to any item in the area, not only the blast's drops.
            if (item.tickCount <= elapsed + 20L) {
                item.discard();
                removed++;
            }
        }
        return removed;
    }
}
