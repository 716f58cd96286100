// Plain stand-in for the game (net.minecraft.world.level.block.entity.SpawnerBlockEntity), not the real thing.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.block.state.BlockState;

/** A monster spawner's block entity: holds its spawner. */
public class SpawnerBlockEntity extends BlockEntity {
    private final BaseSpawner spawner = new BaseSpawner();

    public SpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.MOB_SPAWNER, pos, state);
    }

    public BaseSpawner getSpawner() {
        return spawner;
    }

    public void setEntityId(EntityType<?> type, RandomSource random) {
        spawner.setEntityId(type, level, random, worldPosition);
        setChanged();
    }
}
