// Plain stand-in for the game (net.minecraft.world.level.block.piston.PistonBaseBlock), not the real thing.
package net.minecraft.world.level.block.piston;

import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.redstone.Orientation;
import org.jetbrains.annotations.Nullable;

/**
 * A piston. Powered from any side but its front, it resolves its push; when the push may be made,
 * the blocks in the way break (and drop), the line moves one block and the head comes out in
 * front. Unpowered, it takes its head back. Moves are instant (no moving blocks).
 */
public class PistonBaseBlock extends Block {
    public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class);
    public static final BooleanProperty EXTENDED = BooleanProperty.create("extended");

    public PistonBaseBlock(Properties properties) {
        super(properties);
        registerDefaultState(new BlockState(this, Map.of(FACING, Direction.NORTH, EXTENDED, false)));
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (!oldState.is(state.getBlock())) checkIfExtend(level, pos, state);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   @Nullable Orientation orientation, boolean movedByPiston) {
        checkIfExtend(level, pos, state);
    }

    private void checkIfExtend(Level level, BlockPos pos, BlockState state) {
        if (!(level instanceof ServerLevel server)) return;
        Direction facing = state.getValue(FACING);
        boolean powered = false;
        for (Direction d : Direction.values()) {
            if (d != facing && level.getSignal(pos.relative(d), d) > 0) powered = true;
        }
        if (powered && !state.getValue(EXTENDED)) {
            PistonStructureResolver resolver = new PistonStructureResolver(level, pos, facing, true);
            if (resolver.resolve()) moveBlocks(server, pos, state, facing, resolver);
        } else if (!powered && state.getValue(EXTENDED)) {
            level.setBlock(pos, state.setValue(EXTENDED, false), UPDATE_CLIENTS);
            if (level.getBlockState(pos.relative(facing)).is(Blocks.PISTON_HEAD)) level.removeBlock(pos.relative(facing), false);
        }
    }

    /** Extended first, so the changes around do not start the push again. */
    private static void moveBlocks(ServerLevel level, BlockPos pos, BlockState state, Direction facing,
                                   PistonStructureResolver resolver) {
        level.setBlock(pos, state.setValue(EXTENDED, true), UPDATE_CLIENTS);
        for (BlockPos broken : resolver.getToDestroy()) {
            BlockState old = level.getBlockState(broken);
            for (ItemStack drop : getDrops(old, level, broken, level.getBlockEntity(broken))) popResource(level, broken, drop);
            level.removeBlock(broken, false);
        }
        List<BlockPos> toPush = resolver.getToPush();
        List<BlockState> moved = toPush.stream().map(level::getBlockState).toList();
        for (int i = toPush.size() - 1; i >= 0; i--) level.setBlockAndUpdate(toPush.get(i).relative(facing), moved.get(i));
        level.setBlockAndUpdate(pos.relative(facing), Blocks.PISTON_HEAD.defaultBlockState());
    }
}
