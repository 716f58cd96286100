// Plain stand-in for the game (net.minecraft.world.phys.shapes.CollisionContext), not the real thing.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

/** Who a collision is checked for; nothing here tells one entity from another. */
public class CollisionContext {
    /** The context of a block being placed by this entity. */
    public static CollisionContext placementContext(Entity entity) {
        return new CollisionContext();
    }
}
