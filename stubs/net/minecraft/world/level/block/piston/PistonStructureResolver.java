// Plain stand-in for the game (net.minecraft.world.level.block.piston.PistonStructureResolver), not the real thing.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;

/**
 * Which blocks a piston push moves and which it breaks. Plain version: the line of blocks in front
 * of the piston, up to 12; a block without collision, or one that a push breaks (a head), is broken
 * and ends the line; an unbreakable block, obsidian or a block entity stops the push.
 */
public class PistonStructureResolver {
    private static final int MAX_PUSH = 12;

    private final Level level;
    private final BlockPos pistonPos;
    private final Direction pushDirection;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction pistonDirection, boolean extending) {
        this.level = level;
        this.pistonPos = pistonPos;
        this.pushDirection = extending ? pistonDirection : pistonDirection.getOpposite();
    }

    public boolean resolve() {
        toPush.clear();
        toDestroy.clear();
        BlockPos pos = pistonPos.relative(pushDirection);
        while (true) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) return true;
            if (state.getPistonPushReaction() == PushReaction.DESTROY || state.getCollisionShape(level, pos).isEmpty()) {
                toDestroy.add(pos);
                return true;
            }
            if (!isPushable(state, pos) || toPush.size() >= MAX_PUSH) return false;
            toPush.add(pos);
            pos = pos.relative(pushDirection);
        }
    }

    public List<BlockPos> getToPush() {
        return toPush;
    }

    public List<BlockPos> getToDestroy() {
        return toDestroy;
    }

    private boolean isPushable(BlockState state, BlockPos pos) {
        return state.getDestroySpeed(level, pos) >= 0 && !state.is(Blocks.OBSIDIAN)
                && !state.is(Blocks.CRYING_OBSIDIAN) && !state.hasBlockEntity();
    }
}
