// Plain stand-in for the game (net.minecraft.world.level.block.CactusBlock), not the real thing.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A plant that grows in a column on itself. */
public class CactusBlock extends Block {
    public CactusBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        return below.is(this) || !below.isAir();
    }
}
