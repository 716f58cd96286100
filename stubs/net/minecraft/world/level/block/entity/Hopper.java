// Plain stand-in for the game (net.minecraft.world.level.block.entity.Hopper), not the real thing.
package net.minecraft.world.level.block.entity;

import net.minecraft.world.Container;

/** Something that pulls items like a hopper, from the container above it. */
public interface Hopper extends Container {
}
