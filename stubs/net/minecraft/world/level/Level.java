// Plain stand-in for the game (net.minecraft.world.level.Level), not the real thing.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

/**
 * A world: its block states (air where none is set), its block entities and its entities, kept in
 * maps and a list. No generation: a new level is all air.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final RandomSource random = RandomSource.create();
    private final RegistryAccess registries = new RegistryAccess();
    private final DamageSources damageSources = new DamageSources();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<BlockPos, Runnable> tickers = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
        this.dimensionType = DimensionType.of(dimension);
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    /** A level that is not a server's is a client's. */
    public boolean isClientSide() {
        return !(this instanceof ServerLevel);
    }

    public RegistryAccess registryAccess() {
        return registries;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    // ---- height ----

    public int getMinY() {
        return dimensionType.minY();
    }

    public int getMaxY() {
        return dimensionType.minY() + dimensionType.height() - 1;
    }

    public int getHeight() {
        return dimensionType.height();
    }

    public int getSectionYFromSectionIndex(int index) {
        return (getMinY() >> 4) + index;
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return pos.getY() >= getMinY() && pos.getY() <= getMaxY()
                && Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000;
    }

    /** A position in the world is loaded unless its chunk is saved and not read back yet. */
    public boolean isLoaded(BlockPos pos) {
        return isInWorldBounds(pos) && isChunkLoaded(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Whether that chunk is in memory; a level with no saved chunks has them all. */
    protected boolean isChunkLoaded(int chunkX, int chunkZ) {
        return true;
    }

    /** Stand-in hook, called when a chunk is touched: a server level reads it back from its files the first time. */
    protected void loadChunk(int chunkX, int chunkZ) {
    }

    public boolean hasChunkAt(BlockPos pos) {
        return isLoaded(pos);
    }

    /** The y above the highest block with a collision shape in the column, or the bottom. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        loadChunk(x >> 4, z >> 4);
        int top = getMinY();
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos pos = e.getKey();
            if (pos.getX() == x && pos.getZ() == z && pos.getY() + 1 > top
                    && !e.getValue().getCollisionShape(this, pos).isEmpty()) {
                top = pos.getY() + 1;
            }
        }
        return top;
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        loadChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        loadChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return blockEntities.get(pos);
    }

    /** The block entities of one chunk column, by position. */
    public Map<BlockPos, BlockEntity> blockEntitiesIn(ChunkPos chunk) {
        Map<BlockPos, BlockEntity> found = new HashMap<>();
        for (Map.Entry<BlockPos, BlockEntity> e : blockEntities.entrySet()) {
            if (e.getKey().getX() >> 4 == chunk.x() && e.getKey().getZ() >> 4 == chunk.z()) found.put(e.getKey(), e.getValue());
        }
        return found;
    }

    /** The set block states of one chunk column (air is never stored). */
    public Map<BlockPos, BlockState> blocksIn(ChunkPos chunk) {
        Map<BlockPos, BlockState> found = new HashMap<>();
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            if (e.getKey().getX() >> 4 == chunk.x() && e.getKey().getZ() >> 4 == chunk.z()) found.put(e.getKey(), e.getValue());
        }
        return found;
    }

    /** The chunks that hold a block, a block entity or an entity that is not a player. */
    public Set<ChunkPos> chunksInUse() {
        Set<ChunkPos> found = new HashSet<>();
        for (BlockPos pos : blocks.keySet()) found.add(new ChunkPos(pos));
        for (BlockPos pos : blockEntities.keySet()) found.add(new ChunkPos(pos));
        for (Entity e : liveEntities()) {
            if (!(e instanceof Player)) found.add(new ChunkPos(e.blockPosition()));
        }
        return found;
    }

    /**
     * Puts a saved state back when its chunk is read (no placing, no neighbour updates), with a
     * fresh block entity (and its ticker) for an entity block.
     */
    public void restoreBlock(BlockPos pos, BlockState state) {
        if (state.isAir()) return;
        blocks.put(pos, state);
        if (!(state.getBlock() instanceof EntityBlock entityBlock)) return;
        BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
        if (blockEntity != null) {
            blockEntity.setLevel(this);
            blockEntities.put(pos, blockEntity);
            addTicker(entityBlock, state, blockEntity);
        }
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    /**
     * Sets the state at pos: the old block entity goes when the block changes, an entity block gets
     * a new one (with its ticker), then the new state's onPlace runs and, with flag 1, the neighbours
     * are told.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isInWorldBounds(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);

        boolean sameBlock = old.getBlock() == state.getBlock();
        BlockEntity blockEntity = blockEntities.get(pos);
        if (blockEntity != null && !sameBlock) {
            blockEntity.setRemoved();
            blockEntities.remove(pos);
            tickers.remove(pos);
            blockEntity = null;
        }
        if (blockEntity != null) {
            blockEntity.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            blockEntity = entityBlock.newBlockEntity(pos, state);
            if (blockEntity != null) {
                blockEntity.setLevel(this);
                blockEntities.put(pos, blockEntity);
                addTicker(entityBlock, state, blockEntity);
            }
        }

        if (!sameBlock && this instanceof ServerLevel server) old.affectNeighborsAfterRemoval(server, pos, false);
        state.onPlace(this, pos, old, false);
        if ((flags & 1) != 0) {
            for (Direction d : Direction.values()) {
                BlockPos next = pos.relative(d);
                getBlockState(next).handleNeighborChanged(this, next, state.getBlock(), false);
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void addTicker(EntityBlock block, BlockState state, T blockEntity) {
        BlockEntityTicker<T> ticker = block.getTicker(this, state, (BlockEntityType<T>) blockEntity.getType());
        if (ticker == null) return;
        BlockPos pos = blockEntity.getBlockPos();
        tickers.put(pos, () -> ticker.tick(this, pos, blockEntity.getBlockState(), blockEntity));
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** The redstone signal the block at pos sends (pos is beside the asking block, in that direction). */
    public int getSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).getSignal(this, pos, direction);
    }

    /** True when a block beside pos sends a signal (a redstone block does; wires are not rebuilt). */
    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction d : Direction.values()) {
            if (getSignal(pos.relative(d), d) > 0) return true;
        }
        return false;
    }

    /** True when no living entity stands where the state's collision shape would be. */
    public boolean isUnobstructed(BlockState state, BlockPos pos, CollisionContext context) {
        VoxelShape shape = state.getCollisionShape(this, pos);
        if (shape.isEmpty()) return true;
        return getEntities((Entity) null, new AABB(pos), e -> e instanceof LivingEntity).isEmpty();
    }

    /** True when no block's collision box at the box's cells overlaps the box. */
    public boolean noBlockCollision(@Nullable Entity entity, AABB box) {
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB part : getBlockState(pos).getCollisionShape(this, pos).toAabbs()) {
                        if (new AABB(part.minX + x, part.minY + y, part.minZ + z,
                                part.maxX + x, part.maxY + y, part.maxZ + z).intersects(box)) return false;
                    }
                }
            }
        }
        return true;
    }

    /** The first block along the ray whose shape is hit, or a miss at the ray's end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double length = to.subtract(from).length();
        int steps = Math.max(1, (int) Math.ceil(length / 0.05));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.lerp(to, (double) i / steps);
            BlockPos pos = BlockPos.containing(at);
            if (pos.equals(last)) continue;
            last = pos;
            BlockState state = getBlockState(pos);
            VoxelShape shape = context.getBlock() == ClipContext.Block.COLLIDER
                    ? state.getCollisionShape(this, pos) : state.getShape(this, pos);
            if (shape.isEmpty()) continue;
            Vec3 hit = new AABB(pos).clip(from, to).orElse(at);
            return new BlockHitResult(hit, faceAt(hit, pos), pos, false);
        }
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
    }

    private static Direction faceAt(Vec3 hit, BlockPos pos) {
        double lx = hit.x - pos.getX(), ly = hit.y - pos.getY(), lz = hit.z - pos.getZ();
        Direction best = Direction.UP;
        double bestDistance = Double.MAX_VALUE;
        double[] distances = {ly, 1 - ly, lz, 1 - lz, lx, 1 - lx};
        Direction[] faces = {Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
        for (int i = 0; i < faces.length; i++) {
            if (distances[i] < bestDistance) {
                bestDistance = distances[i];
                best = faces[i];
            }
        }
        return best;
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        loadChunk(entity.getBlockX() >> 4, entity.getBlockZ() >> 4);
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    protected void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** The entities that are in this level now (not removed, and not moved to another level). */
    protected List<Entity> liveEntities() {
        List<Entity> live = new ArrayList<>();
        for (Entity e : entities) {
            if (!e.isRemoved() && e.level() == this) live.add(e);
        }
        return live;
    }

    /** The entities that are in this level now and stand in that chunk column, players included. */
    public List<Entity> entitiesIn(ChunkPos chunk) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : liveEntities()) {
            if (e.getBlockX() >> 4 == chunk.x() && e.getBlockZ() >> 4 == chunk.z()) found.add(e);
        }
        return found;
    }

    @Nullable
    public Entity getEntity(UUID id) {
        for (Entity e : liveEntities()) {
            if (e.getUUID().equals(id)) return e;
        }
        return null;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : liveEntities()) {
            if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) found.add(e);
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : liveEntities()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    /** The nearest player within the distance (a negative distance: any), or null. */
    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double distance, boolean creativeCounts) {
        Player best = null;
        double bestSqr = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player p : players()) {
            if (p.isSpectator() || (!creativeCounts && p.isCreative())) continue;
            double d = p.distanceToSqr(x, y, z);
            if (d < bestSqr) {
                bestSqr = d;
                best = p;
            }
        }
        return best;
    }

    public List<? extends Player> players() {
        List<Player> found = new ArrayList<>();
        for (Entity e : liveEntities()) {
            if (e instanceof Player p) found.add(p);
        }
        return found;
    }

    // ---- ticking ----

    /** Runs the block entity tickers, ticks the entities that are not players, then counts the tick. */
    protected void tickLevel() {
        for (Runnable ticker : new ArrayList<>(tickers.values())) ticker.run();
        for (Entity e : liveEntities()) {
            if (!(e instanceof Player)) e.tick();
        }
        entities.removeIf(e -> e.isRemoved() || e.level() != this);
        gameTime++;
    }

    // ---- effects (not rebuilt: they do nothing) ----

    public void playSound(@Nullable Entity source, BlockPos pos, SoundEvent sound, SoundSource category,
                          float volume, float pitch) {
    }

    public void playSound(@Nullable Entity source, double x, double y, double z, SoundEvent sound,
                          SoundSource category, float volume, float pitch) {
    }

    public void playSound(@Nullable Entity source, double x, double y, double z, Holder<SoundEvent> sound,
                          SoundSource category, float volume, float pitch) {
    }

    public void levelEvent(int type, BlockPos pos, int data) {
    }

    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
    }
}
