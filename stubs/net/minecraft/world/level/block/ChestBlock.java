// Plain stand-in for the game (net.minecraft.world.level.block.ChestBlock), not the real thing.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import org.jetbrains.annotations.Nullable;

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

    /**
     * Faces the player. Sneaking against the side of a single chest joins it, with its facing;
     * otherwise a sneaking player places a single chest, and one who does not sneak joins a single
     * chest facing the same way on its left, else on its right.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = context.getHorizontalDirection().getOpposite();
        ChestType type = ChestType.SINGLE;
        Direction face = context.getClickedFace();
        boolean sneaking = context.isSecondaryUseActive();
        if (sneaking && face.getAxis().isHorizontal()) {
            Direction partner = singleChestFacing(context, face.getOpposite());
            if (partner != null && partner.getAxis() != face.getAxis()) {
                facing = partner;
                type = partner.getCounterClockWise() == face.getOpposite() ? ChestType.RIGHT : ChestType.LEFT;
            }
        }
        if (type == ChestType.SINGLE && !sneaking) {
            if (facing == singleChestFacing(context, facing.getClockWise())) type = ChestType.LEFT;
            else if (facing == singleChestFacing(context, facing.getCounterClockWise())) type = ChestType.RIGHT;
        }
        return defaultBlockState().setValue(FACING, facing).setValue(TYPE, type);
    }

    /** The facing of a single chest of this block beside the placed one, or null. */
    @Nullable
    private Direction singleChestFacing(BlockPlaceContext context, Direction side) {
        BlockState state = context.getLevel().getBlockState(context.getClickedPos().relative(side));
        return state.is(this) && state.getValue(TYPE) == ChestType.SINGLE ? state.getValue(FACING) : null;
    }

    /** A half whose other half is gone is single again; a single chest that a new half points at becomes its other half. */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   @Nullable Orientation orientation, boolean movedByPiston) {
        Direction facing = state.getValue(FACING);
        ChestType type = ChestType.SINGLE;
        if (state.getValue(TYPE) != ChestType.SINGLE) {
            if (pointsAt(level, getConnectedBlockPos(pos, state), facing, pos)) type = state.getValue(TYPE);
        } else if (pointsAt(level, pos.relative(facing.getClockWise()), facing, pos)) {
            type = ChestType.LEFT;
        } else if (pointsAt(level, pos.relative(facing.getCounterClockWise()), facing, pos)) {
            type = ChestType.RIGHT;
        }
        if (type != state.getValue(TYPE)) level.setBlock(pos, state.setValue(TYPE, type), UPDATE_CLIENTS);
    }

    /** Whether the chest at {@code at} is a half facing that way whose other half is {@code pos}. */
    private boolean pointsAt(Level level, BlockPos at, Direction facing, BlockPos pos) {
        BlockState state = level.getBlockState(at);
        return state.is(this) && state.getValue(TYPE) != ChestType.SINGLE && state.getValue(FACING) == facing
                && getConnectedBlockPos(at, state).equals(pos);
    }

    /** Opens the chest's menu: three rows, or six over both halves of a double chest. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        Container container = getContainer(state, level, pos);
        if (!level.isClientSide() && container != null) {
            boolean single = !(container instanceof CompoundContainer);
            player.openMenu(new SimpleMenuProvider(single
                    ? (id, inventory, p) -> new ChestMenu(MenuType.GENERIC_9x3, id, inventory, container, 3)
                    : (id, inventory, p) -> new ChestMenu(MenuType.GENERIC_9x6, id, inventory, container, 6),
                    Component.translatable(single ? "container.chest" : "container.chestDouble")));
        }
        return InteractionResult.SUCCESS;
    }

    /** The chest's items: its block entity, or both halves of a double chest (the right half first); null without one. */
    @Nullable
    public static Container getContainer(BlockState state, Level level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof Container container)) return null;
        if (state.getValue(TYPE) == ChestType.SINGLE
                || !(level.getBlockEntity(getConnectedBlockPos(pos, state)) instanceof Container other)) {
            return container;
        }
        return state.getValue(TYPE) == ChestType.RIGHT
                ? new CompoundContainer(container, other) : new CompoundContainer(other, container);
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
