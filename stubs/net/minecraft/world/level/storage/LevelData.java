// Plain stand-in for the game (net.minecraft.world.level.storage.LevelData), not the real thing.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The data of a world; here only where players respawn. */
public interface LevelData {
    RespawnData getRespawnData();

    /** The world spawn: its dimension, position and rotation. */
    record RespawnData(ResourceKey<Level> dimension, BlockPos pos, float yaw, float pitch) {
    }
}
