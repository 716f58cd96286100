// Plain stand-in for the game (net.minecraft.world.level.block.HopperBlock), not the real thing.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class HopperBlock extends Block implements EntityBlock {
    public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class);

    public HopperBlock(Properties properties) {
        super(properties);
        // The game's hopper also has an enabled property that a redstone signal turns off, and its
        // facing never allows up; here neither holds.
        registerDefaultState(new BlockState(this, Map.of(FACING, Direction.DOWN)));
    }

    /** Faces the clicked block's side; placed on top of a block or under one, it faces down. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = context.getClickedFace().getOpposite();
        return defaultBlockState().setValue(FACING, facing.getAxis() == Direction.Axis.Y ? Direction.DOWN : facing);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HopperBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide() || type != BlockEntityType.HOPPER) return null;
        return (BlockEntityTicker<T>) (BlockEntityTicker<HopperBlockEntity>) HopperBlockEntity::pushItemsTick;
    }
}
