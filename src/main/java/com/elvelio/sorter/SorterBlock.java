/*
 * Makes the sorter a block that carries a SorterBlockEntity and ticks it only on the server. On a
 * player break, contents held by the entity as a Container are spilled in place, and then the
 * normal break handling follows.
 */
package com.elvelio.sorter;

import com.elvelio.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Bloc du trieur : porte un {@link SorterBlockEntity}, le clic droit est géré par SorterLogic. */
public class SorterBlock extends Block implements EntityBlock {

    public SorterBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SorterBlockEntity(pos, state);
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client. The type check guards the unchecked cast below, which is only
        // sound for the sorter's own block entity type.
        if (level.isClientSide() || type != ModBlockEntities.SORTER) return null;
        return (BlockEntityTicker<T>) (BlockEntityTicker<SorterBlockEntity>) SorterBlockEntity::serverTick;
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // The contents drop where the block stood.
        if (level.getBlockEntity(pos) instanceof Container container) Containers.dropContents(level, pos, container);
        // Dropping comes first, while the block entity is still present at pos.
        return super.playerWillDestroy(level, pos, state, player);
    }
}
