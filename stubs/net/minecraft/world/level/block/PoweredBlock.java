// Plain stand-in for the game (net.minecraft.world.level.block.PoweredBlock), not the real thing.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** A block that always sends a full redstone signal to every side (the redstone block). */
public class PoweredBlock extends Block {
    public PoweredBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 15;
    }
}
