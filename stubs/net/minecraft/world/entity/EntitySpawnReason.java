// Plain stand-in for the game (net.minecraft.world.entity.EntitySpawnReason), not the real thing.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    COMMAND,
    LOAD,
    SPAWNER
}
