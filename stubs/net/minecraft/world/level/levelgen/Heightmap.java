// Plain stand-in for the game (net.minecraft.world.level.levelgen.Heightmap), not the real thing.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    /** Which blocks count for a height (the stand-in counts every block with a collision shape). */
    public enum Types {
        MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES
    }
}
