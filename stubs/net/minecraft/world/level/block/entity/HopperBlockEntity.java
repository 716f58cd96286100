// Plain stand-in for the game (net.minecraft.world.level.block.entity.HopperBlockEntity), not the real thing.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/** A hopper: five slots; each move takes one item from above or pushes one where it faces. */
public class HopperBlockEntity extends BaseContainerBlockEntity implements Hopper {
    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.HOPPER, pos, state, 5);
    }

    /** The container at pos: its block entity (both halves for a double chest), or null. */
    @Nullable
    public static Container getContainerAt(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof ChestBlock) return ChestBlock.getContainer(state, level, pos);
        // Only block entities are found here; the game's hopper also takes containers from
        // entities in that block space, such as chest minecarts.
        return level.getBlockEntity(pos) instanceof Container container ? container : null;
    }

    private static int[] slots(Container container, Direction side) {
        if (container instanceof WorldlyContainer worldly) return worldly.getSlotsForFace(side);
        int[] all = new int[container.getContainerSize()];
        for (int i = 0; i < all.length; i++) all[i] = i;
        return all;
    }

    private boolean inventoryFull() {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack.isEmpty() || stack.getCount() < stack.getMaxStackSize()) return false;
        }
        return true;
    }

    private static boolean isFullContainer(Container container, Direction direction) {
        for (int slot : slots(container, direction)) {
            ItemStack stack = container.getItem(slot);
            if (stack.getCount() < stack.getMaxStackSize()) return false;
        }
        return true;
    }

    /** Pulls one item into the hopper from the container above it. */
    public static boolean suckInItems(Level level, Hopper hopper) {
        // The game's hopper also picks up item entities lying above it when no container is there;
        // this stub only pulls from a container.
        if (!(hopper instanceof BlockEntity be)) return false;
        Container source = getContainerAt(level, be.getBlockPos().above());
        if (source == null) return false;
        for (int slot : slots(source, Direction.DOWN)) {
            ItemStack stack = source.getItem(slot);
            if (stack.isEmpty()) continue;
            if (source instanceof WorldlyContainer w && !w.canTakeItemThroughFace(slot, stack, Direction.DOWN)) continue;
            ItemStack left = addItem(source, hopper, stack.copyWithCount(1), null);
            if (left.isEmpty()) {
                source.removeItem(slot, 1);
                source.setChanged();
                return true;
            }
        }
        return false;
    }

    /** Pushes one item from the hopper into the container it faces. */
    private static boolean ejectItems(Level level, BlockPos pos, HopperBlockEntity hopper) {
        Direction facing = hopper.getBlockState().getValue(HopperBlock.FACING);
        Container destination = getContainerAt(level, pos.relative(facing));
        if (destination == null || isFullContainer(destination, facing.getOpposite())) return false;
        for (int i = 0; i < hopper.getContainerSize(); i++) {
            ItemStack stack = hopper.getItem(i);
            if (stack.isEmpty()) continue;
            ItemStack left = addItem(hopper, destination, stack.copyWithCount(1), facing.getOpposite());
            if (left.isEmpty()) {
                hopper.removeItem(i, 1);
                destination.setChanged();
                return true;
            }
        }
        return false;
    }

    /** Puts as much of the stack as fits into the destination; returns what is left. */
    public static ItemStack addItem(@Nullable Container source, Container destination, ItemStack stack,
                                    @Nullable Direction direction) {
        int[] slots = direction == null ? slots(destination, Direction.UP) : slots(destination, direction);
        for (int slot : slots) {
            if (stack.isEmpty()) break;
            if (!destination.canPlaceItem(slot, stack)) continue;
            if (destination instanceof WorldlyContainer w && !w.canPlaceItemThroughFace(slot, stack, direction)) continue;
            ItemStack there = destination.getItem(slot);
            int max = destination.getMaxStackSize(stack);
            if (there.isEmpty()) {
                int moved = Math.min(max, stack.getCount());
                destination.setItem(slot, stack.split(moved));
            } else if (ItemStack.isSameItemSameComponents(there, stack) && there.getCount() < max) {
                int moved = Math.min(max - there.getCount(), stack.getCount());
                there.grow(moved);
                stack.shrink(moved);
            }
        }
        return stack;
    }

    /** One hopper move per call: push first, then pull. */
    public static void pushItemsTick(Level level, BlockPos pos, BlockState state, HopperBlockEntity hopper) {
        // Unlike the game, there is no transfer cooldown and no check of the hopper's enabled
        // state, so this stub makes a move on every call.
        boolean moved = !hopper.isEmpty() && ejectItems(level, pos, hopper);
        if (!moved && !hopper.inventoryFull()) suckInItems(level, hopper);
    }
}
