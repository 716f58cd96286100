// Plain stand-in for the game (net.minecraft.world.level.chunk.LevelChunkSection), not the real thing.
package net.minecraft.world.level.chunk;

import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A 16 x 16 x 16 cube of a chunk: the states that are not air, by local index. */
public class LevelChunkSection {
    private final Map<Integer, BlockState> states;

    LevelChunkSection(Map<Integer, BlockState> states) {
        this.states = states;
    }

    static int index(int x, int y, int z) {
        return (y << 8) | (z << 4) | x;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states.getOrDefault(index(x, y, z), Blocks.AIR.defaultBlockState());
    }

    public boolean hasOnlyAir() {
        return states.isEmpty();
    }

    /** Whether some state of this section may match (here: does match). */
    public boolean maybeHas(Predicate<BlockState> predicate) {
        for (BlockState state : states.values()) {
            if (predicate.test(state)) return true;
        }
        return false;
    }
}
