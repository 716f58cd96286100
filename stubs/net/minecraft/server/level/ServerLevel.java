// Plain stand-in for the game (net.minecraft.server.level.ServerLevel), not the real thing.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;

/** A level of the server: its players, forced chunks and tick. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final LongSet forcedChunks = new LongOpenHashSet();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public GameRules getGameRules() {
        return server.getGameRules();
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    /** Where players respawn: on top of the blocks at x = z = 0 of this level. */
    public LevelData.RespawnData getRespawnData() {
        return new LevelData.RespawnData(dimension(),
                getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, new BlockPos(0, 0, 0)), 0.0F, 0.0F);
    }

    /** The world's game time, as read back from level.dat at start. */
    public void setGameTime(long time) {
        gameTime = time;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** Puts a player (already in this level) in the level's entity list. */
    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    public void removePlayer(ServerPlayer player) {
        removeEntity(player);
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> found = new ArrayList<>();
        for (Player p : super.players()) {
            if (p instanceof ServerPlayer sp) found.add(sp);
        }
        return found;
    }

    /** One tick of the level: the chunks players stand in are loaded, then block entity tickers, then the entities that are not players. */
    public void tick() {
        for (ServerPlayer player : players()) loadChunk(player.getBlockX() >> 4, player.getBlockZ() >> 4);
        tickLevel();
    }

    /** A chunk's entities are read back with its blocks. */
    public boolean areEntitiesLoaded(long chunk) {
        return isChunkLoaded((int) chunk, (int) (chunk >> 32));
    }

    @Override
    protected boolean isChunkLoaded(int chunkX, int chunkZ) {
        return chunkSource.hasChunk(chunkX, chunkZ);
    }

    @Override
    protected void loadChunk(int chunkX, int chunkZ) {
        chunkSource.load(chunkX, chunkZ);
    }

    public LongSet getForceLoadedChunks() {
        return forcedChunks;
    }

    public boolean setChunkForced(int x, int z, boolean forced) {
        long key = ChunkPos.pack(x, z);
        if (forced) loadChunk(x, z);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    /** Whether the player may change the block at pos: inside the world. */
    public boolean mayInteract(Entity entity, BlockPos pos) {
        return isInWorldBounds(pos);
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        return 0;
    }

    public <T extends ParticleOptions> int sendParticles(T particle, boolean overrideLimiter, boolean alwaysShow,
                                                         double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        return 0;
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().identifier() + "]";
    }
}
