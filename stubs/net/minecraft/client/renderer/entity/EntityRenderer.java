// Plain stand-in for the game (net.minecraft.client.renderer.entity.EntityRenderer), not the real thing.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

/** Renders one kind of entity; draws nothing here. */
public abstract class EntityRenderer<T extends Entity> {
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }
}
