// Plain stand-in for the game (net.minecraft.server.level.ServerChunkCache), not the real thing.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/** The chunks of a server level; every chunk is present, read from the level when asked for. */
public class ServerChunkCache {
    private final ServerLevel level;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public LevelChunk getChunkNow(int x, int z) {
        return new LevelChunk(level, new ChunkPos(x, z));
    }
}
