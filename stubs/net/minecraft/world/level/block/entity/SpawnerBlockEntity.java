// Plain stand-in for the game (net.minecraft.world.level.block.entity.SpawnerBlockEntity), not the real thing.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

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

    /** The spawner's mob is kept with its chunk. */
    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        EntityType<?> type = spawner.getEntityType();
        // The game stores SpawnData as a compound holding the entity's data, beside delay and
        // spawn range values; this stub writes only the type's id as a string.
        if (type != null) output.putString("SpawnData", BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.getString("SpawnData").flatMap(id -> BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse(id)))
                .ifPresent(type -> spawner.setEntityId(type, level, null, worldPosition));
    }
}
