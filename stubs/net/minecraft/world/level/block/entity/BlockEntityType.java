// Plain stand-in for the game (net.minecraft.world.level.block.entity.BlockEntityType), not the real thing.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/** A kind of block entity: how to make one, and the blocks that carry it. */
public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> CHEST = new BlockEntityType<>(ChestBlockEntity::new, Set.of());
    public static final BlockEntityType<BarrelBlockEntity> BARREL = new BlockEntityType<>(BarrelBlockEntity::new, Set.of());
    public static final BlockEntityType<HopperBlockEntity> HOPPER = new BlockEntityType<>(HopperBlockEntity::new, Set.of());
    public static final BlockEntityType<ShulkerBoxBlockEntity> SHULKER_BOX = new BlockEntityType<>(ShulkerBoxBlockEntity::new, Set.of());
    public static final BlockEntityType<EnderChestBlockEntity> ENDER_CHEST = new BlockEntityType<>(EnderChestBlockEntity::new, Set.of());
    public static final BlockEntityType<SpawnerBlockEntity> MOB_SPAWNER = new BlockEntityType<>(SpawnerBlockEntity::new, Set.of());
    public static final BlockEntityType<SkullBlockEntity> SKULL = new BlockEntityType<>(SkullBlockEntity::new, Set.of());

    private final BlockEntitySupplier<? extends T> factory;

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
    }

    @Nullable
    public T create(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
