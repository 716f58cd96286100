// Plain stand-in for the game (net.minecraft.world.entity.Relative), not the real thing.
package net.minecraft.world.entity;

/** Which teleport coordinates are relative; the mod only passes an empty set. */
public enum Relative {
}
