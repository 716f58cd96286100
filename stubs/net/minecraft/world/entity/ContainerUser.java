// Plain stand-in for the game (net.minecraft.world.entity.ContainerUser), not the real thing.
package net.minecraft.world.entity;

/** Something that opens a container (a player). */
public interface ContainerUser {
}
