// Plain stand-in for the game (net.minecraft.world.entity.EntityDimensions), not the real thing.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

/** Width and height of an entity. */
public record EntityDimensions(float width, float height) {
    /** The box of these dimensions standing at x, y, z (feet centre). */
    public AABB makeBoundingBox(double x, double y, double z) {
        double half = width / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + height, z + half);
    }
}
