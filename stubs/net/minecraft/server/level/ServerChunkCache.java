// Plain stand-in for the game (net.minecraft.server.level.ServerChunkCache), not the real thing.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.storage.RegionFile;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/**
 * The chunks of a server level. The level keeps what is in memory; a chunk saved in the level's
 * region files (region/ for blocks and block entities, entities/ for entities) stays out of memory
 * until something touches it, and is then read back.
 */
public class ServerChunkCache {
    private final ServerLevel level;
    /** Chunks that the files hold and that are not read back yet; listed on first use. */
    private LongSet onDisk;
    /** Chunks read back from the files: written again even when nothing is left in them. */
    private final LongSet readBack = new LongOpenHashSet();

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** The chunk, or null when it is saved and not read back yet (this never loads it). */
    public LevelChunk getChunkNow(int x, int z) {
        return hasChunk(x, z) ? new LevelChunk(level, new ChunkPos(x, z)) : null;
    }

    public boolean hasChunk(int x, int z) {
        return !onDisk().contains(ChunkPos.pack(x, z));
    }

    private Path folder(String kind) {
        Path root = level.getServer().getWorldPath(LevelResource.ROOT);
        return DimensionType.getStorageFolder(level.dimension(), root).resolve(kind);
    }

    private LongSet onDisk() {
        if (onDisk == null) {
            onDisk = new LongOpenHashSet();
            for (String kind : List.of("region", "entities")) {
                if (!Files.isDirectory(folder(kind))) continue;
                try (DirectoryStream<Path> files = Files.newDirectoryStream(folder(kind), "r.*.mca")) {
                    for (Path file : files) {
                        for (ChunkPos pos : new RegionFile(file).chunks()) onDisk.add(ChunkPos.pack(pos.x(), pos.z()));
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return onDisk;
    }

    /** Reads a saved chunk back, the first time only: its blocks, then its block entities, then its entities. */
    void load(int x, int z) {
        long key = ChunkPos.pack(x, z);
        if (onDisk().isEmpty() || !onDisk.remove(key)) return;
        readBack.add(key);
        ChunkPos pos = new ChunkPos(x, z);
        try {
            CompoundTag chunk = new RegionFile(folder("region"), pos).read(pos);
            if (chunk != null) {
                for (Tag t : chunk.getListOrEmpty("sections")) {
                    if (t instanceof CompoundTag section) readSection(pos, section);
                }
                for (Tag t : chunk.getListOrEmpty("block_entities")) {
                    if (!(t instanceof CompoundTag tag)) continue;
                    BlockEntity blockEntity = level.getBlockEntity(
                            new BlockPos(tag.getIntOr("x", 0), tag.getIntOr("y", 0), tag.getIntOr("z", 0)));
                    if (blockEntity != null) {
                        blockEntity.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag));
                    }
                }
            }
            CompoundTag entities = new RegionFile(folder("entities"), pos).read(pos);
            if (entities != null) {
                for (Tag t : entities.getListOrEmpty("Entities")) {
                    if (!(t instanceof CompoundTag tag)) continue;
                    Identifier id = Identifier.tryParse(tag.getStringOr("id", ""));
                    EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
                    Entity entity = type == null ? null : type.create(level, EntitySpawnReason.LOAD);
                    if (entity == null) continue;
                    entity.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag));
                    level.addFreshEntity(entity);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A 16-block-high section: a palette of states and, with more than one, their indices packed in longs. */
    private void readSection(ChunkPos pos, CompoundTag section) {
        CompoundTag states = section.getCompoundOrEmpty("block_states");
        List<BlockState> palette = new ArrayList<>();
        for (Tag t : states.getListOrEmpty("palette")) {
            palette.add(NbtUtils.readBlockState(t instanceof CompoundTag c ? c : new CompoundTag()));
        }
        if (palette.isEmpty()) return;
        long[] data = states.getLongArray("data").orElse(null);
        int bits = bitsFor(palette.size());
        int perLong = 64 / bits;
        int y0 = section.getIntOr("Y", 0) * 16;
        for (int i = 0; i < 4096; i++) {
            int index = data == null ? 0 : (int) (data[i / perLong] >>> (i % perLong * bits) & (1L << bits) - 1);
            if (index >= palette.size()) continue;
            BlockPos at = new BlockPos(pos.getMinBlockX() + (i & 15), y0 + (i >> 8), pos.getMinBlockZ() + (i >> 4 & 15));
            level.restoreBlock(at, palette.get(index));
        }
    }

    private static int bitsFor(int paletteSize) {
        return Math.max(4, 32 - Integer.numberOfLeadingZeros(paletteSize - 1));
    }

    /**
     * Writes every chunk that holds something (or was read back) to the region files: its blocks by
     * section and its block entities through their saveAdditional in region/, its entities other
     * than players through their save methods in entities/. Chunks not read back stay as they are.
     */
    public void save(boolean flush) {
        Set<ChunkPos> chunks = new HashSet<>(level.chunksInUse());
        for (long key : readBack) chunks.add(new ChunkPos((int) key, (int) (key >> 32)));
        // A chunk that got something while still on disk is read first, so nothing saved is lost.
        for (ChunkPos pos : chunks) load(pos.x(), pos.z());
        Map<Path, RegionFile> files = new LinkedHashMap<>();
        try {
            for (ChunkPos pos : chunks) {
                region(files, "region", pos).write(pos, chunkTag(pos));
                List<Entity> entities = new ArrayList<>(level.entitiesIn(pos));
                entities.removeIf(e -> e instanceof Player);
                region(files, "entities", pos).write(pos, entities.isEmpty() ? null : entitiesTag(pos, entities));
            }
            for (RegionFile file : files.values()) file.save();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private RegionFile region(Map<Path, RegionFile> files, String kind, ChunkPos pos) throws IOException {
        Path file = folder(kind).resolve("r." + (pos.x() >> 5) + "." + (pos.z() >> 5) + ".mca");
        RegionFile region = files.get(file);
        if (region == null) {
            region = new RegionFile(file);
            files.put(file, region);
        }
        return region;
    }

    private CompoundTag chunkTag(ChunkPos pos) {
        CompoundTag tag = NbtUtils.addCurrentDataVersion(new CompoundTag());
        tag.putInt("xPos", pos.x());
        tag.putInt("zPos", pos.z());
        tag.putInt("yPos", level.getMinY() >> 4);
        tag.putString("Status", "minecraft:full");
        Map<Integer, Map<Integer, BlockState>> bySection = new HashMap<>();
        for (Map.Entry<BlockPos, BlockState> e : level.blocksIn(pos).entrySet()) {
            BlockPos p = e.getKey();
            bySection.computeIfAbsent(p.getY() >> 4, y -> new HashMap<>())
                    .put((p.getY() & 15) << 8 | (p.getZ() & 15) << 4 | p.getX() & 15, e.getValue());
        }
        ListTag sections = new ListTag();
        bySection.keySet().stream().sorted().forEach(y -> sections.add(sectionTag(y, bySection.get(y))));
        tag.put("sections", sections);
        ListTag blockEntities = new ListTag();
        for (BlockEntity blockEntity : level.blockEntitiesIn(pos).values()) {
            TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
            blockEntity.saveWithFullMetadata(output);
            blockEntities.add(output.buildResult());
        }
        tag.put("block_entities", blockEntities);
        return tag;
    }

    /** Palette with air first, then each index in the fewest bits (at least 4), as many per long as fit. */
    private static CompoundTag sectionTag(int y, Map<Integer, BlockState> states) {
        List<BlockState> palette = new ArrayList<>();
        palette.add(net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
        int[] indices = new int[4096];
        states.forEach((i, state) -> {
            int index = palette.indexOf(state);
            if (index < 0) {
                index = palette.size();
                palette.add(state);
            }
            indices[i] = index;
        });
        CompoundTag blockStates = new CompoundTag();
        ListTag paletteTag = new ListTag();
        for (BlockState state : palette) paletteTag.add(NbtUtils.writeBlockState(state));
        blockStates.put("palette", paletteTag);
        int bits = bitsFor(palette.size());
        int perLong = 64 / bits;
        long[] data = new long[(4096 + perLong - 1) / perLong];
        for (int i = 0; i < 4096; i++) data[i / perLong] |= (long) indices[i] << (i % perLong * bits);
        blockStates.putLongArray("data", data);
        CompoundTag section = new CompoundTag();
        section.putByte("Y", (byte) y);
        section.put("block_states", blockStates);
        return section;
    }

    private CompoundTag entitiesTag(ChunkPos pos, List<Entity> entities) {
        CompoundTag tag = NbtUtils.addCurrentDataVersion(new CompoundTag());
        tag.putIntArray("Position", new int[]{pos.x(), pos.z()});
        ListTag list = new ListTag();
        for (Entity entity : entities) {
            TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
            if (entity.save(output)) list.add(output.buildResult());
        }
        tag.put("Entities", list);
        return tag;
    }
}
