// Plain stand-in for the game (net.minecraft.world.entity.Pose), not the real thing.
package net.minecraft.world.entity;

public enum Pose {
    STANDING
}
