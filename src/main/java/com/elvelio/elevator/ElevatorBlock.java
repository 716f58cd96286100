/*
 * Elevator block whose right click hands a server player to ElevatorNet.open to name the floor. A
 * newly placed elevator takes a name from its neighbours through ElevatorNames, and removal clears
 * the name stored for that position.
 */
package com.elvelio.elevator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Élévateur : bloc plein ; clic droit pour nommer l'étage, le nom suit le groupe de blocs. */
public class ElevatorBlock extends Block {

    public ElevatorBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Sneaking leaves the click to the game, so a block can be placed against the elevator.
        if (player.isSecondaryUseActive()) return InteractionResult.PASS;
        // Only a server level with a server player can open the naming; when open refuses, PASS
        // lets the game treat the click as if the block had no use.
        if (level instanceof ServerLevel server && player instanceof ServerPlayer sp) {
            return ElevatorNet.open(sp, server, pos) ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // The oldState check skips a block replacing itself, so only a fresh placement inherits a
        // neighbour's name.
        if (level instanceof ServerLevel server && !oldState.is(this)) ElevatorNames.inheritFromNeighbours(server, pos);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        ElevatorNames.remove(level, pos);
    }
}
