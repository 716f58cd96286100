// Plain stand-in for the game (net.minecraft.world.level.chunk.LevelChunk), not the real thing.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A view of one 16 x 16 column of a level, read from the level's maps when made. */
public class LevelChunk {
    private final ChunkPos pos;
    private final Map<BlockPos, BlockEntity> blockEntities;
    private final LevelChunkSection[] sections;

    /**
     * The game's constructor with these arguments makes an empty chunk; this stub fills its
     * sections from the level's blocks when made, so later block changes are not seen.
     */
    public LevelChunk(Level level, ChunkPos pos) {
        this.pos = pos;
        this.blockEntities = level.blockEntitiesIn(pos);
        int minSection = level.getMinY() >> 4;
        int count = level.getHeight() >> 4;
        this.sections = new LevelChunkSection[count];
        @SuppressWarnings("unchecked")
        Map<Integer, BlockState>[] states = new Map[count];
        for (int i = 0; i < count; i++) states[i] = new HashMap<>();
        for (Map.Entry<BlockPos, BlockState> e : level.blocksIn(pos).entrySet()) {
            BlockPos p = e.getKey();
            int index = (p.getY() >> 4) - minSection;
            if (index >= 0 && index < count) {
                states[index].put(LevelChunkSection.index(p.getX() & 15, p.getY() & 15, p.getZ() & 15), e.getValue());
            }
        }
        for (int i = 0; i < count; i++) sections[i] = new LevelChunkSection(states[i]);
    }

    public ChunkPos getPos() {
        return pos;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }
}
