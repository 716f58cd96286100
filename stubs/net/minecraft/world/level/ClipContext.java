// Plain stand-in for the game (net.minecraft.world.level.ClipContext), not the real thing.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** A ray from one point to another, and what it stops at. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public Block getBlock() {
        return block;
    }

    public enum Block {
        COLLIDER, OUTLINE
    }

    public enum Fluid {
        NONE, ANY
    }
}
