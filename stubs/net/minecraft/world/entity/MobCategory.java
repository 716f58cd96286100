// Plain stand-in for the game (net.minecraft.world.entity.MobCategory), not the real thing.
package net.minecraft.world.entity;

public enum MobCategory {
    MISC
}
