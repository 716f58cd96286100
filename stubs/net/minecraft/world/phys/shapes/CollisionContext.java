// Plain stand-in for the game (net.minecraft.world.phys.shapes.CollisionContext), not the real thing.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

/** Who a collision is checked for: an entity, or nobody. */
public class CollisionContext {
    private final Entity entity;

    private CollisionContext(Entity entity) {
        this.entity = entity;
    }

    /** The context of a block being placed by this entity. */
    public static CollisionContext placementContext(Entity entity) {
        return new CollisionContext(entity);
    }
}
