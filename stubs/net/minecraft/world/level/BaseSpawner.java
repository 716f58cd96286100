// Plain stand-in for the game (net.minecraft.world.level.BaseSpawner), not the real thing.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import org.jetbrains.annotations.Nullable;

/** The mob a spawner makes (the stand-in does not spawn on its own). */
public class BaseSpawner {
    @Nullable
    private EntityType<?> entityType;
    @Nullable
    private Entity displayEntity;

    public void setEntityId(EntityType<?> type, @Nullable Level level, RandomSource random, BlockPos pos) {
        this.entityType = type;
        this.displayEntity = null;
    }

    @Nullable
    public EntityType<?> getEntityType() {
        return entityType;
    }

    /** The entity shown turning inside the spawner: one of its mob, made on first use. */
    @Nullable
    public Entity getOrCreateDisplayEntity(Level level, BlockPos pos) {
        if (displayEntity == null && entityType != null) {
            displayEntity = entityType.create(level, EntitySpawnReason.SPAWNER);
        }
        return displayEntity;
    }
}
