// Plain stand-in for the game (net.minecraft.world.level.block.entity.SkullBlockEntity), not the real thing.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A head block. The player profile it would show is not kept: nothing here reads it. */
public class SkullBlockEntity extends BlockEntity {
    public SkullBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.SKULL, pos, state);
    }
}
