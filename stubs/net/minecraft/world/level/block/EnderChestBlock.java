// Plain stand-in for the game (net.minecraft.world.level.block.EnderChestBlock), not the real thing.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class EnderChestBlock extends Block implements EntityBlock {
    public EnderChestBlock(Properties properties) {
        // There is no facing or waterlogged state here, unlike the game's ender chest.
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EnderChestBlockEntity(pos, state);
    }
}
