// Plain stand-in for the game (net.minecraft.world.level.block.ChestBlock), not the real thing.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** A chest: facing and, for a double chest, which half it is. */
public class ChestBlock extends Block implements EntityBlock {
    public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class);
    public static final EnumProperty<ChestType> TYPE = EnumProperty.create("type", ChestType.class);

    public ChestBlock(Properties properties) {
        super(properties);
        registerDefaultState(new BlockState(this, Map.of(FACING, Direction.NORTH, TYPE, ChestType.SINGLE)));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    public boolean chestCanConnectTo(BlockState state) {
        return state.is(this);
    }

    /** The position of the other half of a double chest. */
    public static BlockPos getConnectedBlockPos(BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        Direction side = state.getValue(TYPE) == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise();
        return pos.relative(side);
    }
}
