// Plain stand-in for the game (net.minecraft.world.level.redstone.Orientation), not the real thing.
package net.minecraft.world.level.redstone;

/** The direction a neighbour update came from (the stand-in passes none). */
public final class Orientation {
    private Orientation() {
    }
}
