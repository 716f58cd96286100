// Plain stand-in for the game (net.minecraft.client.renderer.entity.EntityRendererProvider), not the real thing.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

/** Makes the renderer of an entity type. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<? super T> create(Context context);

    /** What renderers are made with; empty here. */
    class Context {
    }
}
