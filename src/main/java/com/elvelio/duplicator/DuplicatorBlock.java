/*
 * Makes the duplicator a block that carries a DuplicatorBlockEntity and ticks that entity only on
 * the server. When a player breaks the block, whatever the entity holds as a Container is spilled
 * at the position before the normal break handling runs.
 */
package com.elvelio.duplicator;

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

/** Bloc du duplicateur : porte un {@link DuplicatorBlockEntity}, le clic droit est géré par DuplicatorLogic. */
public class DuplicatorBlock extends Block implements EntityBlock {

    public DuplicatorBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DuplicatorBlockEntity(pos, state);
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null means no ticker. The client never ticks, and the type check is what makes
        // the unchecked cast below sound, since it only proceeds for the duplicator's own type.
        if (level.isClientSide() || type != ModBlockEntities.DUPLICATOR) return null;
        return (BlockEntityTicker<T>) (BlockEntityTicker<DuplicatorBlockEntity>) DuplicatorBlockEntity::serverTick;
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // The contents drop where the block stood.
        if (level.getBlockEntity(pos) instanceof Container container) Containers.dropContents(level, pos, container);
        // The drop runs before the parent call, while the block entity can still be read at pos.
        return super.playerWillDestroy(level, pos, state, player);
    }
}
